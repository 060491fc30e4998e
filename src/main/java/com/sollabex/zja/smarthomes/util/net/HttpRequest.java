/*
 * Builds a form POST from alternating name and value arguments, adds an SSL socket factory when
 * SslUtil returns a context, and sends the request through xUtils. On success the body and the URL
 * go to EventBus. Errors and cancellations are only printed, so subscribers get no event for them.
 */
package com.sollabex.zja.smarthomes.util.net;

import android.content.Context;

import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.util.SslUtil;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import javax.net.ssl.SSLContext;

/**
 * Form POST of (name, value) pairs with xUtils. The reply body is posted to EventBus as
 * ResultEvent(body, url), on the main thread; the subscribers tell replies apart by the URL.
 */
public class HttpRequest {

    public static void post(Context context, final String url, String... keyValues) {
        RequestParams params = new RequestParams(url);
        // Arguments are read two at a time, so an odd trailing name has no value and is dropped;
        // for example, ("a","1","b") sends only a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.addBodyParameter(keyValues[i], keyValues[i + 1]);
        }
        SSLContext sslContext = SslUtil.getSslContext(context);
        // With no SSL context, the xUtils default socket factory stays in place.
        if (sslContext != null) {
            params.setSslSocketFactory(sslContext.getSocketFactory());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                EventBus.getDefault().post(new ResultEvent(result, url));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
