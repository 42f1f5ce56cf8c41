/*
 * Turns changes of this device's own config and of other clients' configs into native audio
 * actions: sending to each receiver, receiving, and recording. It acquires the wake lock when
 * something starts and releases it when something stops. Own changes arrive through
 * onConfigUpdated, which compares the stored own config with the new one, and peer changes arrive
 * through handleReceiverUpdate. assignSendingId keeps sending ids apart by pushing a changed id
 * through the event sink's forceUpdate. The constructor leaves streamController unset, so it must
 * be assigned a NativeStreamer before sending or receiving is triggered.
 */
package app.audio.client;

import android.util.Log;

import app.core.ClientConfig;

import java.util.Map;
import java.util.Random;

/**
 * Encapsulates {@link ClientList} and starts or stops sending, receiving and recording when
 * client configs change.
 */
public class ClientManager {
    /**
     * Supplies the wake lock acquire and release calls.
     */
    public final ManagerCallbacks actionHandler;

    /**
     * Shared client list holding the own config (getMyself) and the peers in a map keyed by
     * string.
     */
    public final ClientList receivers;
    /**
     * Receives forceUpdate for any config whose sending id was changed here.
     */
    public final ClientEvents eventSink;
    /**
     * Cast to NativeStreamer wherever it is used.
     */
    public StreamController streamController;

    /**
     * Aims to find the device you want. Should be a pure function.
     *
     * @param sendingId the {@code ClientConfig.sendingId} you want
     * @return the first client that is {@code client.sendingId == sendingId}
     */
    public final ClientConfig findReceiverById(final int sendingId) {
        final ClientList clients = receivers;
        final ClientConfig myself = clients.getMyself();
        // Peers are searched before the own config, so when a peer shares the own id, that peer is
        // returned. assignSendingId relies on this to detect a clash. The method returns null when
        // no config has the id.
        for (final Map.Entry<String, ClientConfig> entry : clients.clients.entrySet()) {
            final ClientConfig client = entry.getValue();
            if (client.sendingId == sendingId) {
                return client;
            }
        }

        // check if it is myself
        if (myself.sendingId == sendingId) {
            return myself;
        }
        return null;
    }

    public final void addReceiver(final ClientConfig config) {
        Log.i("ActionHandler", "newReceiver in ClientManager");
        // Each call acquires the wake lock once, so starting to send to three receivers acquires
        // it three times.
        this.actionHandler.acquireWakeLock();
        final ClientConfig myself = receivers.getMyself();

        Log.i("ActionHandler", "newReceiver in ClientManager add it to jni");
        final NativeStreamer streamer = (NativeStreamer) this.streamController;
        // The native engine must exist before the sending thread reads its jni field.
        streamer.ensureInitialized();
        // Sends with the own sending id to the receiver's address on a separate thread.
        new Thread(new StartSendingTask(streamer, myself.sendingId, config.address.ip)).start();
    }

    public void onConfigUpdated(final ClientConfig current) {
        Log.i("ActionHandler", "update myself");
        final ClientConfig myself = receivers.getMyself();
        // Each block compares one flag of the stored own config with the new one, so several
        // transitions can fire in one call. For example, recording and active can both switch on
        // at once.
        if (!myself.isRecording && current.isRecording) {
            this.actionHandler.acquireWakeLock();
            Log.i("ActionHandler", "startSending in ClientManager");
            // The sending id is settled before any receiver is added, because addReceiver sends
            // with the own id.
            this.assignSendingId();
            for (final Map.Entry<String, ClientConfig> stringClientEntry : receivers.clients.entrySet()) {
                final ClientConfig otherClientConfig = stringClientEntry.getValue();
                // Only active peers are added as send targets.
                if (otherClientConfig.isActive()) {
                    this.addReceiver(otherClientConfig);
                }
            }
        }

        if (myself.isRecording && !current.isRecording) {
            this.actionHandler.releaseWakeLock();
            Log.i("ActionHandler", "stopSending");
            for (final Map.Entry<String, ClientConfig> stringClientEntry : receivers.clients.entrySet()) {
                final ClientConfig otherClientConfig = stringClientEntry.getValue();
                Log.d("ActionHandler", "stopSending for " + otherClientConfig.address.ip);
                if (otherClientConfig.isActive()) {
                    this.cancelReceiver(otherClientConfig.address.ip);
                }
            }
        }

        // Receiving follows the own active flag, and startReceiving uses the stored own address.
        if (myself.isActive() && !current.isActive()) {
            this.actionHandler.releaseWakeLock();
            Log.i("ActionHandler", "stopReceiving in ClientManager");
            ((NativeStreamer) streamController).stopReceiving();
        }

        if (!myself.isActive() && current.isActive()) {
            final ClientConfig config = receivers.getMyself();
            this.actionHandler.acquireWakeLock();
            // Without a stream controller, only an error is logged and receiving is not started
            // below.
            if (streamController == null) {
                Log.e("ActionHandler", "no interface");
            }

            Log.i("ActionHandler", "startReceiving in ClientManager");
            if (streamController != null) ((NativeStreamer) this.streamController).startReceiving(config.address.ip);
        }

        if (!myself.isMicrophoneOn && current.isMicrophoneOn) {
            Log.i("ActionHandler", "startRecording");
            this.actionHandler.acquireWakeLock();
            if (streamController == null) {
                Log.e("ActionHandler", "no interface");
            }
            Log.i("ActionHandler", "startRecording in ClientManager");
            // StartRecordingTask only logs, so this thread makes no engine call.
            new Thread(new StartRecordingTask(this)).start();
        }

        if (myself.isMicrophoneOn && !current.isMicrophoneOn) {
            Log.i("ActionHandler", "stopRecording");
            this.actionHandler.releaseWakeLock();
            Log.i("ActionHandler", "stopRecording in ClientManager");
            // in place, so that a stop of the service finds the engine still set up
            new StopRecordingTask(this).run();

        }
    }

    /**
     * Assign a new sending id to me.
     */
    public final void assignSendingId() {
        final ClientConfig myself = this.receivers.getMyself();
        // Zero counts as unset and is replaced by a random int.
        if (myself.sendingId == 0) {
            // initialize if not initialized
            myself.sendingId = new Random().nextInt();
        }
        final ClientConfig otherConfigWithSendingId = this.findReceiverById(myself.sendingId);
        if (otherConfigWithSendingId == null) {
            Log.e("ActionHandler", "Why did it not find myself?");
            return;
        }
        // Finding the own config here means no peer holds the id, because peers are checked first.
        if (this.receivers.isMyself(otherConfigWithSendingId)) {
            return;
        }
        // A clashing peer that is not recording gets a new id and the own id stays. For example,
        // if own id 42 is also held by idle peer B, B is given a fresh unused id.
        if (!otherConfigWithSendingId.isRecording) {
            int sendingId = new Random().nextInt();
            int trials = 0;
            // Up to 1000 extra draws are tried, and after that the last drawn id is used even if
            // it is taken.
            while (this.findReceiverById(sendingId) != null) {
                sendingId = new Random().nextInt();
                ++trials;
                if (trials == 1000) {
                    Log.e("ActionHandler", "did not found a valid sendingId, just take one... sorry");
                    break;
                }
            }
            try {
                // A copy of the peer's config is changed and pushed with a bumped change count.
                final ClientConfig configToUpdate = this.receivers.getClientCopy(otherConfigWithSendingId.ip);
                configToUpdate.sendingId = sendingId;
                configToUpdate.bumpChanges();
                this.eventSink.forceUpdate(configToUpdate);
            } catch (final ClientException e) {
                // If the peer vanished between the lookup and the copy, the whole assignment is
                // retried recursively.
                Log.e("ActionHandler", "I found a client but it does not exists anymore... try again");
                this.assignSendingId();
            }
        } else {
            // When the clashing peer is recording, the own id is changed instead, with a single
            // draw. If that draw is also taken, nothing is updated.
            final int sendingId = new Random().nextInt();
            if (null == this.findReceiverById(sendingId)) {
                final ClientConfig configToUpdate = this.receivers.getMyself();
                configToUpdate.sendingId = sendingId;
                this.eventSink.forceUpdate(configToUpdate);
            }
        }
    }

    /**
     * Handle the update of a receiver
     *
     * @param current updated client
     */
    public void handleReceiverUpdate(final ClientConfig current) {
        // An update of the own config causes no action here.
        if (this.receivers.isMyself(current)) {
            Log.i("ActionHandler", "This was myself, no action needed");
        } else {
            ClientConfig older;
            try {
                older = this.receivers.getClient(current.ip);
            } catch (final ClientException e) {
                // first time update ... create something
                older = new ClientConfig();
            }
            final ClientConfig myself = this.receivers.getMyself();
            current.copyFrom(older);

            Log.d("ActionHandler", "Start handling things");
            // Peers are added or removed as send targets only while this device is recording.
            // Otherwise only the copyFrom call above happens.
            if (myself.isRecording) {
                if (older.isActive() && !current.isActive()) {
                    this.cancelReceiver(current.address.ip);
                }
                if (!older.isActive() && current.isActive()) {
                    this.addReceiver(current);
                }
            }
        }
    }

    public final void cancelReceiver(final String address) {
        // Releases the wake lock once per cancelled receiver, matching the per-receiver acquire in
        // addReceiver.
        this.actionHandler.releaseWakeLock();
        Log.i("ActionHandler", "receiverCanceled in ClientManager");

        ((NativeStreamer) this.streamController).ensureInitialized();

        // Stops sending to this one address on a separate thread.
        new Thread(new StopSendingToTask((NativeStreamer) streamController, address)).start();

    }

    public ClientManager(final ManagerCallbacks actionHandler, final ClientEvents eventSink, final ClientList receivers) {
        this.actionHandler = actionHandler;
        this.receivers = receivers;
        this.eventSink = eventSink;
    }
}
