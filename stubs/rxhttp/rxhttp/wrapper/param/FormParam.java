/*
 * Stand-in for RxHttp (rxhttp.wrapper.param.FormParam): a POST of form fields (values as String.valueOf, null
 * values left out); multipart/form-data once a file is added or setMultiForm() is called, each file a part
 * named by its key.
 */
package rxhttp.wrapper.param;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FormParam extends Param<FormParam> {

    private final List<String> fileKeys = new ArrayList<>();
    private final List<File> files = new ArrayList<>();
    private boolean multiForm;

    public FormParam(String url) {
        super(url);
    }

    public FormParam addFile(String key, File file) {
        fileKeys.add(key);
        files.add(file);
        multiForm = true;
        return this;
    }

    public FormParam setMultiForm() {
        multiForm = true;
        return this;
    }

    @Override
    public Request buildRequest() {
        RequestBody body;
        if (multiForm) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                builder.addFormDataPart(fileKeys.get(i), file.getName(), RequestBody.create(file, mediaType));
            }
            body = builder.build();
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            body = builder.build();
        }
        return newRequestBuilder().url(getHttpUrl()).post(body).build();
    }
}
