/*
 * Replaces the display activity's content with a horizontal LinearLayout inside a ScrollView and
 * has the client activity fill it with client views. Everything runs on the UI thread through
 * runOnUiThread. The first draw uses the sizes measured right after setContentView, which may be 0
 * before any layout pass. A global-layout listener then redraws once the real size is known, but
 * only if it differs from the client activity's stored displayWidth and displayHeight.
 */
package app.core;

import android.app.Activity;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import info.soltaro.advancedAudioStream.HandleClientsActivity;

import java.util.Map;

public class DisplayMultipleDevicesThread extends Thread {
    public final HandleClientsActivity clientActivity;
    public final Activity displayActivity;
    /**
     * Raw map of client configs keyed by ip, passed on to displayClients unchanged.
     */
    public final Map clientMap;

    /**
     * DisplayMultipleDevicesThread.
     *
     * @param clientActivity The client activity.
     * @param activity The activity.
     * @param clientMap The client configs by ip.
     */
    public DisplayMultipleDevicesThread(
            HandleClientsActivity clientActivity, Activity activity, Map clientMap) {
        super();
        this.clientActivity = clientActivity;
        this.displayActivity = activity;
        this.clientMap = clientMap;
    }

    /**
     * Builds the client views on the UI thread.
     */
    @Override
    public void run() {
        clientActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                Log.d(clientActivity.logTag, " DisplayMultipleDevices");
                ScrollView scrollView = new ScrollView(displayActivity);
                final LinearLayout linearLayout = new LinearLayout(displayActivity);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setScrollContainer(false);
                scrollView.addView(linearLayout);
                displayActivity.setContentView(scrollView);
                // Read before a layout pass, so these are the measured values at this moment, not
                // final sizes.
                final int height = scrollView.getMeasuredHeight();
                final int width = scrollView.getMeasuredWidth();

                clientActivity.displayClients(width, height, clientMap, linearLayout);

                ViewTreeObserver vto = scrollView.getViewTreeObserver();
                // cameraPending is set here, before the layout listener below is registered.
                clientActivity.cameraPending = true;
                vto.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Log.d(clientActivity.logTag, "update client view");
                                // The listener asks the decor view's tree observer to remove it
                                // before doing anything else.
                                displayActivity.getWindow().getDecorView()
                                        .getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                                int width = scrollView.getWidth();
                                int height = scrollView.getHeight();
                                // A redraw happens only when the laid-out size differs from the
                                // one the client activity last recorded.
                                if (width != clientActivity.displayWidth
                                        || height != clientActivity.displayHeight) {
                                    Log.d(clientActivity.logTag, "redraw");
                                    clientActivity.displayClients(width, height, clientMap, linearLayout);
                                }
                            }
                        });

            }
        });
    }

}
