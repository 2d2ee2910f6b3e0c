/*
 * Stand-in for RxHttp (rxhttp.wrapper.exception.ParseException): a response that arrived but carries a failure,
 * e.g. a server envelope whose code is not success. errorCode is the server's code as text, the message its msg
 * as is (the response it came from is taken for the library's signature only).
 */
package rxhttp.wrapper.exception;

import java.io.IOException;

import okhttp3.Response;

public class ParseException extends IOException {

    private final String errorCode;

    public ParseException(String errorCode, String message, Response response) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
