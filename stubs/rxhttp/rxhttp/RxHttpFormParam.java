/*
 * Stand-in for RxHttp (rxhttp.RxHttpFormParam, normally generated): a POST of form fields, multipart once a file
 * is added or setMultiForm() is called.
 */
package rxhttp;

import java.io.File;
import java.util.List;

import rxhttp.wrapper.param.FormParam;

public class RxHttpFormParam extends RxHttp<FormParam, RxHttpFormParam> {

    public RxHttpFormParam(FormParam param) {
        super(param);
    }

    public RxHttpFormParam addFile(String key, File file) {
        param.addFile(key, file);
        return this;
    }

    /**
     * Each file becomes its own part under the same key.
     */
    public RxHttpFormParam addFile(String key, List<? extends File> fileList) {
        for (File file : fileList) {
            param.addFile(key, file);
        }
        return this;
    }

    public RxHttpFormParam setMultiForm() {
        param.setMultiForm();
        return this;
    }
}
