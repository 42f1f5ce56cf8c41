/*
 * Stand-in for the native audio engine libInterfaceJni, which is not in this repository.
 * A Robolectric shadow of InterfaceJniImpl: each native method only logs its call and its
 * arguments under the tag "InterfaceJni".
 */
package info.soltaro.advancedAudioStream.BackEnd;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InterfaceJniImpl.class)
public class ShadowInterfaceJniImpl {

    @Implementation
    protected void onStopSendingTo(String ip) {
        Log.d("InterfaceJni", "onStopSendingTo(" + ip + ")");
    }

    @Implementation
    protected void onStop() {
        Log.d("InterfaceJni", "onStop()");
    }

    @Implementation
    protected void onStartSending(int sendingId, String ip) {
        Log.d("InterfaceJni", "onStartSending(" + sendingId + ", " + ip + ")");
    }

    @Implementation
    protected void onSetIp(String IP) {
        Log.d("InterfaceJni", "onSetIp(" + IP + ")");
    }

    @Implementation
    protected void onStartReceiving() {
        Log.d("InterfaceJni", "onStartReceiving()");
    }

    @Implementation
    protected void onStopReceiving() {
        Log.d("InterfaceJni", "onStopReceiving()");
    }

    @Implementation
    protected void onStopSending() {
        Log.d("InterfaceJni", "onStopSending()");
    }

    @Implementation
    protected void StartRecording(String filePath, String fileName) {
        Log.d("InterfaceJni", "StartRecording(" + filePath + ", " + fileName + ")");
    }

    @Implementation
    protected void StopRecording() {
        Log.d("InterfaceJni", "StopRecording()");
    }

    @Implementation
    protected void SplitRecording(String filePath, String fileName) {
        Log.d("InterfaceJni", "SplitRecording(" + filePath + ", " + fileName + ")");
    }

    @Implementation
    protected void debugSetDelayPackets(int ms) {
        Log.d("InterfaceJni", "debugSetDelayPackets(" + ms + ")");
    }

    @Implementation
    protected void debugSetLoosePackets(int percent) {
        Log.d("InterfaceJni", "debugSetLoosePackets(" + percent + ")");
    }

    @Implementation
    protected void JniInterface(int sampleRate, int framesPerBuffer) {
        Log.d("InterfaceJni", "JniInterface(" + sampleRate + ", " + framesPerBuffer + ")");
    }
}
