// Replacement for the kcode library's KyoBasePresenter (not served by any registry): posts a form to
// the server off the main thread, reads the {code:{error,msg}, data} answer into a ResponseBean and
// delivers it on the main thread. A network failure delivers the Exception as data.
package com.kcode.lib.presenter.base;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kcode.lib.bean.ResponseBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class KyoBasePresenter<V> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected V mView;

    public KyoBasePresenter(V view) {
        mView = view;
    }

    /** Answers that arrive after this drop out. */
    public void detachView() {
        mView = null;
    }

    protected void request(String url, String api, Map<String, String> params, Object localParams,
                           Class<?> dataClass, Callback callback) {
        new Thread(() -> {
            ResponseBean bean;
            try {
                bean = parse(post(url, params), dataClass, localParams, api);
            } catch (Exception e) {
                bean = new ResponseBean(new ResponseBean.CodeBean("-1", String.valueOf(e.getMessage())), e, localParams, api);
            }
            ResponseBean result = bean;
            mainHandler.post(() -> {
                if (mView != null) {
                    callback.onResult(result);
                }
            });
        }).start();
    }

    private static String post(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static ResponseBean parse(String body, Class<?> dataClass, Object localParams, String api) {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        JsonObject code = json.getAsJsonObject("code");
        JsonElement data = json.get("data");
        Object value = null;
        if (data != null && !data.isJsonNull()) {
            if (dataClass == String.class) {
                value = data.isJsonPrimitive() ? data.getAsString() : data.toString();
            } else {
                value = new Gson().fromJson(data, dataClass);
            }
        }
        return new ResponseBean(new ResponseBean.CodeBean(code.get("error").getAsString(),
                code.has("msg") ? code.get("msg").getAsString() : ""), value, localParams, api);
    }

    public interface Callback {
        void onResult(ResponseBean bean);
    }
}
