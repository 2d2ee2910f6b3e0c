/*
 * RxHttp parser that turns each response body into the requested class: it reads the whole body as
 * a JSON object, checks code, and converts the data field with Gson. The ParseException it throws
 * is what ErrorInfo turns into the server's code and message.
 */
package com.obrivio.marketing.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Response;
import rxhttp.wrapper.exception.ParseException;
import rxhttp.wrapper.parse.Parser;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * 解析接口统一返回的 {"code":0,"msg":"...","data":...}: code为0时返回data, 否则抛出带code和msg的ParseException
 */
public class ResponseParser<T> implements Parser<T> {

    private final Class<T> type;

    public ResponseParser(Class<T> type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T onParse(Response response) throws IOException {
        // Reads the whole body once; a body that is not a JSON object makes getAsJsonObject throw.
        JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
        int code = body.get("code").getAsInt();
        if (code != 0) {
            throw new ParseException(String.valueOf(code), body.get("msg").getAsString(), response);
        }
        JsonElement data = body.get("data");
        if (type == String.class) {
            // A JSON string is returned as it is, an object or array as its JSON text.
            return (T) (data.isJsonPrimitive() ? data.getAsString() : data.toString());
        }
        return GsonUtil.fromJson(data.toString(), type);
    }
}
