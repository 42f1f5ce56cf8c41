/*
 * Redraws a DeviceFragment's devices on the UI thread. The fragment's view, which must be a
 * ScrollView, is emptied and given a new horizontal row. The fragment fills that row through
 * showEmptyView when the map is empty and through displayWithSize otherwise. The thread only posts
 * this work and ends.
 */
package app.core;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Map;

/**
 * this one a thread to dispaly multiple devices
 *
 */
public class DeviceDisplayThread extends Thread {
    public final Activity activity;
    public final Map map;
    public final DeviceFragment fragment;

    public DeviceDisplayThread(DeviceFragment fragment, Activity activity, Map map) {
        super();
        this.fragment = fragment;
        this.activity = activity;
        this.map = map;
    }

    @Override
    public void run() {
        activity.runOnUiThread(() -> {
            Log.d("DeviceShowingFragment", " DisplayMultipleDevices");

            ScrollView sv = (ScrollView) fragment.getView();

            // Skips the redraw while the fragment has no view.
            if (sv == null)
                return;


            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            layout.setScrollContainer(false);
            sv.removeAllViews();

            sv.addView(layout);
            // Sizes come from the last measure pass; before the first one they are 0.
            int height = sv.getMeasuredHeight();
            int width = sv.getMeasuredWidth();


            if (map.size() == 0) {
                fragment.showEmptyView(layout, width, height);
            } else {
                fragment.displayWithSize(width, height, map, layout);
            }

        });
    }
}
