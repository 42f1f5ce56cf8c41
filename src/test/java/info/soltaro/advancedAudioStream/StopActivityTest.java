/*
 * Tests StopActivity. With a running service that has a server socket, a wake lock and an open
 * database, stopping shows the stopped toast, opens MainActivity and asks for the service to stop;
 * destroying it then frees all three resources. A second test stops while this device hears and
 * sends, and catches uncaught exceptions from any thread. A third runs with no service and expects
 * the other toast. The static assertOpened is shared with RunningActivityTest.
 */
package info.soltaro.advancedAudioStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.audio.client.ServiceWorker;
import info.soltaro.advancedAudioStream.BackEnd.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class StopActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    ServiceController<AdvancedAudioStreamService> service;

    @After
    public void tearDown() {
        // withNoServiceShowsTheOtherToast never starts a service, and the other tests destroy
        // theirs and set it to null, so the check prevents a null call or a second destroy.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void stopsTheRunningServiceAndOpensMain() {
        service = AppHost.startService("127.0.51.11");
        // Starts the service through the application and delivers onStartCommand, so StopActivity
        // finds it running.
        app.startForegroundService(new Intent(app, AdvancedAudioStreamService.class));
        service.startCommand(0, 1);
        ServiceWorker worker = service.get().controller;
        worker.transport.startServer();
        worker.acquireWakeLock();
        AppHost.idleUntil(() -> worker.database != null);
        AppDatabase database = worker.database;
        // Forces the database open, so that isOpen being false at the end shows it was closed.
        database.getOpenHelper().getWritableDatabase();
        // Kept in a local so the socket can still be checked after the service is destroyed.
        ServerSocket socket = worker.transport.server.serverSocket;

        Robolectric.buildActivity(StopActivity.class).setup();
        assertEquals(app.getString(R.string.Service_stopped_toast), ShadowToast.getTextOfLatestToast());
        assertOpened(MainActivity.class);
        // the host's part: the service was asked to stop, so it is destroyed
        assertOpened(AdvancedAudioStreamService.class, shadowOf(app).getNextStoppedService());
        service.destroy();
        // Nulled so that tearDown does not destroy the service a second time.
        service = null;
        assertTrue(socket.isClosed());
        assertFalse(worker.wakeLock.isHeld());
        assertFalse(database.isOpen());
    }

    @Test
    public void stoppingWhileThisDeviceHearsAndSendsThrowsInNoThread() {
        // A thread-safe list, because the handler may be called on worker threads while the test
        // reads the list. The previous handler is restored in finally so other tests are
        // unaffected.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            service = AppHost.startService("127.0.51.12");
            ServiceWorker worker = service.get().controller;
            HandleClientsActivity a = HandleClientsActivityTest.open();
            AppHost.idleUntil(() -> a.findViewById(R.id.imgButtonStartReceiving) != null);
            a.findViewById(R.id.imgButtonStartReceiving).performClick();
            AppHost.idleUntil(() -> a.clientManager.getMyself().isHearer);
            a.findViewById(R.id.imageButtonNetzwerki).performClick();
            // Waits for both the microphone flag and the engine's onStartReceiving, so the stop
            // happens while hearing and sending are live.
            AppHost.idleUntil(() -> a.clientManager.getMyself().isMicrophoneOn
                    && RecordFragmentTest.engine().contains("onStartReceiving()"));

            Robolectric.buildActivity(StopActivity.class).setup();
            service.destroy();
            service = null;
            // Gives background threads time to finish stopping, so any exception they throw
            // reaches the handler before the check.
            AppHost.idleFor(1000);
            assertEquals(List.of(), thrown);
            String log = RecordFragmentTest.engine();
            assertTrue(log.endsWith("\nonStop()")); // no engine is set up again
            // Only the log after the first onStartReceiving counts, so stop calls from earlier
            // runs cannot satisfy the check.
            String afterStart = log.substring(log.indexOf("onStartReceiving()"));
            assertTrue(afterStart.contains("\nStopRecording()") && afterStart.contains("\nonStopReceiving()"));
            assertFalse(worker.wakeLock.isHeld());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void withNoServiceShowsTheOtherToast() {
        Robolectric.buildActivity(StopActivity.class).setup();
        assertEquals(app.getString(R.string.Service_could_not_be_stopped_Probably_not_running),
                ShadowToast.getTextOfLatestToast());
        assertOpened(MainActivity.class);
    }

    void assertOpened(Class<?> type) {
        assertOpened(type, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Also takes the service intent returned by getNextStoppedService, comparing only the
     * component's class name.
     */
    static void assertOpened(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }
}
