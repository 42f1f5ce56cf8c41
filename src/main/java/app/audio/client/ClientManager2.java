/*
 * Tracks the configs of known peers in a shared ClientList and spreads them over the network
 * through the ClientConnector. Configs arrive through updateClient or forceUpdate and all reach
 * the synchronized updateConfig. It stamps timestamps, rejects versions that are not newer than
 * knownVersions, replaces this device's own entry or stores the peer, hands the config to the
 * native bridge, and relays it. Each outgoing config carries knownVersions as its values, so a
 * receiver learns which peer versions the sender holds and answers with only what is missing or
 * newer. Observers are told of every accepted config, every shown image and every availability
 * change.
 */
package app.audio.client;

import android.graphics.Bitmap;
import android.util.Log;

import app.core.ClientConfig;
import app.core.ImageClientInfo;
import app.core.VersionInfo;

import info.soltaro.advancedAudioStream.BackEnd.AppDatabase;

import java.util.Map;
import java.util.Observable;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  Keeps the configs of all known clients and synchronizes them with the other clients.
 */
public class ClientManager2 extends Observable implements ClientEvents, ConnectionListener {

    /**
     * Shared with the AvailabilityHandler and the native bridge, which both receive this same list
     * in the constructor.
     */
    public final ClientList clients;
    /**
     * Set by setCurrentUuid from a config's ip; updateImage looks up the picture's target with it.
     */
    public String currentUuid;
    public final ClientManager nativeBridge;
    public ClientConnector transport = null;
    public BatteryMonitor batteryMonitor = null;
    public final AvailabilityHandler availabilityHandler;
    public final Map<String,Double> knownVersions = new ConcurrentHashMap<>(); // store max Number stored in config.values
    /**
     * Last image passed to showImage.
     */
    public ImageClientInfo currentImage = null;

    public ClientManager2(ClientConnector transport, BatteryMonitor batteryMonitor, ManagerCallbacks manager) {
        this.batteryMonitor = batteryMonitor;
        this.transport = transport;
        this.clients = new ClientList();

        // start service that checks if all clients are still available
        this.availabilityHandler = new AvailabilityHandler(this, this.clients, this);

        // Receives the ManagerCallbacks, whose only operations acquire and release the wake lock,
        // together with this manager and the shared list.
        this.nativeBridge = new ClientManager(manager, this, this.clients);
    }

    /**
     * Thrown by checkVersion when a config is not newer than the known one; updateConfig catches
     * it and leaves the config disabled.
     */
    public class StaleConfigException extends Throwable {
        private StaleConfigException() {
        }
    }

    public void setDatabase(AppDatabase database) {
    }

    /**
     * Access the information about other clients
     */
    public Map<String, ClientConfig> getClients(){
        // Callers get a snapshot they can iterate or change without touching the live list.
        return this.clients.copyClients();
    }

    public void publishMessage(VersionInfo message) {
        // notices sent by sendNotice are not published
        if (message.clientConfigVersion == 223123131L) {
            return;
        }
        notifyObservers(message);
    }

    public void forceUpdate(ClientConfig config) {
        // The server is started on the calling thread before the update runs on a new one;
        // updateConfig is synchronized, so updates from several threads run one at a time.
        this.transport.startServer();

        // The forced flag is set on this getPeer result, not on the caller's config.
        final ClientConfig copy = config.getPeer();
        new Thread(new Runnable() {
            public void run() {
                Log.d("ClientManagerC", "updateInternal: " + copy.ip);
                copy.forced = true;
                updateConfig(copy);
            }
        }).start();
    }

    public void updateClient(final ClientConfig config) {
        // start the server if it is not started yet
        this.transport.startServer();

        // Unlike forceUpdate, the caller's own object is updated and stored, with forced cleared
        // so that updateConfig relays it only to peers that lack it.
        new Thread(new Runnable() {
            public void run() {
                Log.d("ClientManagerC", "updateInternal: " + config.ip);
                // A zero timestamp only produces a warning; the config is still processed.
                if (config.timestamp == 0) {
                    Log.w("ClientManagerC","lastUpdate not set.");
                    config.onConnected();
                }
                config.forced = false;
                updateConfig(config);
            }
        }).start();
    }

    public void connect(String ip) {
        Log.i("ClientManagerC", "connect");
        this.transport.startServer();
        // Sends this device's own config to the given address, and sendConfig attaches
        // knownVersions to it.
        this.sendConfig(this.getMyself(), ip);
    }

    public ClientConfig getMyself() {
        return this.clients.getMyself();
    }

    public ClientConfig getClientByUuid(String uuid) throws ClientException {
        return this.clients.getClient(uuid);
    }

    public void showImage(ImageClientInfo image) {
        Log.i("ClientManagerC", "show image.");
        image.onConnected();
        this.currentImage = image;
        this.notifyObservers(image);
    }

    public void updateImage(Bitmap image) {
        // set image on current device
                try{
            // If no client matches currentUuid, getClientByUuid throws and the picture is dropped
            // with a warning.
            ClientConfig client = this.getClientByUuid(this.currentUuid);
            client.setPicture(image);
            // forceUpdate marks the config forced, so updateConfig pushes the new picture to every
            // stored client.
            this.forceUpdate(client);
        }catch (ClientException ex) {
                    Log.w("ClientManagerC", "Got picture but no client to set it to");
        }
    }

    /**
     * Takes a received config, checks whether it is newer than the known one and,
     * if so, stores it and sends it on to the other clients.
     */
    public synchronized void updateConfig(final ClientConfig otherClient) {
        Log.i("ClientManagerC", "Update Config of " + otherClient.ip);
        otherClient.onConnected();

        // Timestamps are touched before the version check, so even a stale config counts as
        // contact from its sender.
        this.touchTimestamps(otherClient);

        Boolean enabled = false;
        // A config with an empty address is never version-checked and stays disabled, so nothing
        // below runs for it.
        if (otherClient.address.ip.equals("") == false) {
            try {
                // On success checkVersion has already recorded the new number of changes in
                // knownVersions; when it throws, the config is dropped, and the stored version may
                // have been sent back to the sender.
                this.checkVersion(otherClient);
                enabled = true;
            } catch (StaleConfigException staleConfig) {
                Log.i("ClientManagerC", "Ignore this config as number of changes is lower or same");
            }
        }else{
            Log.e("ClientManagerC", "Empty ip, ignore");
        }
        otherClient.enabled = enabled;

        if (otherClient.enabled) {
            Log.d("ClientManagerC", "Use config");
            // A config for this device's own ip replaces myself instead of being stored among the
            // peers.
            if (this.clients.isMyself(otherClient)) {
                this.updateMyself(otherClient);
            }
            this.nativeBridge.handleReceiverUpdate(otherClient);

            // Computed before the put below, because after the put contains would be true for
            // every peer; true means the client was unknown, so sendConfigToClients sends it this
            // device's config.
            boolean sendToMe = !this.clients.contains(otherClient.ip);
            if (this.clients.isMyself(otherClient)!=true) {
                this.clients.clients.put(otherClient.ip, otherClient);
            }
            // send the received config to all other clients
            this.sendConfigToClients(otherClient, sendToMe);


            Log.d("ClientManagerC", "Notify Observer of this config.");
            // Observers get the getPeer result rather than the stored object.
            this.notifyObservers(otherClient.getPeer());
        }
    }

    /**
     * Send a client config to all clients
     *
     * @param otherClient
     * @param sendToMe
     */

    public void sendConfigToClients(ClientConfig otherClient, boolean sendToMe) {
        // A config describing this device is never answered with this device's config at the end.
        boolean isMine = this.clients.isMyself(otherClient);

        Log.d("ClientManagerC", "Sending config where necessary");
        if (otherClient.forced) {
            // push the change to all other receivers
            Log.d("ClientManagerC", "sendToAllClientsThisConfig");
            otherClient.onConnected();
            // For a forced config, the loop covers every stored peer, including the one the config
            // describes.
            for (Map.Entry<String, ClientConfig> entry: this.clients.clients.entrySet()) {
                this.sendConfig(otherClient, entry.getValue().address.ip);
            }
        }else{
            // send the sender the configs of the clients he does not know yet
            Log.d("ClientManagerC", "sendThisSenderConfigsOfClientsHeDoesNotKnow");
            otherClient.onConnected();
            for (Map.Entry<String, ClientConfig> entry: this.clients.clients.entrySet()) {
                // Skips the sender and every ip in the sender's values, since it already holds a
                // version of those; with stored peers A, B and C, sender B and values holding A,
                // only C is sent to B.
                if (!entry.getKey().equals(otherClient.sender) && !otherClient.values.containsKey(entry.getKey())) {
                    ClientConfig c = entry.getValue();
                    try {
                        // sendConfigTo resolves the sender's address through the ClientList and
                        // throws when the sender is not known there.
                        this.sendConfigTo(c, otherClient.sender);
                    } catch (ClientException ex) {
                        Log.e("ClientManagerC", "Sender spoofed: searched for" + otherClient.ip + " ip:" + otherClient.address.ip);
                    }
                }
            }
        }

        // A first-seen client gets this device's config directly; otherwise an unforced config
        // goes to syncWithSender, which decides whether the sender needs it, and a forced one gets
        // nothing more.
        if (sendToMe && !isMine) {
            this.sendConfig(this.getMyself(), otherClient.address.ip);
        }
        else if (! otherClient.forced){
            try {
                this.syncWithSender(otherClient);
            } catch (ClientException ex) {
                Log.e("ClientManagerC", "Error on checking if sender knows me...");
            }
        }
    }

    public void sendNotice(String uuid) {
        // Built with a fixed appVersion and the clientConfigVersion that publishMessage filters
        // out.
        VersionInfo notice = new VersionInfo();
        notice.appVersion = 64;
        notice.clientConfigVersion = 223123131;

        transport.sendConfig(notice, uuid);
    }

    public final void syncWithSender(ClientConfig otherClient) throws ClientException{
        // send my config to the sender,
        // to synchronize senders knowledge with what he currently has
        ClientConfig myConfig = this.clients.myself;
        // The sender's values map holds the numberOfChanges it knows for each ip, as attached in
        // sendConfig.
        boolean iOwnAnEntryOfHim = otherClient.values.containsKey(myConfig.ip);

        if (iOwnAnEntryOfHim) {
            // Worked cases: known 3 and actual 5 sends this device's config and returns; known 5
            // and actual 5 returns without sending; known 7 and actual 5 logs, then falls through
            // to the send at the end.
            double myKnownStateFromHim = otherClient.values.get(myConfig.ip);
            double myActualState = myConfig.numberOfChanges;

            if (myKnownStateFromHim < myActualState) {
                this.sendConfigTo(this.getMyself(), otherClient.sender);
            }
            if (!(myKnownStateFromHim > myActualState)) {
                return;
            }
            Log.e("ClientManagerC", "Error. After update I recognize that he know me better than myself");
            otherClient.onConnected();
            myConfig.onConnected();
        } else {
            Log.e("ClientManagerC", "Sender did not know me, but should (so it is the first time....");

            // The ip is read through getMyself but set on the stored object before the
            // availability thread is ensured.
            if (getMyself().ip.equals("")) {
                Log.e("ClientManagerC", "TODO: I found an interesting error, where I'm not initialized...");
                myConfig.setIp(this.transport.getLocalIp());
                this.ensureStarted();
            }
        }
        // Reached when the sender had no entry for this device or knew a higher count than this
        // device has.
        this.sendConfigTo(this.getMyself(), otherClient.sender);
    }

    public void sendImage(ImageClientInfo image) {
        Log.i("ClientManagerC", "send image.");
        image.onConnected();
        // Goes straight to the transport for each stored peer, without the values stamping that
        // sendConfig does.
        for (Map.Entry<String, ClientConfig> entry: this.clients.clients.entrySet()) {
            String ip = entry.getValue().address.ip;
            transport.sendConfig(image, ip);
        }
    }

    public final void touchTimestamps(ClientConfig otherClient) {
        // This device never stamps its own entry.
        if (this.clients.isMyself(otherClient)) {
            return;
        }

        // A config sent by the client it describes is direct contact, so its own timestamp is
        // refreshed.
        if (otherClient.ip.equals(otherClient.sender)) {
            otherClient.timestamp = System.currentTimeMillis();
        }
        ClientConfig sender = this.clients.clients.get(otherClient.sender);

        // it is the first time that this sender connects, so no entry exists at the moment
        if (sender == null) {
            // Only a client sending its own config is marked available before it has a stored
            // entry; relayed configs from an unknown sender leave availability alone.
            if (otherClient.sender.equals(otherClient.ip)) {
                otherClient.available = true;
            }

            Log.i("ClientManagerC", "no sender config found, could be the first time it connects:" + otherClient.sender);
            return;
        }
        // touch senders timestamp, indicating that otherClient is in contact
        sender.timestamp = System.currentTimeMillis();
        if (sender.ip.equals(otherClient.ip)) {
            otherClient.timestamp = System.currentTimeMillis();
        }
        // Observers are notified, with no argument, only when availability changes from false to
        // true.
        if (sender.available != true) {
            sender.available = true;
            this.notifyObservers();
        }
    }

    /**
     * Check the version of the client info we have gotten.
     *
     * @param otherClient
     * @throws StaleConfigException if the number of changes is not higher than the known one
     */

    public final void checkVersion(ClientConfig otherClient) throws StaleConfigException {
        // Starts below zero, so the first config of an ip with any non-negative count passes.
        Double myKnownState = -1.0;
        if (this.knownVersions.containsKey(otherClient.ip)) {
            myKnownState = this.knownVersions.get(otherClient.ip);
        }
        // Worked case with known 5: incoming 3 sends the stored copy of that ip back to the sender
        // and throws; incoming 5 throws without sending; incoming 6 stores 6 and returns.
        if (myKnownState >= otherClient.numberOfChanges) {
            Log.w("ClientManagerC", "Ignore this config as number of changes is lower. myKnownState: " + myKnownState + ", " + otherClient.numberOfChanges);
            // the sender knows less than I do, so send him what I know
            if (myKnownState > otherClient.numberOfChanges) {
                try {
                    // getClientCopy looks up the described ip, then sendConfigTo looks up the
                    // sender; a failure in either ends in the logged ClientException.
                    this.sendConfigTo(this.clients.getClientCopy(otherClient.ip), otherClient.sender);
                } catch (ClientException ex) {
                    Log.e("ClientManagerC", "Sender did not exists...");
                }
            }
            throw new StaleConfigException();
        }
        else {
            this.knownVersions.put(otherClient.ip, otherClient.numberOfChanges);
        }
    }

    public final int getBatteryLevel(){
        return this.batteryMonitor.getBatteryLevel();
    }

    public int countClients() {
        return this.clients.countClients();
    }

    @Override
    public void notifyObservers(Object arg){
        // java.util.Observable delivers only after its changed flag is set, so each call sets the
        // flag first.
        setChanged();
        super.notifyObservers(arg);
    }

    /**
     * This device's address changed: the server is restarted on the new address taken into myself.
     */
    @Override
    public void onStateChanged() {
        // The server is stopped before the own config is rebuilt and started again afterwards, so
        // it comes back on the new local ip.
        this.transport.stopServer();
        this.updateMyself(this.getMyself());
        this.transport.startServer();
    }

    public final synchronized void updateMyself(ClientConfig otherClient) {
        // set that my ip is available:
        otherClient.isReady = true;
        otherClient.available = true;

        Log.i("ClientManagerC", "UpdateMyself with config");

        // The ip and battery level always come from this device, whatever the incoming config
        // held.
        otherClient.setIp(this.transport.getLocalIp());
        otherClient.akku = this.batteryMonitor.getBatteryLevel();

        // Captured before setMyself so that the ip comparison below sees the previous address.
        ClientConfig oldMyself = this.getMyself();
        Log.d("ClientManagerC", "Print old Config:");
        oldMyself.onConnected();

        // The native bridge sees the new config while the old one is still stored.
        this.nativeBridge.onConfigUpdated(otherClient);

        // setMyself stores the getPeer result, so the flags are set again on the stored object
        // below.
        this.clients.setMyself(otherClient);

        ClientConfig myself = this.clients.myself;

        myself.available = true;
        myself.isReady = true;

        // Once a sending id is non-zero, it is kept across updates.
        if (myself.sendingId==0) {

            myself.sendingId = new Random().nextInt();
        }

        // when my ip changed, the known clients are dropped
        if (myself.address.ip.equals(oldMyself.address.ip) == false) {
            Log.i("ClientManagerC", "I got a new ip, therefore I need to restart: myself:" + myself.address.ip + " oldMyself:" + oldMyself.address.ip);
            // Peers known under the old address are dropped, but knownVersions is left as it is.
            this.clients.clients.clear();
        }

        Log.d("ClientManagerC", "UpdateMyself: ip=" + otherClient.address.ip);
    }

    public void ensureStarted(){

        if (this.clients.myself==null) {
            this.forceUpdate(this.getMyself());
        }

        // Starts the availability thread unless isAlive reports it running.
        if (!this.availabilityHandler.updateThread.isAlive()) {
            this.availabilityHandler.updateThread.start();
        }
    }

    public final void sendConfigTo(ClientConfig otherClient, String uuid) throws ClientException{
        // uuid names a stored client or this device, and that entry's stored address is where the
        // config goes.
        ClientConfig currentConfig = this.clients.getClient(uuid);
        this.sendConfig(otherClient, currentConfig.address.ip);
    }

    public final void sendConfig(ClientConfig otherClient, String ip) {
        Log.i("ClientManagerC", "send" + otherClient.ip + " to ip: " + ip);

        otherClient.onMessage(this.clients.myself.ip);

        // The config carries the live knownVersions map itself, not a copy; receivers read it as
        // the values map in sendConfigToClients and syncWithSender.
        otherClient.values = this.knownVersions;

        this.transport.sendConfig(otherClient, ip);
    }

    public void stop(){
        Log.i("ClientManagerC", "ClientManager stop()");

        this.availabilityHandler.updateThread.interrupt();

        // in place, so that the engine's stop calls are made before ServiceWorker.stop drops it
        ClientConfig me = clients.getMyself();
        me.setHearer(false);
        me.setMicrophoneOn(false);
        me.isSelected = true;
        // bumpChanges and lastChange mark this as a new own version, which updateMyself then
        // stores and passes to the native bridge.
        me.bumpChanges();
        me.lastChange = "setStop";
        updateMyself(me);
        transport.stopServer();

        // The list is cleared after the server stops, and observers are then notified with no
        // argument.
        clients.clients.clear();
        notifyObservers();
    }

    public void setCurrentUuid(ClientConfig c) {
        // Only the config's ip is kept.
        this.currentUuid = c.ip;
    }

    public void setWorkflow(StreamController workflow) {
        Log.i("ClientManagerC", "Jni interface set." );
        this.nativeBridge.streamController = workflow;
    }

    public void setIgnoreErrors(Boolean ignoreErrors) {
        Log.i("ClientManagerC", "Ignore Errors: " + ignoreErrors);
        this.transport.ignoreSocketErrors = ignoreErrors;
    }
}
