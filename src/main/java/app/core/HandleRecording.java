/*
 * Controls native audio recording through a NativeStreamer taken from the dependencies' workflow.
 * Start and stop also flag the local client as recording in the client manager and push it with
 * forceUpdate. Start and split name their files with currentFileName. setDirectory must be called
 * first for dated names; without a directory the fallback name is used. The recording flag only
 * mirrors the last call made here.
 */
package app.core;

import android.util.Log;

import app.audio.client.NativeStreamer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HandleRecording {
    public String defaultFileName = "AMS_recording";
    public boolean useDateStamp = true;
    public String directory;
    public final RecorderDependencies dependencies;
    public boolean recording;
    /**
     * Used as the file name whenever no directory has been set.
     */
    public final String fallbackName;

    public HandleRecording(RecorderDependencies dependencies, String fallbackName) {
        Log.d("HandleRecording", "HandleRecording");
        this.dependencies = dependencies;
        this.fallbackName = fallbackName;
    }

    /**
     * Splitting does not change the client's recording state in the manager; it only tells the
     * native side to continue in a new file.
     */
    public void splitRecording(){
        Log.d("HandleRecording", "Split");
        final String fileName = currentFileName();
        NativeStreamer streamer = (NativeStreamer) this.dependencies.workflow;
        // Each native call is preceded by ensureInitialized on the streamer.
        streamer.ensureInitialized();
        streamer.jni.SplitRecording(directory, fileName);
        logSavePath(directory, fileName);
        recording = true;
    }

    /**
     * startRecording
     */
    public void startRecording() {
        Log.d("HandleRecording", "Start");
        final String fileName = currentFileName();
        // The local client is marked as recording and pushed before the native recording starts.
        ClientConfig myself = this.dependencies.clientManager.getMyself();
        myself.setRecording(true);
        this.dependencies.clientManager.forceUpdate(myself);
        NativeStreamer streamer = (NativeStreamer) this.dependencies.workflow;
        streamer.ensureInitialized();
        // logSavePath runs before recording is set to true, so a first start logs the full path.
        streamer.jni.StartRecording(directory, fileName);
        logSavePath(directory, fileName);
        recording = true;
    }

    /**
     * stopRecording
     */
    public void stopRecording() {
        Log.d("HandleRecording", "Stop");
        ClientConfig myself = this.dependencies.clientManager.getMyself();
        myself.setRecording(false);
        this.dependencies.clientManager.forceUpdate(myself);
        NativeStreamer streamer = (NativeStreamer) this.dependencies.workflow;
        streamer.ensureInitialized();
        streamer.jni.StopRecording();
        recording = false;
    }

    public String currentFileName() {
        // With no directory, or an empty one, the fallback name is returned unchanged.
        String filename = fallbackName;
        if(this.directory != null && !this.directory.equals("")) {
            // With useDateStamp the name becomes "yyyy-MM-dd__HH-mm_" followed by defaultFileName,
            // e.g. the pattern plus "AMS_recording". Two starts in the same minute therefore get
            // the same name.
            String dateName = useDateStamp ? (new SimpleDateFormat("yyyy-MM-dd__HH-mm").format(new Date()))+"_" : "";
            filename = dateName + defaultFileName;
        }
        else {
            Log.d("HandleRecording", "GetCurrentFileName: No directory set...");
        }
        return filename;
    }

    /**
     * setDirectory
     *
     * @param path
     */
    public void setDirectory(String path) {
        Log.d("HandleRecording", "Directory set to "+path);
        // "/ams" is appended, e.g. "/sdcard" becomes "/sdcard/ams". A null path gives "null/ams".
        directory = path+"/ams";
    }

    /**
     * getDefaultName returns the default file name for new recordings
     *
     * @return default name
     */
    public String getDefaultName() { return "AMS_recording"; }

    /**
     * logSavePath. Logs the file the recording is saved to.
     */
    private void logSavePath(final String dir, final String fileName) {
        // The full path is logged only when not already recording; a split during a recording logs
        // the short message.
        if (!recording) {
            Log.i("HandleRecording", "Save the file..." + dir + "/" + fileName);
        } else {
            Log.i("HandleRecording", "Save the file...");
        }
    }

}
