/*
 * Shows one view per client from the shared client manager, side by side in a LinearLayout, and
 * keeps each view in sync with manager updates. Subclasses decide through shouldShowClient,
 * registerClient and getRegisteredNames which clients count as registered and are hidden. The flow
 * is: a manager notification or refreshAll runs handleClients, which filters clients and starts a
 * DeviceDisplayThread. That thread leads to displayWithSize or showEmptyView. Each client view is
 * then filled by loadClientView, whose setup methods wire the picture, name, volume, microphone
 * and headphone controls back to the manager. start must run before updates arrive, and stop
 * removes the same observer.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.client.ClientException;
import app.audio.client.Communicator;
import app.audio.client.MessageType;

import info.soltaro.advancedAudioStream.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fragment that can handle multiple devices at the same time.
 */
public abstract class DeviceFragment extends BaseFragment {

    /**
     * Row backgrounds: even and odd rows alternate, ready clients get selectedColor and
     * unavailable ones get disabledColor.
     */
    public final int disabledColor = Color.parseColor("#ff3333");
    public final int evenRowColor = Color.parseColor("#e6f0ff");
    public final int oddRowColor = Color.parseColor("#b3d1ff");
    public final int selectedColor = Color.parseColor("#0066ff");

    /**
     * Maps client ip to its inflated view. It is rebuilt by displayWithSize and read from observer
     * threads, hence the concurrent map.
     */
    public final Map<String, View> clientViews = new ConcurrentHashMap<>();
    /**
     * Runs on a fresh thread so manager notifications never block on UI work. A null argument or a
     * client config message can lead to a rebuild. Every other message type is ignored.
     */
    public final Observer clientObserver = (o, arg) -> {
        Log.d("DeviceShowingFragment", "update from clientManager");
        new Thread(() -> {
            if (arg == null) {
                Log.d("DeviceShowingFragment", "refreshAll");
                refreshAll();
                return;
            }
            final Communicator communicator = (Communicator) arg;
            if (communicator.getMessageType() == MessageType.ClientConfigC) {
                Log.d("DeviceShowingFragment", "changed or new config");
                ClientConfig client = (ClientConfig) arg;
                // shouldShowClient may record the client as hidden (ClientSetFragment does), so
                // the whole list is rebuilt to drop its view.
                if (!shouldShowClient(client)) {
                    refreshAll();
                    return;
                }
                // A registered client with a view still on screen needs a rebuild so its view
                // disappears.
                if (getRegisteredNames().contains(client.ip) && clientViews.containsKey(client.ip)) {
                    refreshAll();
                } else if (getRegisteredNames().contains(client.ip)) {
                    //if the client is registered but there is no gui yet, nothing will change
                    return;
                } else if (clientViews.containsKey(client.ip)) {
                    Log.d("DeviceShowingFragment", "changed config");
                    // A known, unregistered client is redrawn in place without rebuilding the
                    // list.
                    loadClientView(client, clientViews.get(client.ip));
                } else {
                    Log.d("DeviceShowingFragment", "new config");
                    // A client with no view goes through updateClient. Since clientViews lacks its
                    // ip, that call ends in refreshAll.
                    updateClient(client);
                }
            }
        }).start();
    };

    /**
     * Read whenever a view is set up, so changes apply on the next load or refresh.
     * ClientSetFragment turns off the headphone in its constructor.
     */
    public DisplaySettings settings = new DisplaySettings();

    public DeviceFragment() {
        Log.d("DeviceShowingFragment", "DeviceShowingFragment()");
    }

    public void initSettings() {
        settings = new DisplaySettings();
    }

    public abstract void registerClient(ClientConfig client);

    public abstract boolean shouldShowClient(ClientConfig client);

    public abstract Set<String> getRegisteredNames();

    public String getEmptyMessage() {
        return getString(R.string.show_Nothing_to_show_default);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("DeviceShowingFragment", "onActivityResult" + requestCode + "," + resultCode);
        // Request code 3 is the one setupPictureButton passes to startActivityForResult.
        // ACTION_IMAGE_CAPTURE without an output uri returns a thumbnail bitmap under the "data"
        // extra.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            if (clientManager != null) {
                // The picture button's click calls setCurrentUuid before launching the camera, so
                // that call comes before this update.
                clientManager.updateImage(imageBitmap);
            } else {
                Log.i("DeviceShowingFragment", "Image gotten, but not yet ready.");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleClients() {
        Log.d("DeviceShowingFragment", "refreshAll");
        Log.d("DeviceShowingFragment", "handleClients");
        // ensureClientManager is retried once. If it still yields nothing, the refresh is skipped
        // rather than failing.
        if (clientManager == null) {
            Log.e("DeviceShowingFragment", "handleClients and no client maanger");
            ensureClientManager();
            if (clientManager == null) return;
        }
        final Map<String, ClientConfig> clients = clientManager.getClients();
        Map<String, ClientConfig> clientsToDisplay = new ConcurrentHashMap<>();
        ClientConfig configMyself = clientManager.getMyself();

        // The return values are ignored: these calls run only for the side effects a subclass
        // keeps in shouldShowClient, so registration state is current before the filter below.
        for (Map.Entry<String, ClientConfig> entry : clients.entrySet()) {
            shouldShowClient(entry.getValue());
        }

        shouldShowClient(configMyself);
        clientsToDisplay.clear();
        // Only unregistered clients are shown, the local client included.
        if (!isRegistered(configMyself)) {
            clientsToDisplay.put(configMyself.ip, configMyself);
        }
        for (Map.Entry<String, ClientConfig> entry : clients.entrySet()) {
            if (!isRegistered(entry.getValue())) {
                clientsToDisplay.put(entry.getKey(), entry.getValue());
            }
        }
        final Activity activity = getActivity();
        if (activity != null) {
            // The actual drawing happens in that thread, so this method returns without touching
            // views.
            new DeviceDisplayThread(this, activity, clientsToDisplay).start();
        } else {
            Log.e("DeviceShowingFragment", "DisplayMultipleDevices did not have an activity");
        }
    }

    public final void displayWithSize(int width, int height, final Map<String, ClientConfig> clients, final LinearLayout linearLayout) {
        Log.d("DeviceShowingFragment", "displayWithWidthHeight width: " + width + ", height: " + height);
        // Each client gets an equal share of the width, e.g. 1080 px for 3 clients gives 360 px
        // each. clients must not be empty, because a size of 0 makes this integer division throw.
        final int widthSingleFragment = width / clients.size();
        // Taken now, while attached: the fragment may be detached before the thread below runs.
        final Activity activity = getActivity();
        linearLayout.setMinimumWidth(width);
        linearLayout.setMinimumHeight(height);
        final List<View> views = new ArrayList<>();
        // Cleared before repopulating, so after this call the map holds only the clients passed
        // here, keyed by ip.
        clientViews.clear();
        int counter = 0;
        for (Map.Entry<String, ClientConfig> entry : clients.entrySet()) {
            final ClientConfig client = entry.getValue();
            Log.d("DeviceShowingFragment", "fromConfigToView");
            final ConstraintLayout frameLayout;
            frameLayout = (ConstraintLayout) LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.client, null, false);
            loadClientView(client, frameLayout);
            frameLayout.setMinimumHeight(height);
            frameLayout.setMinimumWidth(widthSingleFragment);
            clientViews.put(client.ip, frameLayout);
            try {
                // Later assignments win: the alternating row color is replaced by selectedColor
                // when the client is ready, and by disabledColor when it is unavailable.
                if (counter % 2 == 0) frameLayout.setBackgroundColor(evenRowColor);
                if (counter % 2 == 1) frameLayout.setBackgroundColor(oddRowColor);
                if (client.isReady) {
                    frameLayout.setBackgroundColor(selectedColor);
                }
                if (!client.available) {
                    frameLayout.setBackgroundColor(disabledColor);
                }
            } catch (IllegalArgumentException e) {
                Log.e("DeviceShowingFragment", "Colour could not be set.");
            }
            views.add(frameLayout);
            counter++;
        }
        new Thread() {
            @Override
            public void run() {
                // Views are only attached on the UI thread. The layout params are set after
                // addView because the views are inflated without a parent, so addView is what
                // gives them params to change.
                activity.runOnUiThread(() -> {
                    for (View v : views) {
                        linearLayout.addView(v);
                        v.getLayoutParams().width = widthSingleFragment;
                        v.getLayoutParams().height = height;
                    }

                });
            }
        }.start();
    }

    public final void showEmptyView(final LinearLayout linearLayout, final int width, final int height) {
        // Both are read now, while attached: the fragment may be detached before the view work.
        final Activity activity = getActivity();
        final String emptyMessage = getEmptyMessage();
        new Thread() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> {
                    // Shows a single placeholder filling the given size, with the subclass's
                    // getEmptyMessage text.
                    LinearLayout view = (LinearLayout) LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.empty, null, false);
                    TextView textView = (TextView) view.findViewById(R.id.textNothingToShow);
                    textView.setText(emptyMessage);
                    linearLayout.addView(view);
                    view.getLayoutParams().width = width;
                    view.getLayoutParams().height = height;
                });
            }
        }.start();
    }

    /**
     * A client counts as registered when its ip is in the subclass's name set; the ip is the
     * identity used throughout.
     */
    public final boolean isRegistered(final ClientConfig client) {
        return getRegisteredNames().contains(client.ip);
    }

    public void refreshAll() {
        handleClients();
    }

    public final void updateClient(final ClientConfig client) {
        if (client == null) return;
        // An existing view is refilled in place. A client without one forces a full rebuild so it
        // gets a view.
        if (clientViews.containsKey(client.ip)) {
            loadClientView(client, clientViews.get(client.ip));
        } else {
            refreshAll();
        }
    }

    public final void loadClientView(final ClientConfig client, final View view) {
        new Thread() {
            @Override
            public void run() {
                // Every setup step touches views, so the whole sequence is posted to the UI
                // thread. A failure in one step skips the steps after it and is only logged.
                getActivity().runOnUiThread(() -> {
                    try {
                        ensureClientManager();
                        setupPictureButton(client, view);
                        setupNameLabel(client, view);
                        setupVolumeBar(view);

                        setupMicrophoneButton(DeviceFragment.this, client, view);
                        setupHeadphoneButton(client, view);

                        // The touch listener makes any swipe register the client and hide it.
                        if (settings.touchEnabled) {
                            view.setOnTouchListener(new ClientTouchListener(DeviceFragment.this, getActivity(), client));
                        }
                        // Set last so it overrides any background chosen earlier.
                        if (!client.available) {
                            view.setBackgroundColor(disabledColor);
                        }
                    } catch (NullPointerException ex) {
                        Log.e("DeviceShowingFragment", "Null pointer in GUI. Could it be that it is not on? Find out...");
                        Log.e("DeviceShowingFragment", ex.getMessage());
                    } catch (IllegalStateException ex) {
                        Log.e("DeviceShowingFragment", "Illegal state exception in Device Showing Fragment");
                        Log.e("DeviceShowingFragment", ex.getMessage());
                    }
                });

            }
        }.start();
    }

    /**
     * Setup picture button for client; a click takes a new picture with the camera.
     *
     * @param client The client.
     * @param view   The client view.
     */
    public final void setupPictureButton(final ClientConfig client, View view) {
        ImageButton pictureButton = (ImageButton) view.findViewById(R.id.client_picture);
        // With showPicture off the button is removed from the layout entirely (GONE), not just
        // hidden.
        if (settings.showPicture) {
            pictureButton.setVisibility(View.VISIBLE);
            if (client.getPicture() != null) {
                pictureButton.setImageBitmap(client.getPicture());
                pictureButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            pictureButton.setOnClickListener(v -> {
                clientManager.setCurrentUuid(client);
                boolean permissionGranted = false;
                // Without camera permission the request is shown and this click ends with a toast.
                // The user has to tap again once permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
                } else {
                    permissionGranted = true;
                }
                if (!permissionGranted) {
                    Toast.makeText(getActivity(), R.string.You_need_to_give_the_App_the_permission_to_use_camera, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // If no app can handle the capture intent, the click does nothing.
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent, 3);
                }
            });
        } else {
            pictureButton.setVisibility(View.GONE);
        }
    }

    /**
     * Setup name Label for client.
     *
     * @param client      The client.
     * @param frameLayout The frame layout.
     */
    public final void setupNameLabel(final ClientConfig client, View frameLayout) {
        RelativeLayout layout = (RelativeLayout) frameLayout.findViewById(R.id.client_name);
        if (settings.showName) {
            layout.setVisibility(View.VISIBLE);
            if (client.isReady) {
                ImageView nameImage = (ImageView) frameLayout.findViewById(R.id.client_nameBackground);
                nameImage.setImageDrawable(getResources().getDrawable(R.drawable.you_151415));
            }
            TextView textView = (TextView) frameLayout.findViewById(R.id.client_nameText);
            // Shows the display name and battery level, e.g. "Kitchen - 80%".
            textView.setText(client.getDisplayName() + " - " + client.akku + "%");
            final Context context = getActivity();
            layout.setOnClickListener(view -> {
                LayoutInflater inflater = LayoutInflater.from(context);
                View textEntryView = inflater.inflate(R.layout.choose_a_name, null);

                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setView(textEntryView);
                final EditText editChooseName = (EditText) textEntryView.findViewById(R.id.insertName);
                // The edit box is prefilled with the display name, followed by the default name in
                // parentheses when one exists.
                String defaultName = client.defaultName != null ? "(" + client.defaultName + ")" : "";
                editChooseName.setText(client.getDisplayName() + defaultName);
                alert.setCancelable(false)
                        .setPositiveButton(R.string.Ok_for_button, (dialog, which) -> {
                            try {
                                // The config is fetched again by ip so the rename applies to the
                                // manager's current object rather than the one captured when the
                                // view was drawn. A client that has vanished triggers a full
                                // refresh.
                                ClientConfig clientConfig = clientManager.getClientByUuid(client.ip);
                                clientConfig.setChosenName(editChooseName.getText().toString());
                                editChooseName.setText(clientConfig.name);
                                clientManager.forceUpdate(clientConfig);
                                updateClient(clientConfig);
                            } catch (ClientException ex) {
                                Log.e("DeviceShowingFragment", "ClientDoesNotExists" + ex.getMessage());
                                refreshAll();
                            }
                        }).setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
                alert.create().show();
            });
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    public final void setupVolumeBar(View view) {
        SeekBar volumeBar = (SeekBar) view.findViewById(R.id.volumeBar);
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // showVolume is false by default, so the bar stays hidden unless a subclass enables it.
        if (!settings.showVolume || audioManager == null) {
            volumeBar.setVisibility(View.GONE);
        } else {
            // The bar mirrors the music stream's range, e.g. a max of 15 and current of 7 gives a
            // 0–15 bar at 7. The listener is attached after setProgress, so this initial value
            // does not change the volume.
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeBar.setVisibility(View.VISIBLE);
            volumeBar.setMax(maxVolume);
            volumeBar.setProgress(currentVolume);
            Log.d("DeviceShowingFragment", "volumeBar: " + currentVolume + ", max:" + maxVolume);
            volumeBar.setOnSeekBarChangeListener(new VolumeChangeListener(this, audioManager));
        }
    }

    public final void setupHeadphoneButton(final ClientConfig client, View view) {
        ImageButton button = (ImageButton) view.findViewById(R.id.clientHeadphonePicture);
        if (settings.showHeadphone) {
            button.setVisibility(View.VISIBLE);
            button.setClickable(true);
            // Three states: an active client shows "on" and a click stops hearing. A recording
            // client shows a plain unclickable box. Anything else shows "off" and a click starts
            // hearing.
            if (client.isActive()) {
                button.setImageResource(R.drawable.headphone_on);
                button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                button.setOnClickListener((View v) -> {
                    // The icon flips at once, before the manager update and redraw confirm it.
                    button.setImageResource(R.drawable.headphone_off);
                    try {
                        ClientConfig clientConfig = clientManager.getClientByUuid(client.ip);
                        clientConfig.setHearer(false);
                        clientManager.forceUpdate(clientConfig);
                        updateClient(clientConfig);
                    } catch (ClientException ex) {
                        Log.e("DeviceShowingFragment", "ClientDoesNotExists" + ex.getMessage());
                        refreshAll();
                    }
                });
            } else if (client.isRecording) {
                // A recording client that is not active cannot be toggled from here.
                button.setImageResource(android.R.drawable.checkbox_off_background);
                button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                button.setClickable(false);
            } else {
                button.setImageResource(R.drawable.headphone_off);
                button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                button.setOnClickListener((View v) -> {
                    // The same sequence as switching off, with setHearer(true) instead.
                    button.setImageResource(R.drawable.headphone_on);
                    try {
                        ClientConfig clientConfig = clientManager.getClientByUuid(client.ip);
                        clientConfig.setHearer(true);
                        clientManager.forceUpdate(clientConfig);
                        updateClient(clientConfig);
                    } catch (ClientException ex) {
                        Log.e("DeviceShowingFragment", "ClientDoesNotExists" + ex.getMessage());
                        refreshAll();
                    }
                });
            }
        } else {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes any views left in the container before inflating this fragment's layout.
        if (container != null) {
            container.removeAllViews();
        }
        Log.d("DeviceShowingFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_microphone_only, container, false);
        // The first display is triggered here; later ones come from the manager observer.
        refreshAll();
        return view;
    }

    @Override
    public void start() {
        Log.d("DeviceShowingFragment", "onAttach");
        ensureClientManager();
        // Must run before updates are expected; stop removes this same observer instance.
        clientManager.addObserver(clientObserver);
    }

    @Override
    public void stop() {
        // Removes the observer that start registered. Nothing happens if no manager can be
        // obtained.
        ensureClientManager();
        if (clientManager != null) {
            clientManager.deleteObserver(clientObserver);
        }
    }

    /**
     * Per-fragment switches for which parts of a client view are shown and whether swipes are
     * handled.
     */
    public class DisplaySettings {

        public boolean showPicture = true;
        public boolean showName = true;
        public boolean showMicrophone = true;
        public boolean showHeadphone = true;
        public boolean showVolume = false;
        public boolean touchEnabled = true;

        public DisplaySettings() {
        }

    }

    /**
     * Static, so the fragment whose settings and refresh methods apply is passed explicitly.
     */
    public static void setupMicrophoneButton(final DeviceFragment deviceFragment, final ClientConfig client, View view) {
        deviceFragment.ensureClientManager();
        ImageButton button = (ImageButton) view.findViewById(R.id.client_microphone_picture);
        if (deviceFragment.settings.showMicrophone) {
            button.setVisibility(View.VISIBLE);

            // The current state decides the icon and what a click does: a click on "on" switches
            // the microphone off, a click on "off" switches it on.
            if (client.isMicrophoneOn) {
                button.setImageResource(R.drawable.microfon_on);
                button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                button.setOnClickListener((View v) -> {
                    button.setImageResource(R.drawable.microfon_off);
                    Log.i("DeviceShowingFragment", "Set mic off");
                    try {
                        ClientConfig clientConfig = clientManager.getClientByUuid(client.ip);
                        // As with the other buttons, the manager's current config is fetched by
                        // ip, changed, pushed with forceUpdate and then redrawn.
                        clientConfig.setMicrophoneOn(false);
                        clientConfig.onConnected();
                        clientManager.forceUpdate(clientConfig);
                        deviceFragment.updateClient(clientConfig);
                    } catch (ClientException ex) {
                        Log.e("DeviceShowingFragment", "ClientDoesNotExists" + ex.getMessage());
                        deviceFragment.refreshAll();
                    }
                });
            } else {
                button.setImageResource(R.drawable.microfon_off);
                button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                button.setOnClickListener((View v) -> {
                    button.setImageResource(R.drawable.microfon_on);
                    Log.i("DeviceShowingFragment", "Set mic on");
                    try {
                        ClientConfig clientConfig = clientManager.getClientByUuid(client.ip);
                        // Switching on calls onConnected both before and after
                        // setMicrophoneOn(true); switching off calls it only after.
                        clientConfig.onConnected();
                        clientConfig.setMicrophoneOn(true);
                        clientConfig.onConnected();
                        clientManager.forceUpdate(clientConfig);
                        deviceFragment.updateClient(clientConfig);
                    } catch (ClientException ex) {
                        Log.e("DeviceShowingFragment", "ClientDoesNotExists" + ex.getMessage());
                        deviceFragment.refreshAll();
                    }
                });
            }
        } else {
            button.setVisibility(View.GONE);
        }
    }

}
