/*
 * Swipe handler attached to each client row. A swipe in any of the four directions passes the
 * row's client IP to addIgnoredClient, which hides that client and reloads the list. It reaches
 * the activity and client through the setup runnable that created it.
 */
package info.soltaro.advancedAudioStream;

import android.content.Context;

import app.core.SwipeTouchListener;

public class ClientViewTouchListener extends SwipeTouchListener {
	
	public final ClientViewSetupRunnable runnable;
	
	public ClientViewTouchListener(ClientViewSetupRunnable runnable, Context context) {
		super(context);
		this.runnable = runnable;
	}

	@Override
	public void swipeDown() {
		HandleClientsActivity.addIgnoredClient(runnable.loader.activity, runnable.loader.client.ip);
	}

	@Override
	public void swipeLeft() {
		HandleClientsActivity.addIgnoredClient(runnable.loader.activity, runnable.loader.client.ip);
	}

	@Override
	public void swipeRight() {
		HandleClientsActivity.addIgnoredClient(runnable.loader.activity, runnable.loader.client.ip);
	}

	@Override
	public void swipeUp() {
		HandleClientsActivity.addIgnoredClient(runnable.loader.activity, runnable.loader.client.ip);
	}

}
