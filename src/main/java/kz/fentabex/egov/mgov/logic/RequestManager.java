/*
 * Keeps one process-wide Volley setup built from the application context: a lazily created queue
 * and an image loader with a small bitmap cache. addToRequestQueue logs each request before
 * queueing it. getRequestQueue_2 builds an extra queue whose HTTPS connections trust a bundled
 * certificate.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.constants.AppKeyStore;

public class RequestManager {

    private static RequestManager mInstance;

    private RequestQueue mRequestQueue;
    /**
     * It is static and holds the application context, so no Activity is kept alive by it.
     */
    private static Context mContext;
    private ImageLoader mImageLoader;

    private RequestManager(Context context) {
        // Must be assigned before getRequestQueue runs on the next line, because that method reads
        // it.
        mContext = context.getApplicationContext();
        mRequestQueue = getRequestQueue();
        mImageLoader = new ImageLoader(mRequestQueue,
                new ImageLoader.ImageCache() {
                    // The support LruCache counts each entry as 1 by default, so at most 20
                    // bitmaps are kept and the least recently used is evicted first.
                    private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The first caller's
     * context is kept, and later ones are ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestManager(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }

        return mRequestQueue;
    }
    
    /**
     * Creates a separate queue whose connections trust the app's bundled certificate.
     */
    public RequestQueue getRequestQueue_2() {
        // Each call builds and starts a new queue, separate from the shared one.
        return Volley.newRequestQueue(mContext.getApplicationContext(),new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection plain = super.createConnection(url);
                // HTTP connections pass through unchanged; only HTTPS ones get the custom socket
                // factory.
                if (!(plain instanceof HttpsURLConnection)) return plain;
                HttpsURLConnection connection = (HttpsURLConnection) plain;
                // If SSL setup throws, the stack trace is printed and the connection keeps its
                // default socket factory and redirect setting.
                try {
                    SSLContext sc = SSLContext.getInstance("SSL");
                    sc.init(null, AppKeyStore.getTrustManagers(mContext, R.raw.my_egov1), null);
                    connection.setSSLSocketFactory(sc.getSocketFactory());
                    connection.setInstanceFollowRedirects(false);
                } catch (Exception e) { e.printStackTrace(); }

                return connection;
            }
        });
    }

    public <T> void addToRequestQueue(Request<T> req) {
        try {
            // getBody and getHeaders may throw AuthFailureError, which is printed, and the request
            // is queued below either way.
            if (req.getBody() != null) {
                Constants.logMessage(
                        "mgovRequest \nURL="            + req.getUrl() +
                                ";\nMethod="         + req.getMethod() +
                                ";\nBody="           + new String(req.getBody()) +
                                ";\nHeaders="        + (req.getHeaders().toString()));
            } else {
                Constants.logMessage(
                        "mgovRequest \nURL="            + req.getUrl() +
                                ";\nMethod="         + req.getMethod() +
                                ";\nHeaders="        + (req.getHeaders().toString()));
            }
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        getRequestQueue().add(req);
    }



    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

}
