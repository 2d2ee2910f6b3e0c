/*
 * Stand-in for RxHttp (rxhttp.RxHttpNoBodyParam, normally generated): a GET request, parameters in the query.
 */
package rxhttp;

import rxhttp.wrapper.param.NoBodyParam;

public class RxHttpNoBodyParam extends RxHttp<NoBodyParam, RxHttpNoBodyParam> {

    public RxHttpNoBodyParam(NoBodyParam param) {
        super(param);
    }
}
