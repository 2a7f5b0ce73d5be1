// Stand-in for zhy's okhttputils facade (com.zhy.http.okhttp.OkHttpUtils): builds GET and
// form-encoded POST requests, hands them to okhttp3 and calls the StringCallback on the main looper.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static OkHttpClient client;

    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /** Collects the url and parameters: a query string for GET, a form body for POST. */
    public static class RequestBuilder {
        private final boolean post;
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            this.params.clear();
            this.params.putAll(params);
            return this;
        }

        public RequestBuilder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(this);
        }
    }

    /** One built request; execute sends it asynchronously. Every request carries id 0. */
    public static class RequestCall {
        private final RequestBuilder builder;

        RequestCall(RequestBuilder builder) {
            this.builder = builder;
        }

        public void execute(final StringCallback callback) {
            // The library's request builders let id(int) set this. The stub has no such setter.
            final int id = 0;
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            Request request;
            try {
                request = toRequest(builder);
            } catch (RuntimeException e) {
                mainHandler.post(() -> callback.onError(null, e, id));
                return;
            }
            // A null callback fails here with a NullPointerException. The library's execute
            // substitutes a default callback for null instead.
            callback.onBefore(request, id);
            client().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mainHandler.post(() -> callback.onError(call, e, id));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            IOException e = new IOException("request failed, response code: " + response.code());
                            mainHandler.post(() -> callback.onError(call, e, id));
                            return;
                        }
                        String body = response.body() == null ? "" : response.body().string();
                        // No onAfter call follows a result or an error here. The library's
                        // callbacks also get onAfter(id) after each of them.
                        mainHandler.post(() -> callback.onResponse(body, id));
                    } catch (IOException e) {
                        mainHandler.post(() -> callback.onError(call, e, id));
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private static Request toRequest(RequestBuilder b) {
            if (b.post) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : b.params.entrySet()) {
                    form.add(e.getKey(), e.getValue());
                }
                return new Request.Builder().url(b.url).post(form.build()).build();
            }
            HttpUrl parsed = HttpUrl.get(b.url);
            HttpUrl.Builder url = parsed.newBuilder();
            for (Map.Entry<String, String> e : b.params.entrySet()) {
                url.addQueryParameter(e.getKey(), e.getValue());
            }
            return new Request.Builder().url(url.build()).get().build();
        }
    }
}
