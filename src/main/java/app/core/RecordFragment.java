/*
 * Recording screen. It turns free space into an estimated remaining recording time for the primary
 * storage and for a second storage found by probing a few mount directories, lets the user pick
 * one, stores that choice in shared preferences and hands the chosen directory to a
 * HandleRecording. start builds that HandleRecording from the bound ServiceWorker's
 * StreamController and the shared ClientManager2 and wires the buttons; start, split and stop run
 * their work on new threads while the screen switches state at once. updateUi redraws filename,
 * recording state and storage labels from current state.
 */
package app.core;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.audio.client.ServiceWorker;
import app.audio.client.StreamController;

import info.soltaro.advancedAudioStream.R;

import java.io.File;

public class RecordFragment extends BaseFragment {
    public View rootView;
    /**
     * Created in start; updateUi returns early without it, while setUseInternalStorage,
     * playPressed and SplitRecordingTask dereference it, so they need start to have run with a
     * view.
     */
    public HandleRecording m_recording;
    /**
     * Stored under prefUseInternal; start reloads it, so this default only matters before then.
     */
    public boolean useInternalStorage = true;
    /**
     * The internal choice is the primary shared storage from Environment, not app-private storage.
     */
    public final File m_internalDir = Environment.getExternalStorageDirectory();
    /**
     * Null when no second storage was found; then the storage toggles are not wired and the
     * external label stays hidden.
     */
    public File m_externalDir;

    /**
     * Assumed data rate that frei uses to turn free bytes into time: 11.1 × 1024 × 1024 / 60 ≈
     * 193,987 bytes per second.
     */
    public static double megabytesPerMinute = 11.1; // 11.1 MB/min ==> 666 MB/h

    public RecordFragment() {
        ensureClientManager();
    }

    /**
     * Returns the estimated recording time left on dir followed directly by the free size in
     * parentheses, e.g. the one-and-a-half-hour text then "(1,500MB)".
     */
    public final String frei(File dir) {
        StatFs statFs = new StatFs(dir.getPath());
        long blockSize = 1;
        long availableBlocks = 1;
        // Below API 18 both factors stay 1, so bytes is 1 and the result is the under-five-minutes
        // text with "(1)".
        if (Build.VERSION.SDK_INT >= 18) {
          blockSize = statFs.getBlockSizeLong();
          availableBlocks = statFs.getAvailableBlocksLong();
        }
        long bytes = availableBlocks * blockSize;
        String units = null;

        double bytesPerSecond = megabytesPerMinute * 1024 * 1024 / 60;
        double secondsLeft = bytes / bytesPerSecond;
        String durationLeft;
        // More than 28,800 s, about 5.59e9 free bytes at the assumed rate; no exact time is shown
        // then.
        if(secondsLeft > 60*60*8){
            durationLeft = getString(R.string.enough_space);
            // You do not need to record that long :)
        }
        else if(secondsLeft > 60*60){
            // Whole hours plus leftover minutes rounded down to quarters: 5,400 s gives 1 hour, 30
            // minutes, quarter 2 and the half sign; minutes 0 to 14 add no sign.
            int hours = (int)(secondsLeft / 3600);
            secondsLeft = secondsLeft - hours * 3600;
            int minutes = (int)secondsLeft / 60;
            int quarter = minutes / 15;

            String quarterString= "";
            if (quarter == 1)
                quarterString += "\u00BC";
            if (quarter == 2)
                quarterString += "\u00BD";
            if (quarter == 3)
                quarterString += "\u00BE";
            // This branch always has at least one hour; plural text only from two hours up.
            if(hours > 1) {
                durationLeft = getString(R.string.number_of_hours_plural, hours, quarterString);
            }
            else
                durationLeft= getString(R.string.number_of_hour_singular, hours, quarterString);
        }
        else if(secondsLeft < 60 * 5){
            // Under 300 s. From 5 minutes up to 1 hour the last branch shows whole minutes, e.g.
            // 1,799 s gives 29.
            durationLeft = getString(R.string.less_then_5_minutes);
        }
        else{
            int minutes = ((int)(secondsLeft)) / 60;
            durationLeft = String.format(getString(R.string.probably_x_minutes_plural), minutes);
        }

        // Scales to KB and MB by 1024 each but to GB only above 2048 MB: 1,500 MB stays MB, while
        // 5,000,000,000 bytes becomes 4,882,812 KB, then 4,768 MB, then 4 GB.
        if (bytes >= 1024) {
            bytes = bytes / 1024;
            units = "KB";
            if (bytes >= 1024) {
                bytes = bytes / 1024;
                units = "MB";
            }
            if (bytes > 1024*2) {
                bytes = bytes / 1024;
                units = "GB";
            }
        }

        StringBuilder numberString = new StringBuilder(Long.toString(bytes));
        // Inserts thousands separators from the right; stopping at i > 0 avoids a leading comma,
        // so 1234567 becomes 1,234,567 and 1500 becomes 1,500.
        int i = numberString.length() - 3;
        while(i > 0){
            numberString.insert(i, ',');
            i -= 3;
        }
        // No unit is appended below 1024 bytes, so zero free space yields exactly "(0)", which
        // updateUi tests for.
        if(units != null)
            numberString.append(units);
        return durationLeft + "(" + numberString.toString() + ")";
    }
    @Override
    public void start() {
        Log.i("RecordFragment", "start()");
        // The call from onAttach comes before the view exists; real setup happens from
        // onCreateView and again from onViewCreated.
        if(rootView == null){
            Log.i("RecordFragment", "Too early");
            return;
        }
        // finds external storage
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // findOtherStorage compares it with the same getAvailableBytes value. Below API 18 both
        // sides stay 1, so no second storage is found.
        long availableBytes = 1;
        if (Build.VERSION.SDK_INT >= 18) {
            availableBytes = statFs.getAvailableBytes();
        }
        // Probes /storage/, /mnt/ and /data/ in that order and keeps the first candidate;
        // listFiles gives null for a missing or unlistable directory.
        File externalStorage = findOtherStorage(availableBytes,
                new File("/storage/").listFiles());
        if(externalStorage == null)
            externalStorage = findOtherStorage(availableBytes,
                    new File("/mnt/").listFiles());
        if(externalStorage == null)
            externalStorage = findOtherStorage(availableBytes,
                    new File("/data/").listFiles());
        m_externalDir = externalStorage;
        if(m_externalDir != null) {
            TextView internal = (TextView) rootView.findViewById(R.id.internalStorage);
            TextView external = (TextView) rootView.findViewById(R.id.externalStorage);

            // Each tap stores the choice, sets the recording directory and redraws the labels.
            internal.setOnClickListener(view -> {
                    setUseInternalStorage(true);
                    updateUi();
            });
            external.setOnClickListener(view -> {
                    setUseInternalStorage(false);
                    updateUi();
            });
        }
        ImageButton splitButton = (ImageButton) rootView.findViewById(R.id.button_record_split);
        // Splitting runs off the UI thread; button state is not changed here.
        splitButton.setOnClickListener( v -> {
            new Thread(new SplitRecordingTask(RecordFragment.this)).start();
        });

        // Mode 0 is MODE_PRIVATE; the stored choice replaces the field before HandleRecording is
        // built.
        SharedPreferences settings = getActivity().getSharedPreferences("prefName", 0);
        this.useInternalStorage = settings.getBoolean("prefUseInternal", true);


        ensureClientManager();
        ServiceBoundActivity activity =
                (ServiceBoundActivity) this.getActivity();
        if (activity == null) {
            Log.e("BasicFragment", "We should cast to an interface to get the ClientManagerC");
            // A missing activity throws instead of logging, since no StreamController can then be
            // obtained for HandleRecording.
            throw new RuntimeException(
                    "Called getActivity(), expected ConnectToService, but nothing was there...");
        } else {
            StreamController workflow =
                    ((ServiceWorker) activity.service).getWorkflow();
            RecorderDependencies dependencies =
                    new RecorderDependencies(this.clientManager, workflow);
            // Uses the static clientManager, which stays null if no lookup has succeeded yet.
            this.m_recording = new HandleRecording(dependencies,
                    getString(R.string.Record_invalid_without_directory_choose_it_first));
        }

        // Must come after HandleRecording exists, because it sets the recording directory; without
        // a second storage the internal directory is used whatever the preference says.
        setUseInternalStorage(this.useInternalStorage);

        ImageButton recordButton = (ImageButton) rootView.findViewById(R.id.button_record_start);
        // Recording starts on a new thread while the buttons switch to the recording state without
        // waiting for it.
        recordButton.setOnClickListener(
                v -> {
                    (new Thread(this::playPressed)).start();
                    showRecordingState();
                });
        ImageButton stopButton = (ImageButton) rootView.findViewById(R.id.button_record_stop);
        // Stopping is handed to NotifyRunnable on a new thread and the ready state shows at once;
        // the next updateUi redraws it from the client's isRecording flag.
        stopButton.setOnClickListener(v -> {
            new Thread(new NotifyRunnable(RecordFragment.this)).start();
            showReadyState();

        });
        TextView filename = (TextView) rootView.findViewById(R.id.record_dateiname);
        String defaultName = this.m_recording.getDefaultName();
        // The default name is set before the watcher is added, so this initial text does not
        // trigger it.
        filename.setText(defaultName);
        filename.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit becomes the default file name and the shown path is recomputed.
                m_recording.defaultFileName = s.toString();
                updateUi();
            }
        });
        this.updateUi();
    }

    public final void updateUi() {
        Log.i("RecordFragment", "updateGUI");
        TextView filename = (TextView) rootView.findViewById(R.id.record_currentFilename);
        if (m_recording == null){
            Log.e("RecordFragment", "Could not update GUI as m_recording not ready");
            return;
        }
        String filenameLabel = getString(R.string.Filename);
        HandleRecording recording = this.m_recording;
        String directory = recording.directory;
        String currentFilename;
        // A null or empty directory shows fallbackName instead of a path.
        if (directory != null && !directory.equals("")) {
            currentFilename = recording.directory + "/" + recording.currentFileName() + ".wav";
        } else {
            Log.d("HandleRecording", "GetCurrentFileName: No directory set...");
            currentFilename = recording.fallbackName;
        }
        filename.setText(String.format(filenameLabel, currentFilename));
        // Button state comes from the local client's isRecording flag, replacing whatever a button
        // click last showed.
        if (this.m_recording.dependencies.clientManager.getMyself().isRecording)
            showRecordingState();
        else
            showReadyState();
        TextView internalStorage = (TextView) rootView.findViewById(R.id.internalStorage);
        // The internal figure is always shown; it gains a chosen or choosable prefix only when the
        // external label is visible.
        String freeInternal = getString(R.string.internal_memory) + "\n" + frei(m_internalDir);
        internalStorage.setText(freeInternal);

        TextView externalStorage = (TextView) rootView.findViewById(R.id.externalStorage);
        if (m_externalDir != null) {
            String freeExternal = frei(m_externalDir);
            // frei ends in "(0)" only for zero free bytes, so a second storage that reports no
            // free space is hidden.
            if (!freeExternal.endsWith("(0)")) {
                externalStorage.setVisibility(View.VISIBLE);
                String externalMemoryHeadline = getString(R.string.external_memory);
                freeExternal = externalMemoryHeadline + "\n" + freeExternal;
                if (this.useInternalStorage){
                    Log.d("RecordFragment", "useInternalStorage");
                    internalStorage.setText(
                            String.format("%s\n%s",
                                    getString(R.string.choosen),
                                    freeInternal));
                    // Opaque green marks the chosen storage; the other label gets a fully
                    // transparent background.
                    internalStorage.setBackgroundColor(0xFF00FF00);

                    String choosable = getString(R.string.choosable);
                    externalStorage.setText(choosable + "\n" + freeExternal);
                    externalStorage.setBackgroundColor(0x00000000);
                }
                else {
                    Log.d("RecordFragment", "useExternalStorage");
                    String choosable = getString(R.string.choosable);
                    String choosen = getString(R.string.choosen);
                    internalStorage.setText(choosable + "\n" + freeInternal);
                    internalStorage.setBackgroundColor(0x00000000);
                    externalStorage.setText(choosen + "\n" + freeExternal);
                    externalStorage.setBackgroundColor(0xFF00FF00);
                }
            } else {
                externalStorage.setVisibility(View.GONE);
            }
        } else {
            externalStorage.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the first readable directory that is not the primary storage and whose
     * free space differs from it.
     */
    public final File findOtherStorage(long freeSpaceOnSdcard, File[] filesInExternal){
        // A null listing comes from a missing or unreadable directory.
        if (filesInExternal == null) {
            return null;
        }
        for (File externalDir:filesInExternal) {
            // Skips the primary storage by case-insensitive absolute path, plus non-directories
            // and unreadable entries.
            if(!externalDir.getAbsolutePath().equalsIgnoreCase(
                    this.m_internalDir.getAbsolutePath())
                    && externalDir.isDirectory() && externalDir.canRead()){
                StatFs folderStatFs = new StatFs(externalDir.getPath());
                long folderStorage = 1;
                // Below API 18 this value and the caller's both stay 1, so nothing differs and
                // null is returned.
                if (Build.VERSION.SDK_INT >= 18) {
                    folderStorage = folderStatFs.getAvailableBytes();
                }
                // Equal free space is taken as the same volume under another path, so only a
                // different figure counts as another storage.
                if(folderStorage != freeSpaceOnSdcard){
                    return externalDir;
                }
            }
        }
        return null;
    }

    public final void setUseInternalStorage(boolean useInternalStorage) {
        Log.i("RecordFragment", "setUseInternalStorage: " + useInternalStorage);
        this.useInternalStorage = useInternalStorage;

        // Needs an attached activity and an existing m_recording; apply writes the preference
        // asynchronously.
        SharedPreferences settings = getActivity().getSharedPreferences("prefName", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("prefUseInternal", this.useInternalStorage);
        editor.apply();
        // Without a second storage the internal directory is used even when false was requested,
        // while the flag and preference still hold false.
        if(this.useInternalStorage || this.m_externalDir == null){
            this.m_recording.setDirectory(this.m_internalDir.getAbsolutePath());
        }
        else{
            this.m_recording.setDirectory(this.m_externalDir.getAbsolutePath());
        }
    }

    @Override
    public void stop(){
    }

    // Controls
    public final void playPressed() {
        Log.d("RecordFragment", "PlayPressed");
        // Runs on the thread started by the record button, not on the UI thread.
        this.m_recording.startRecording();
    }

    /**
     * Show the buttons stop and split on screen as pressable, the start button as not pressable,
     * change the text to "Recording" and its background to red
     */
    public final void showRecordingState(){
        ImageButton start = (ImageButton) rootView.findViewById(R.id.button_record_start);
        ImageButton stop = (ImageButton) rootView.findViewById(R.id.button_record_stop);
        ImageButton split = (ImageButton) rootView.findViewById(R.id.button_record_split);
        TextView recordState = (TextView) rootView.findViewById(R.id.record_state);
        stop.setEnabled(true);
        stop.setClickable(true);
        start.setEnabled(false);
        start.setClickable(false);
        split.setEnabled(true);
        split.setClickable(true);

        recordState.setText(R.string.state_recording);
        recordState.setBackgroundColor(0xFFFF0000); // red
    }

    /**
     * Show the buttons stop and split on screen as not pressable, the start button as pressable,
     * change the text to "Ready" and its background to green
     */
    public final void showReadyState(){
        ImageButton start = (ImageButton) rootView.findViewById(R.id.button_record_start);
        ImageButton stop = (ImageButton) rootView.findViewById(R.id.button_record_stop);
        ImageButton split = (ImageButton) rootView.findViewById(R.id.button_record_split);
        TextView recordState = (TextView) rootView.findViewById(R.id.record_state);
        stop.setEnabled(false);
        stop.setClickable(false);
        start.setEnabled(true);
        start.setClickable(true);
        split.setEnabled(false);
        split.setClickable(false);

        recordState.setText(R.string.state_ready);
        recordState.setBackgroundColor(0xFF00FF00);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.rootView = inflater.inflate(R.layout.fragment_record_fragment, container, false);
        // rootView now exists. onViewCreated runs start once more.
        this.start();
        return this.rootView;
    }

}
