package info.soltaro.advancedAudioStream;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import app.core.ClientConfig;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as Robolectric leaves it to the caller: builds the real service and hands its
 * binder to bindService, sets the Wi-Fi address, idles the main looper while background work runs,
 * and plays a second device with plain sockets. Loopback addresses only.
 */
public final class AppHost {

    private AppHost() {
    }

    public static ServiceController<AdvancedAudioStreamService> startService(String wifiIp) {
        Application app = RuntimeEnvironment.getApplication();
        setWifiAddress(app, wifiIp);
        ServiceController<AdvancedAudioStreamService> controller =
                Robolectric.buildService(AdvancedAudioStreamService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AdvancedAudioStreamService.class), controller.get().onBind(null));
        return controller;
    }

    public static void setWifiAddress(Context context, String ip) {
        try {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
            shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        } catch (IOException e) {
            throw new IllegalArgumentException(ip, e);
        }
    }

    /** Idles the main looper until the condition holds, for at most 15 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper for the given time, letting background threads run. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** A second device: listens on ip:4579 and sends to the app's port 4579, one object a connection. */
    public static final class Peer implements Closeable {
        public final String ip;
        public final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        private final ServerSocket server;

        public Peer(String ip) throws IOException {
            this.ip = ip;
            server = new ServerSocket(4579, 50, InetAddress.getByName(ip));
            Thread thread = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        received.add(new ObjectInputStream(socket.getInputStream()).readObject());
                    } catch (IOException | ClassNotFoundException e) {
                        // closed, or a peer that wrote nothing
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        /** The next received object of that type, skipping others; null after 15 s. */
        public <T> T next(Class<T> type) throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                idleFor(0);
                Object o = received.poll(50, TimeUnit.MILLISECONDS);
                if (type.isInstance(o)) {
                    return type.cast(o);
                }
            }
            return null;
        }

        public void send(Object message, String toIp) throws IOException {
            try (Socket socket = new Socket(InetAddress.getByName(toIp), 4579,
                    InetAddress.getByName(ip), 0)) {
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                out.writeObject(message);
                out.flush();
            }
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }

    /** Opens SearchForClients on the Wi-Fi network and lets the peer join: it sends its config. */
    public static SearchForClients searchWith(Peer peer) throws IOException {
        SearchForClients s = Robolectric.buildActivity(SearchForClients.class,
                new Intent().putExtra("isNetwork", true)).setup().get();
        idleUntil(() -> s.isBound);
        ClientConfig c = new ClientConfig();
        c.setIp(peer.ip);
        c.onMessage(peer.ip);
        c.setChosenName("Peer");
        peer.send(c, s.clientManager.getMyself().ip);
        idleUntil(() -> s.clientManager.countClients() == 1);
        idleUntil(() -> shadowOf(s).getNextStartedActivity() != null); // it moves on to RunningActivity
        return s;
    }

    /** The host's camera: the permission granted and an app that takes ACTION_IMAGE_CAPTURE. */
    public static void installCamera() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Take";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The camera app answers the activity's capture request with the picture. */
    public static void answerCamera(Activity activity, Bitmap picture) {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("data", picture));
    }
}
