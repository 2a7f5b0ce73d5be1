// Stand-in for zhy okhttputils' StringCallback (com.zhy.http.okhttp.callback.StringCallback):
// receives a request's body as text, or its failure, on the main looper.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;

public abstract class StringCallback {
    /** Called just before the request is sent. */
    public void onBefore(Request request, int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
