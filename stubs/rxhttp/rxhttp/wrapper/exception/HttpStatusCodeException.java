/*
 * Stand-in for RxHttp (rxhttp.wrapper.exception.HttpStatusCodeException): the server answered with a status
 * outside 200..299.
 */
package rxhttp.wrapper.exception;

import java.io.IOException;

import okhttp3.Response;

public class HttpStatusCodeException extends IOException {

    public HttpStatusCodeException(Response response) {
        super(response.code() + " " + response.message() + " " + response.request().url());
    }
}
