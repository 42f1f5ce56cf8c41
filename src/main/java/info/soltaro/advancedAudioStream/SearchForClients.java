/*
 * Drives the search for other devices before streaming starts. It starts the audio service, and
 * once onConnected fires it sets up P2P or IP networking, names this device and registers
 * clientObserver with the client manager. The observer lists each reported client and refreshes
 * the count. updateClientCount routes counts through ClientCountThread and ClientCountRunnable to
 * the UI thread, where any positive count calls finishSearch and opens RunningActivity. Button
 * handlers drive manual IP entry, reuse of the last saved IP and image sending, and an incoming
 * image opens ShowImageActivity.
 */
package info.soltaro.advancedAudioStream;

import app.common.dialog.alert.MessageDialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.NeighbourConnectTask;
import app.core.ClientConfig;
import app.core.NotReadyException;
import app.core.ServiceBoundActivity;
import app.audio.client.ScreenshotObserverManager;
import app.audio.client.Communicator;
import app.audio.client.MessageType;
import app.audio.client.ServiceWorker;
import app.audio.client.ClientManager2;

import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Activity that searches for clients via Wifi P2P or a manually entered IP address
 * and shows the clients found so far.
 */
public class SearchForClients extends ServiceBoundActivity {


    /*
    Validates IPv4 addresses entered by the user
     */
    public static final Pattern IP_PATTERN = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    /**
     * Label that ClientCountRunnable updates on the UI thread with the current client count.
     */
    public TextView clientCountView;

    /**
     * Label showing this device's own address, written through showMyIp.
     */
    public TextView myIpView;

    /**
     * Read from the "isRunningAsHost" intent extra; in P2P mode a host also marks the service
     * P2P-ready before P2P starts.
     */
    public boolean runningAsHost;


    /*
    Use IP based networking
     */
    public boolean networkMode = false;

    /**
     * Shows whether P2P runs as host or as client; it is set only in onConnected.
     */
    public TextView infosView;

    /**
     * True until the first onConnected has done the one-time setup; the setup also runs again
     * while the own IP is still empty.
     */
    public boolean needsSetup = true;

    /**
     * Switch indicating, if we are currently sending images
     */
    public boolean sendingImages = false;

    /**
     * Did the user press send images, before we were ready? Then start on connect.
     */
    public boolean sendPending = false;

    // == Observation ==


    /**
     * Asks the client manager to connect to every other address of this device's /24 subnet.
     * @param clientManager manager used to connect to the candidate addresses.
     */
    public static void scanSubnet(ClientManager2 clientManager) {
        // The own address is split on dots and needs at least three groups, or the index access
        // below throws.
        String thisAddressString = clientManager.getMyself().address.ip;

        String[] groups = thisAddressString.split("\\.");
        // The first three groups form the prefix. For an own address ending in .20, the loop tries
        // .1 up to .254 under the same prefix, which is 253 hosts in all.
        String basis = groups[0] + "." + groups[1] + "." + groups[2];

        // Error handling in the manager is relaxed only for the span of the sweep and restored
        // after the loop.
        clientManager.setIgnoreErrors(true);

        // try all host numbers from 1 to 254 of the subnet
        for (int i = 1; i < 255; i++) {

            String host = basis + "." + i;

            // The own address is skipped, so the device never tries to connect to itself.
            if (host.equals(thisAddressString)) {
                continue;
            }

            Log.d("SearchForClients", "Try to connect to " + host);
            clientManager.connect(host);
            try {
                // The 10 ms pause between attempts spreads the 253 connects over at least about
                // 2.5 seconds; an interrupt only shortens one pause.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // woke up early is fine
            }

        }

        clientManager.setIgnoreErrors(false);
    }

    /**
     * Button handler that reconnects to the address that addWrittenIp last saved in the "prefName"
     * preferences.
     */
    public void ConnectToLastConnection(View view) {
        Log.d("SearchForClients", "addIP");
        SharedPreferences sp = getSharedPreferences("prefName", Context.MODE_PRIVATE);
        // The default "leer" comes back when nothing was saved and is treated as no earlier
        // connection.
        String lastIp = sp.getString("lastAddIp", "leer");
        if (lastIp.equals("leer")) {
            MessageDialog.show(getString(R.string.No_last_connection), this);
        } else {
            // clientManager stays null until the service is bound, so the user is asked to retry
            // instead of connecting.
            if (clientManager == null) {
                Toast.makeText(this, R.string.Not_yet_ready_try_again, Toast.LENGTH_SHORT).show();
            } else {
                clientManager.connect(lastIp);
            }
        }

    }

    /**
     * Button handler that toggles image sending and relabels the button with the next action.
     */
    public void SendImage(View view) {
        Button button = (Button) view;

        int buttonText;

        if (sendingImages) {
            // imageSender may be null if sending never started, so stop is skipped then.
            // A send still pending for the service is dropped.
            ScreenshotObserverManager som = service == null ? null : ((ServiceWorker) service).imageSender;
            sendPending = false;
            if (som != null) {
                som.stop();
            }

            buttonText = R.string.button_start_send_images;
        } else {
            // Before the service is bound, onConnected starts the sending.
            sendPending = service == null;
            if (!sendPending) {
                ((ServiceWorker) service).startImageSending();
            }
            buttonText = R.string.button_stop_sending_images;
        }
        // The flag flips even when only a pending start was recorded, so a second press before
        // binding cancels that start through sendPending = false.
        sendingImages = !sendingImages;

        // The label names what the next press will do: stop while sending, start otherwise.
        button.setText(buttonText);
    }

    /**
     * Opens the image screen for the given search activity; clientObserver calls it when an image
     * message arrives.
     */
    public static void onImageReceived(SearchForClients searchForClients) {
        searchForClients.openShowImage();
    }

    /**
     * Debug handler behind a button hidden in onCreate; it pushes a made-up client with a random
     * address into the client manager.
     */
    public void DebugAddPseudoConfig(View view) {
        ClientConfig cc = new ClientConfig();

        Random rand = new Random();

        // Each group comes from nextInt(255), so values range from 0 to 254 and 255 never appears.
        cc.setIp(("" + rand.nextInt(255) +
                "." + rand.nextInt(255) +
                "." + rand.nextInt(255) +
                "." + rand.nextInt(255)));
        try {
            // getClientManager throws NotReadyException before the service is ready, and the
            // pseudo client is then only logged.
            getClientManager().forceUpdate(cc);
        } catch (NotReadyException e) {
            Log.e("SearchForClients", "ClientManager not yet ready: DebugAddPseudoConfig");
        }
    }

    /**
     * Button handler that runs the same checks as the automatic finish on the first client.
     */
    public void FinishSearchForClients(View view) {
        finishSearch();
    }

    /**
     * Reveals the manual IP entry row and the finish button, both hidden in onCreate.
     */
    public void SearchManual(View view) {
        findViewById(R.id.search_manualIpLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.search_FinishConnecting).setVisibility(View.VISIBLE);
        findViewById(R.id.search_manualIpLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Writes into the IP entry field from any thread by hopping to the UI thread, so the text
     * appears only after this call returns.
     */
    public void setWrittenIp(String ip) {
        new Thread() {
            @Override
            public void run() {
                SearchForClients.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView wrIpView = findViewById(R.id.search_writtenIp);
                        wrIpView.setText(ip);
                    }
                });
            }
        }.start();
    }

    /**
     * Hands the count to ClientCountThread, so the label update and a possible finishSearch run on
     * the UI thread.
     */
    public void updateClientCount(int count) {
        new ClientCountThread(this, count).start();
    }

    /**
     * Shows the own address from any thread, posting the label change to the UI thread the same
     * way setWrittenIp does.
     */
    public void showMyIp(String ip) {
        new Thread() {
            @Override
            public void run() {
                SearchForClients.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myIpView.setText(getString(R.string.GUI_ip_of_this_device) + ip);
                    }
                });
            }
        }.start();
    }

    /**
     * Pulls the current count and own address from the client manager and updates the labels and
     * entry field; before the manager is ready it only logs.
     */
    public void refreshClientInfo() {
        Log.d("SearchForClients", "getAllInfosFromService");

        try {
            int count = getClientManager().countClients();

            updateClientCount(count);
            showMyIp(getClientManager().getMyself().address.ip);
            String writtenIpString = ((TextView) findViewById(R.id.search_writtenIp)).getText().toString();
            String myIPstring = getClientManager().getMyself().address.ip;

            // prefill the subnet of this device unless the written address already matches it
            if (writtenIpString == null || myIPstring == null ||
                    !writtenIpString.regionMatches(0, myIPstring, 0, 7)) {
                // The own address replaces the field unless both strings share their first seven
                // characters, so an entry with that prefix, such as a saved last IP, is kept.
                setWrittenIp(getClientManager().getMyself().address.ip);
            }

        } catch (NotReadyException e) {
            Log.w("SearchForClients", "getAllInfosFromService but clientManager was not yet ready");
        }
    }

    @Override
    public void onConnectionLost() {
        Log.e("SearchForClients", "Did not expect the service to stop. We will die soon...");
        // Losing the service connection restarts the service rather than closing the screen.
        startAudioService();
    }

    /**
     * Opens RunningActivity only when the service is bound and at least one client is known. When
     * unbound, it shows a message and starts binding again, so the user has to trigger it once
     * more.
     */
    public void finishSearch() {
        Log.d("SearchForClients", "FinishSearchForClients");
        if (isBound) {
            try {
                if (getClientManager().countClients() < 1) {
                    MessageDialog.show(getString(R.string.Alert_Text_NotEnoughClientsFound), this);
                } else {

                    Log.d("SearchForClients", "FinishSearchForClients");
                    Intent intent = new Intent(this, RunningActivity.class);
                    startActivity(intent);
                }
            } catch (NotReadyException e) {
                Log.e("SearchForClients", "ClientManager not yet ready: FinishSearchForClients");
            }
        } else {
            MessageDialog.show(getString(R.string.No_service_bound_please_try_again_point),
                    this);

            bindService();
        }
    }


    public final void openShowImage() {
        Intent intent = new Intent(this, ShowImageActivity.class);
        startActivity(intent);
    }

    /**
     * Starts the service in started mode, so it keeps running apart from binding; from API 26
     * (Android O) it has to be started as a foreground service.
     */
    public final void startAudioService() {
        Intent audioServiceIntent = new Intent(this, AdvancedAudioStreamService.class);
        // start service and keep it running
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("SearchForClients", "startForegroundService.");
            startForegroundService(audioServiceIntent);
        } else {
            Log.i("SearchForClients", "startService.");
            startService(audioServiceIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The service is started on every creation; starting an already running service does not
        // create a second instance.
        startAudioService();

        {
            // The Wi-Fi check only warns, and the screen still loads when Wi-Fi is off or no
            // manager is returned.
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (manager != null && !manager.isWifiEnabled()) {
                MessageDialog.show(getString(R.string.Wifi_is_not_enabled_wifip2p_will_not_work), this);
            }
        }

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // "isNetwork" selects IP-based networking; without the extras both flags stay false, which
        // means P2P as a client.
        networkMode = intent.getBooleanExtra("isNetwork", false);
        runningAsHost = intent.getBooleanExtra("isRunningAsHost", false);

        Log.i("SearchForClients", "Use WiFI salut (instead of p2p): " + networkMode);


        setContentView(R.layout.search_for_clients);

        {
            // The debug button stays invisible but keeps its space; the finish button and manual
            // row are hidden again further below as GONE.
            findViewById(R.id.search_addPseudoConfigButton).setVisibility(View.INVISIBLE);
            findViewById(R.id.search_FinishConnecting).setVisibility(View.INVISIBLE);
            findViewById(R.id.search_manualIpLayout).setVisibility(View.GONE);
        }


        clientCountView = findViewById(R.id.search_textNumberOfClients);
        myIpView = findViewById(R.id.search_myCurrentIp);

        // -1 shows a placeholder count and, not being positive, does not end the search.
        updateClientCount(-1);

        infosView = findViewById(R.id.search_Infos);


        // prefill with the last entered ip
        SharedPreferences sp = getSharedPreferences("prefName", Context.MODE_PRIVATE);
        String lastIp = sp.getString("lastAddIp", "leer");
        // The saved address prefills the entry field; refreshClientInfo may later replace it with
        // the own address unless their first seven characters agree.
        if (!lastIp.equals("leer")) {
            setWrittenIp(lastIp);
        }


        // add listener to add connect button (add connect to client)
        Button addIpButton = findViewById(R.id.search_addIP);
        addIpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addWrittenIp();
            }
        });


        {
            // GONE takes the finish button and manual row out of the layout until SearchManual
            // shows them.
            findViewById(R.id.search_FinishConnecting).setVisibility(View.GONE);
            findViewById(R.id.search_manualIpLayout).setVisibility(View.GONE);
        }

        super.onCreate(savedInstanceState);
    }

    // == Activity and Service lifecycle ==

    public void addWrittenIp() {
        // Checks the typed address against IP_PATTERN: four groups of one to three digits, each at
        // most 255. Input such as 256 or a missing group is rejected with a toast before anything
        // is saved.
        Log.d("SearchForClients", "addIP");
        TextView writtenIpView = findViewById(R.id.search_writtenIp);
        String wrIpString = writtenIpView.getText().toString();

        boolean ipLike = IP_PATTERN.matcher(wrIpString).matches();

        if (!ipLike) {
            Toast.makeText(this, R.string.invalid_ip_toast, Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences sp = getSharedPreferences("prefName", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("lastAddIp", wrIpString);
        // The address is saved before the readiness check, so ConnectToLastConnection can reuse it
        // even if this connect attempt is refused.
        edit.apply();


        if (clientManager == null) {
            Toast.makeText(this, R.string.Not_yet_ready_try_again,
                    Toast.LENGTH_SHORT).show();
        } else {
            clientManager.connect(wrIpString);
        }
    }


    /**
     * Added in onConnected and removed in onPause. Observable calls update on the notifying
     * thread, so all UI work here is posted to the UI thread.
     */
    public Observer clientObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            Log.d("SearchForClients", "update from clientManager");

            // A null payload marks a change that carries no message, and it is ignored.
            if (data == null) {
                Log.i("SearchForClients", "update was not a new client");
                return;
            }

            Communicator comm = (Communicator) data;

            // An image message opens the image screen and then reaches the type check below, which
            // ends handling for it.
            if (comm.getMessageType() == MessageType.ImageC) {
                onImageReceived(SearchForClients.this);
            }

            if (comm.getMessageType() != MessageType.ClientConfigC) {
                return;
            }


            // Only client config messages get this far, and the payload itself is read as the
            // ClientConfig.
            final ClientConfig cc = (ClientConfig) data;

            final String ip = cc.address.ip;

            // Each report adds one line of the form address - name; repeated reports of the same
            // client add repeated lines.
            final String label = ip + " - " + cc.name;

            new Thread() {
                @Override
                public void run() {
                    SearchForClients.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            TextView tv = new TextView(SearchForClients.this.getApplicationContext());

                            // show ip and name
                            tv.setText(label);

                            LinearLayout ll = findViewById(R.id.search_ll_showClients);
                            ll.addView(tv);

                        }
                    });
                }
            }.start();

            // This call only checks readiness; the count shown below is read straight from the
            // service's client manager.
            try {
                getClientManager().countClients();
            } catch (NotReadyException e) {
                Log.e("SearchForClients", "update() client manager not ready....");
                return;
            }


            updateClientCount(((ServiceWorker) service).clientManager.countClients());
        }


    };

    @Override
    public void onResume() {
        Log.d("SearchForClients", "WifiServiceDiscoveryActiviaty onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("SearchForClients", "WifiServiceDiscoveryActiviaty onPause");
        // clientManager is null until the service binds, so there may be nothing to unregister.
        if (clientManager != null) {
            clientManager.deleteObserver(clientObserver);
        }
        Log.d("SearchForClients", "Observer to client deleted");
        super.onPause();
    }

    @Override
    public void onRestart() {
        Log.d("SearchForClients", "WifiServiceDiscoveryActiviaty onRestart");
        super.onRestart();
    }


    @Override
    public void onStop() {
        Log.d("SearchForClients", "WifiServiceDiscoveryActiviaty onStop called");
        super.onStop();
    }

    /**
     * Called each time the service binds. The observer is added on every call, while the setup
     * block runs only on the first call or while the own IP is still empty.
     */
    @Override
    public void onConnected() {
        clientManager.addObserver(clientObserver);
        Log.d("SearchForClients", "Observer to client added");

        if (needsSetup || clientManager.getMyself().ip.equals("")) {

            // if we are not running in network mode, use p2p

            if (!networkMode) {
                // Only a P2P host sets p2pReady on the service before startP2P.
                if (runningAsHost) {
                    ((ServiceWorker) service).p2pReady = true;
                    infosView.setText("Running P2P as Host");
                } else {
                    infosView.setText("Running P2P as Client");
                }
                Log.d("SearchForClients", "startP2P");
                ((ServiceWorker) service).startP2P();
            }


            // The device's Bluetooth name from secure settings is stored as this device's chosen
            // name through updateMyself.
            String deviceName = Settings.Secure.getString(getContentResolver(), "bluetooth_name");
            ((ServiceWorker) service).transport.startServer();
            // The server transport and client manager are started before the own config is read
            // and updated.
            clientManager.ensureStarted();
            // set the name of the device we are
            ClientConfig cc = clientManager.getMyself();
            cc.setChosenName(deviceName);
            clientManager.updateMyself(cc);

            // A send requested before binding is started now, after the network setup.
            if (sendPending) {
                ((ServiceWorker) service).startImageSending();
                sendPending = false;
            }
            needsSetup = false;
        }

        refreshClientInfo();

        // In IP mode every connect also launches a NeighbourConnectTask on a new thread, whether
        // or not setup ran.
        if (networkMode) {
            new Thread(new NeighbourConnectTask(this)).start();
        }
    }
}
