package app.core;

import info.soltaro.advancedAudioStream.R;

import java.util.HashSet;
import java.util.Set;

public class ActiveMicrophonesFragment extends DeviceFragment {
    public Set<String> selectedDevices = new HashSet<>();

    @Override
    public boolean shouldShowClient(ClientConfig conf) {
        // Devices are keyed by ip.
        boolean registered = this.selectedDevices.contains(conf.ip);

        // A registered client whose microphone is on leaves the set and is shown.
        if (conf.isMicrophoneOn && registered) {
            this.selectedDevices.remove(conf.ip);
            return true;
        }
        // A client whose microphone is off joins the set and is hidden.
        if (!conf.isMicrophoneOn && !registered) {
            this.selectedDevices.add(conf.ip);
            return false;
        }
        return conf.isMicrophoneOn;
    }

    @Override
    public void registerClient(ClientConfig clientConfig) {
        this.selectedDevices.add(clientConfig.ip);
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.show_no_active_microphones);
    }

    public ActiveMicrophonesFragment() {
        super();
        // Clears both flags on the inherited settings.
        settings.showMicrophone = false;
        settings.showHeadphone = false;
    }

    @Override
    public Set<String> getRegisteredNames() {
        // Returns the live set, so changes by callers affect this fragment.
        return this.selectedDevices;
    }
}
