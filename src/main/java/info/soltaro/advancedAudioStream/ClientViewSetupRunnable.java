/*
 * Runs on the UI thread to fill one client's row view with its picture, name, microphone and
 * headphone buttons and a swipe listener, and colours the row when the client is unavailable.
 */
package info.soltaro.advancedAudioStream;

public class ClientViewSetupRunnable implements Runnable {

	public final ClientViewLoaderThread loader;
	
	public ClientViewSetupRunnable(ClientViewLoaderThread loader) {
		this.loader = loader;
	}
	
	@Override
	public void run() {
		loader.activity.setupPictureButton(loader.client, loader.view);
		loader.activity.setupNameView(loader.client, loader.view);
		loader.activity.setupMicrophoneButton(loader.client, loader.view);
		loader.activity.setupHeadphoneButton(loader.client, loader.view);
		loader.view.setOnTouchListener(new ClientViewTouchListener(this, loader.activity));
		if (!loader.client.available) {
			loader.view.setBackgroundColor(loader.activity.disabledColor);
		}
	}

}
