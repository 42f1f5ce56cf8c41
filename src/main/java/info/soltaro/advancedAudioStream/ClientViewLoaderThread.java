/*
 * A thread whose only work is to post a ClientViewSetupRunnable onto the activity's UI thread,
 * handing it the activity, client and view kept in its final fields.
 */
package info.soltaro.advancedAudioStream;

import android.view.View;

import app.core.ClientConfig;

public class ClientViewLoaderThread extends Thread {

	public final ClientConfig client;
	public final View view;

	public ClientViewLoaderThread(HandleClientsActivity activity, ClientConfig client, View view) {
		this.activity = activity;
		this.client = client;
		this.view = view;
	}

	public final HandleClientsActivity activity;

	@Override
	public void run() {
		activity.runOnUiThread(new ClientViewSetupRunnable(this));
	}
}
