/*
 * Java bridge to the InterfaceJni native library, which is loaded once when the class initializes;
 * every method is native and covers sending, receiving, recording and debug packet delay and loss.
 */
package info.soltaro.advancedAudioStream.BackEnd;

public class InterfaceJniImpl {
    static{
        // If the library is missing, this throws UnsatisfiedLinkError and the class cannot be
        // used.
        System.loadLibrary("InterfaceJni");
    }

    public native void onStopSendingTo(String ip);

    public native void onStop();

    public native void onStartSending(int sendingId, String ip);

    public native void onSetIp(String IP);

    public native void onStartReceiving();

    public native void onStopReceiving();

    public native void onStopSending();

    public native void StartRecording(String filePath, String fileName);

    public native void StopRecording();

    public native void SplitRecording(String filePath, String fileName);

    public native void debugSetDelayPackets(int ms);

    public native void debugSetLoosePackets(int percent);

    public native void JniInterface(int sampleRate, int framesPerBuffer);
}
