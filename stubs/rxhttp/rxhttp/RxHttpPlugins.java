/*
 * Stand-in for RxHttp (rxhttp.RxHttpPlugins): the OkHttpClient every request runs on and the global hook that
 * may change each request's Param before it is sent (skipped by a request with setAssemblyEnabled(false)).
 */
package rxhttp;

import io.reactivex.rxjava3.functions.Function;
import okhttp3.OkHttpClient;
import rxhttp.wrapper.param.Param;

public class RxHttpPlugins {

    private static final RxHttpPlugins plugins = new RxHttpPlugins();

    private OkHttpClient okClient;
    private Function<Param<?>, Param<?>> onParamAssembly;

    public static RxHttpPlugins init(OkHttpClient okHttpClient) {
        plugins.okClient = okHttpClient;
        return plugins;
    }

    public RxHttpPlugins setOnParamAssembly(Function<Param<?>, Param<?>> onParamAssembly) {
        this.onParamAssembly = onParamAssembly;
        return this;
    }

    static synchronized OkHttpClient getOkHttpClient() {
        if (plugins.okClient == null) {
            plugins.okClient = new OkHttpClient();
        }
        return plugins.okClient;
    }

    static Param<?> onParamAssembly(Param<?> param) throws Throwable {
        if (plugins.onParamAssembly == null || !param.isAssemblyEnabled()) {
            return param;
        }
        return plugins.onParamAssembly.apply(param);
    }
}
