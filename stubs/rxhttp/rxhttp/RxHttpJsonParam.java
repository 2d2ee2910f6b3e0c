/*
 * Stand-in for RxHttp (rxhttp.RxHttpJsonParam, normally generated): a POST with a JSON object body.
 */
package rxhttp;

import rxhttp.wrapper.param.JsonParam;

public class RxHttpJsonParam extends RxHttp<JsonParam, RxHttpJsonParam> {

    public RxHttpJsonParam(JsonParam param) {
        super(param);
    }
}
