package app.audio.client;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The executor the P2P state machine's handlers run on: one thread, so they run one after another
 * in the order their events came.
 */
public class EventQueue extends ThreadPoolExecutor {

    public EventQueue() {
        super(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        allowCoreThreadTimeOut(true);
    }
}
