/*
 * Sets up and tears down the streaming service's parts: battery monitor, network connector, client
 * manager, native stream controller, database and a partial wake lock, plus optional peer-to-peer
 * and screenshot sending. The constructor links the connector and the client manager to each other
 * and opens the database on a background thread. stop undoes these parts in a fixed order, and a
 * stopped flag shared with that thread decides who closes the database. The client manager calls
 * back into acquireWakeLock and releaseWakeLock.
 */
package app.audio.client;

import android.app.Service;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;

import app.core.ServiceInterface;

import info.soltaro.advancedAudioStream.BackEnd.AppDatabase;

public class ServiceWorker implements ServiceInterface, ManagerCallbacks {

    public P2PHandler p2pHandler;
    public ScreenshotObserverManager imageSender;
    public boolean p2pReady = false;
    public ClientManager2 clientManager;
    public ClientConnector transport;
    public BatteryMonitor deviceState;
    public StreamController workflow = null;

    public AppDatabase database = null;
    public boolean stopped = false;

    public Service service = null;
    public boolean p2pRunning = false;

    public PowerManager.WakeLock wakeLock;

    public ServiceWorker(Service service) {
        this.service = service;
        this.deviceState = new BatteryMonitor(this.service);

        // start transports:
        this.transport = new ClientConnector();
        // This object is passed as the ManagerCallbacks, so the client manager can take and drop
        // the wake lock.
        this.clientManager = new ClientManager2(transport, deviceState, this);

        // the database is opened in the background
        new Thread(new Runnable() {
            public void run() {
                AppDatabase built = Room.databaseBuilder(service.getApplicationContext(),
                        AppDatabase.class, "database-name")
                        .build();
                // a stop that came first has nothing to close, so the new database is closed here
                synchronized (ServiceWorker.this) {
                    if (stopped) built.close(); else database = built;
                }

                // Receives null when stop ran first.
                clientManager.setDatabase(database);
            }
        }).start();

        // Completes the two-way link, since the manager already holds the connector.
        this.transport.clientManager = this.clientManager;
        this.transport.setUseWifiNetwork(true);

        // getWorkflow creates the NativeStreamer with the same sample rate and buffer size and
        // registers it; the lines below set them again through setAudioParameters and register the
        // controller once more.
        StreamController streamController = getWorkflow();
        Log.i("ChooseWorkflow", "ChooseWorkflow started");
        int sampleRate = Integer.parseInt("44100");
        int framesPerBuffer = Integer.parseInt("512");
        ((NativeStreamer) streamController).setAudioParameters(sampleRate, framesPerBuffer);
        Log.d("Debug", "After**************************************3");
        this.clientManager.setWorkflow(streamController);

        PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "ServiceWorker:AdvancedAudioStream");
        // Reference counted, so each acquire needs its own release before the lock is freed.
        wakeLock.setReferenceCounted(true);
    }

    public StreamController getWorkflow() {
        // Created once; later calls return the same controller.
        if (this.workflow == null) {
            this.workflow = new NativeStreamer();

            StreamController streamController = this.workflow;
            Log.i("ChooseWorkflow", "ChooseWorkflow started");
            int sampleRate = Integer.parseInt("44100");
            int framesPerBuffer = Integer.parseInt("512");
            NativeStreamer nativeStreamer = (NativeStreamer) streamController;
            nativeStreamer.sampleRate = sampleRate;
            nativeStreamer.framesPerBuffer = framesPerBuffer;
            Log.d("Debug", "After**************************************3");
            this.clientManager.setWorkflow(streamController);

            this.clientManager.setWorkflow(this.workflow);
        }

        return this.workflow;
    }

    public void startImageSending(){
        Log.d("ServiceWorker", "startImageSending");
        if (this.imageSender == null) {
            this.imageSender = new ScreenshotObserverManager(service, this.clientManager);
        }
        ScreenshotObserverManager sender = this.imageSender;
        sender.running = true;
        // Each call starts a new handler thread and registers another content observer on it.
        sender.handlerThread = new HandlerThread("content_observer");
        sender.handlerThread.start();
        // observe new images in the external media store
        CommunicatorHandler handler = new CommunicatorHandler(sender, sender.handlerThread.getLooper());
        // The true flag also reports changes to URIs below the external images URI.
        sender.context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, new ScreenshotObserver(sender, handler));
    }

    // All processes must stop

    public void stop() {
        Log.d("ServiceWorker", "ServiceWorker stops");

        if (this.transport != null) {
            this.transport.stopServer();
        }

        try {
            // If the p2p stop throws an IllegalArgumentException, the two lines after it are
            // skipped, so p2pRunning keeps its value and Wi-Fi use is not reset.
            if (p2pRunning) {
                this.p2pHandler.stop();
            }

            p2pRunning = false;
            this.transport.setUseWifiNetwork(true);
        }catch(java.lang.IllegalArgumentException ex){
            Log.e("ServiceWorker", "Stop of p2p handler created illegal argument exception");
        }

        if (this.imageSender != null) {
            this.imageSender.stop();
        }

        // Runs while the native streamer is still live; the streamer is cleared only below.
        this.clientManager.stop();

        if (workflow != null) {
            NativeStreamer nativeStreamer = (NativeStreamer) workflow;
            // The stream is stopped only when initialized, but the streamer is reset in either
            // case.
            if (nativeStreamer.initialized) {
                nativeStreamer.stopStream();
                nativeStreamer.jni.onStop();
            }
            nativeStreamer.initialized = false;
            nativeStreamer.jni = null;
        }

        if (this.wakeLock.isHeld()) {
            Log.e("ServiceWorker", "wakeLock is held");
            // With counting off, one release frees the lock however many acquires are pending;
            // counting is then switched back on.
            this.wakeLock.setReferenceCounted(false);
            this.wakeLock.release();
            this.wakeLock.setReferenceCounted(true);
        }
        // Set under the same lock as the background database thread's check, so a database built
        // after this point is closed there and not left open.
        synchronized (this) {
            stopped = true;
        }
        // A database that was already handed over is closed here.
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Both wake lock methods lock this object, the same monitor that guards the stopped flag.
     */
    public synchronized void acquireWakeLock() {
        this.wakeLock.acquire();
    }

    public synchronized void releaseWakeLock() {
        this.wakeLock.release();
    }

    public void startP2P() {
        Log.d("ServiceWorker", "startP2P");
        // Peer-to-peer mode turns off the connector's Wi-Fi network use, and stop turns it back
        // on.
        this.transport.setUseWifiNetwork(false);

        // The handler is created once and reused on later starts.
        if (p2pHandler == null) {
            this.p2pHandler = new P2PHandler(this.service, this.clientManager);
        }
        this.p2pHandler.start(this.p2pReady);
        this.p2pRunning = true;
    }

    public void stopImageSending() {
        // Only stops the screenshot sender; the object is kept for a later startImageSending.
        if (this.imageSender != null) {
            this.imageSender.stop();
        }
    }
}
