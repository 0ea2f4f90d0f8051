package app.data;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public final class RequestQueueManager {
    public static RequestQueueManager instance;
    public RequestQueue requestQueue;
    public static Context appContext;
    public RequestQueueManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }
    /**
     * Synchronized lazy singleton. Only the context from the first call is stored; contexts passed
     * in later calls are ignored.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on first use from the application context rather than the context passed in: the
            // queue Volley.newRequestQueue builds on API 9+ (its older HttpClient branch is not loaded).
            requestQueue = new RequestQueue(new DiskBasedCache(new File(appContext.getApplicationContext().getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }
    public void addToRequestQueue(Request<?> req) {
        // the queue tags the request with itself and the next sequence number, then dispatches it
        getRequestQueue().add(req);
    }
}
