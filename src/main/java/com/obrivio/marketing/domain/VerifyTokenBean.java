/*
 * Holds a verify token, a request id and a verify page URL behind capitalized field names. The URL
 * is typed Object, so a caller must check or cast it before using it as text.
 */
package com.obrivio.marketing.domain;

public class VerifyTokenBean {
    private Object VerifyPageUrl;
    private String RequestId;
    private String VerifyToken;

    public Object getVerifyPageUrl() {
        return VerifyPageUrl;
    }

    public void setVerifyPageUrl(Object verifyPageUrl) {
        VerifyPageUrl = verifyPageUrl;
    }

    public String getRequestId() {
        return RequestId;
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    public String getVerifyToken() {
        return VerifyToken;
    }

    public void setVerifyToken(String verifyToken) {
        VerifyToken = verifyToken;
    }


}
