/*
 * Runnable for a background thread that splits the fragment's recording, reading m_recording only
 * when run.
 */
package app.core;

public final class SplitRecordingTask implements Runnable  {
    @Override
    public final void run() {
        this.recordFragment.m_recording.splitRecording();
    }

    public SplitRecordingTask(RecordFragment recordFragment) {
        this.recordFragment = recordFragment;
    }

    private final RecordFragment recordFragment;
}
