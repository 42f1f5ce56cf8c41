/*
 * A ReceiverTracker that repeats the base setup, then shows only the volume and headphone entries
 * and hides microphone, picture and name. The flags are set after initSettings, so they override
 * its values.
 */
package app.core;

import app.audio.client.ClientManager2;

import java.util.HashSet;

public class DefaultReceiverTracker extends ReceiverTracker {

    public DefaultReceiverTracker() {
        super();
        seenAddresses = new HashSet<>();
        initSettings();
        final ClientManager2 clientManager = BaseFragment.clientManager;
        if (clientManager != null) {
            localAddress = clientManager.getMyself().ip;
        }
        // only show a selected set of resources
        settings.showVolume = true;
        settings.showHeadphone = true;
        settings.showMicrophone = false;
        settings.showPicture = false;
        settings.showName = false;
    }
}
