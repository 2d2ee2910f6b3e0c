/*
 * Stand-in for RxHttp (rxhttp.wrapper.param.JsonParam): a POST whose body is one JSON object made by Gson from
 * the added entries.
 */
package rxhttp.wrapper.param;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import rxhttp.wrapper.utils.GsonUtil;

public class JsonParam extends Param<JsonParam> {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public JsonParam(String url) {
        super(url);
    }

    @Override
    public Request buildRequest() {
        RequestBody body = RequestBody.create(GsonUtil.toJson(params), JSON);
        return newRequestBuilder().url(getHttpUrl()).post(body).build();
    }
}
