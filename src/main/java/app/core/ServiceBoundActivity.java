/*
 * Base activity that binds to the audio stream service and exposes its client manager to
 * subclasses. Binding is requested from a background thread in onCreate and in every onResume, and
 * released in onPause. When the connection comes up, the binder yields the service's controller,
 * the client manager is cached and subclasses get onConnected; a dead binding calls
 * onConnectionLost instead. getClientManager waits on the calling thread and throws
 * NotReadyException if the service is still not there.
 */
package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import app.audio.client.ClientManager2;
import app.audio.client.ServiceWorker;

import info.soltaro.advancedAudioStream.AdvancedAudioStreamService;

public abstract class ServiceBoundActivity extends Activity {
    public ServiceInterface service;
    /**
     * Static, so the count is shared by every instance and a successful call never resets it.
     */
    public static int reconnectAttempts = 0;
    public ClientManager2 clientManager = null;

    /**
     * This method is called when the service is connected.
     */
    public abstract void onConnected();

    public abstract void onConnectionLost();

    /**
     * Sleeps two seconds when no service is set and one more second when not bound, then throws
     * NotReadyException. A rebind happens when the count is 4 on entry: from 0, the fifth call
     * without a service rebinds and leaves the count at 1, after which every fourth such call
     * does.
     */
    public ClientManager2 getClientManager() throws NotReadyException {
        if (service == null) {
            if (reconnectAttempts > 3) {
                reconnectAttempts = 0;
                Log.i("ConnectToService","reconnect to service");

                bindService();
            }
            reconnectAttempts += 1;

            Log.e("ConnectToService", "serviceInterface not initialized. Wanted ClientManagerC");
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
                Log.d("ConnectToService", "thread interrupted");
            }
            if (service == null)
                throw new NotReadyException("not ready");
        }
        if (!isBound) {
            Log.e("ConnectToService", "Service not bound. Wanted ClientManagerC");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
                Log.d("ConnectToService", "thread interrupted");
            }
            if (!isBound)
                throw new NotReadyException("not ready");
        }
        return ((ServiceWorker) service).clientManager;
    }

    /**
     * Set in onServiceConnected, cleared on disconnect, on binding death and in onPause.
     */
    public boolean isBound = false;
    /**
     * Set once bindService succeeded and cleared when onPause unbinds. Unlike isBound, it stays set
     * while the connection is not (yet or any more) up.
     */
    public boolean bindRequested = false;

    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            Log.d("ConnectToService", "Service onServiceConnected");
            // cast the IBinder to reach the service's controller
            AdvancedAudioStreamService.LocalBinder localBinder = (AdvancedAudioStreamService.LocalBinder) binder;
            service = localBinder.getService().controller; // controller of service

            clientManager = ((ServiceWorker) service).clientManager;

            // ich will das tun, nachdem ich weiss das der service auf ist
            isBound = true;
            onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("ConnectToService", "Service disconnected");
            // service keeps its old value after a disconnect, so getClientManager then fails on
            // the isBound check instead.
            isBound = false;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.e("ConnectToService", "onBindingDied" + name);
            isBound = false;
            onConnectionLost();
        }
    };
    /**
     * Used to build the Intent inside the background thread, where this would be the Runnable.
     */
    public final Context context = this;

    public void bindService() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ServiceBoundActivity.this.context, AdvancedAudioStreamService.class);
                // This calls Context.bindService with three arguments, not the method above; on
                // false, bindRequested stays unset so onPause does not unbind.
                if (!bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE))
                    Log.e("ConnectToService", "Bind to service not working");
                else
                    bindRequested = true;
                Log.d("ConnectToService","try to bind to service");
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService();
    }


    @Override
    public void onPause() {
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
            isBound = false;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // On a fresh start, onCreate and onResume both request a bind.
        bindService();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
