/*
 * Response data of a login: the session token, two encrypted values and the nested user profile.
 * Fields are filled by JSON parsing and exposed through getters only.
 */
package com.obrivio.marketing.domain;

/**
 * 登录结果. secretKey和md5Salt是加密的, 解密后保存
 */
public class LoginBean {
    private String token;
    private String secretKey;
    private String md5Salt;
    private UserInfoBean userInfo;

    public String getToken() {
        return token;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getMd5Salt() {
        return md5Salt;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    /**
     * Nested profile parsed from the userInfo object of the same response.
     */
    public static class UserInfoBean {
        private String headImage;
        private String mobile;
        private String nickname;
        /**
         * The binding and authentication fields are ints rather than booleans, so their values are
         * whatever numbers the server sends.
         */
        private int mobileBind;
        private int realnameAuthc;
        private int wechatBind;
        private int liveAuthc;

        public String getHeadImage() {
            return headImage;
        }

        public String getMobile() {
            return mobile;
        }

        public String getNickname() {
            return nickname;
        }

        public int getMobileBind() {
            return mobileBind;
        }

        public int getRealnameAuthc() {
            return realnameAuthc;
        }

        public int getWechatBind() {
            return wechatBind;
        }

        public int getLiveAuthc() {
            return liveAuthc;
        }
    }
}
