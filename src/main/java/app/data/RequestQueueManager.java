package app.data;

import app.alert.EmptyAddressAlertListener;

import android.content.Context;

import i2.o_2;
import i2.q_2;

public final class RequestQueueManager {
    public static RequestQueueManager instance;
    public Object requestQueue;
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
    public q_2 getRequestQueue() {
        if ((q_2) requestQueue == null) {
            // Built on first use from the application context rather than the context passed in.
            requestQueue = j2.n.a(appContext.getApplicationContext());
        }
        return (q_2) requestQueue;
    }
    public void addToRequestQueue(o_2 req) {
        q_2 queue = getRequestQueue();
        // Tag the request with the queue and a sequence number, then hand it to one of the queue's dispatch queues
        req.p = queue;
        synchronized (queue.b) {
            queue.b.add(req);
        }
        // Each added request takes the next value of the queue's shared counter, so numbers
        // increase in the order requests are added.
        req.o = queue.a.incrementAndGet();
        req.d("add-to-queue");
        queue.a(req, 0);
        if (!req.q) {
            queue.d.add(req);
        } else {
            queue.c.add(req);
        }
    }

    public RequestQueueManager(EmptyAddressAlertListener listener) {
        requestQueue = listener;
    }
}
