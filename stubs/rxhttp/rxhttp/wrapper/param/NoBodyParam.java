/*
 * Stand-in for RxHttp (rxhttp.wrapper.param.NoBodyParam): a GET whose parameters go into the query string
 * (values as String.valueOf, null values left out).
 */
package rxhttp.wrapper.param;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class NoBodyParam extends Param<NoBodyParam> {

    public NoBodyParam(String url) {
        super(url);
    }

    @Override
    public Request buildRequest() {
        HttpUrl.Builder urlBuilder = getHttpUrl().newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return newRequestBuilder().url(urlBuilder.build()).get().build();
    }
}
