/*
 * Hosts the fragments shown while the service runs, swapping one at a time into
 * running_fragment_container. The base class supplies clientManager and calls onConnected and
 * onConnectionLost; onConnected hands the manager to the fragments through static fields before
 * any fragment is shown, and onConnectionLost alerts that the service died.
 */
package info.soltaro.advancedAudioStream;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import app.common.dialog.alert.MessageDialog;
import app.core.ActiveMicrophonesFragment;
import app.core.AllDevicesFragment;
import app.core.BaseFragment;
import app.core.ClientSetFragment;
import app.core.ConnectingFragment;
import app.core.DefaultReceiverTracker;
import app.core.ImageSendingFragment;
import app.core.RecordFragment;
import app.core.ServiceBoundActivity;
import app.core.StopFragment;

/**
 * The running screen: shows one fragment at a time in running_fragment_container, chosen by the
 * row of buttons.
 */
public class RunningActivity extends ServiceBoundActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running);
    }

    /**
     * The fragments need the bound service when they attach, so the first one is shown here.
     * onConnected runs on every bind (onCreate and onResume), so a shown fragment stays.
     */
    @Override
    public void onConnected() {
        // These fields are static, so every fragment of these classes, including ones made later,
        // sees the manager from the latest bind.
        BaseFragment.clientManager = clientManager;
        ImageSendingFragment.clientManager = clientManager;
        if (getFragmentManager().findFragmentById(R.id.running_fragment_container) == null) {
            show(new ConnectingFragment());
        }
    }

    @Override
    public void onConnectionLost() {
        MessageDialog.show(getString(R.string.Service_died_alert), this);
    }

    /**
     * Every press builds a fresh fragment, even for the one already shown, so its state starts
     * over; an unlisted view id leaves the current fragment in place.
     */
    public void showFragment(View view) {
        switch (view.getId()) {
            case R.id.running_connecting:
                show(new ConnectingFragment());
                break;
            case R.id.running_allDevices:
                show(AllDevicesFragment.newInstance());
                break;
            case R.id.running_microphones:
                show(new ActiveMicrophonesFragment());
                break;
            case R.id.running_clientSet:
                show(new ClientSetFragment());
                break;
            case R.id.running_defaultReceiver:
                show(new DefaultReceiverTracker());
                break;
            case R.id.running_record:
                show(new RecordFragment());
                break;
            case R.id.running_images:
                show(new ImageSendingFragment());
                break;
            case R.id.running_stop:
                show(new StopFragment());
                break;
        }
    }

    /**
     * replace removes whatever fragment is in the container, and the transaction is not added to
     * the back stack, so Back leaves the activity instead of returning to the previous fragment.
     */
    private void show(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.running_fragment_container, fragment)
                .commit();
    }
}
