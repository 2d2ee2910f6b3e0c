/*
 * Stand-in for RxHttp (rxhttp.wrapper.param.Param): what one request carries (url, headers, parameters in the
 * order added) and how it becomes an OkHttp request. The subclasses decide where the parameters go.
 */
package rxhttp.wrapper.param;

import com.obrivio.marketing.appconfig.UrlConst;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;

public abstract class Param<P extends Param<P>> {

    private final String url;
    private final Headers.Builder headers = new Headers.Builder();
    private boolean assemblyEnabled = true;
    protected final Map<String, Object> params = new LinkedHashMap<>();

    protected Param(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    protected P self() {
        return (P) this;
    }

    public P add(String key, Object value) {
        params.put(key, value);
        return self();
    }

    public P addAll(Map<String, ?> map) {
        params.putAll(map);
        return self();
    }

    public P addHeader(String key, String value) {
        headers.add(key, value);
        return self();
    }

    /**
     * false: the global hook set with RxHttpPlugins.setOnParamAssembly is not run for this request.
     */
    public P setAssemblyEnabled(boolean enabled) {
        assemblyEnabled = enabled;
        return self();
    }

    public boolean isAssemblyEnabled() {
        return assemblyEnabled;
    }

    /**
     * A path that does not start with "http" is relative to the @DefaultDomain UrlConst.BASE_URL.
     */
    protected HttpUrl getHttpUrl() {
        return HttpUrl.get(url.startsWith("http") ? url : UrlConst.BASE_URL + url);
    }

    protected Request.Builder newRequestBuilder() {
        return new Request.Builder().headers(headers.build());
    }

    public abstract Request buildRequest();
}
