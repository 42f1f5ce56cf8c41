/*
 * Full-screen viewer for the image the client manager currently holds. onConnected loads that
 * image and registers imageObserver, and each later image message reloads it from a background
 * thread. ImageLoadThread and ImageLoadRunnable move the view and orientation changes onto the UI
 * thread, and onPause unregisters the observer. Bar hiding is timed through one Handler: hideBars
 * hides the action bar and posts the system UI removal 300 ms later. A tap while hidden restores
 * the layout flags and posts the action bar 300 ms later, and each path cancels the other's
 * pending runnable.
 */
package info.soltaro.advancedAudioStream;

import android.support.v4.app.NavUtils;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.audio.client.Communicator;
import app.audio.client.MessageType;
import app.core.ServiceBoundActivity;
import app.core.ImageClientInfo;
import app.core.NotReadyException;

import java.util.Observable;
import java.util.Observer;

/**
 * A full-screen activity that shows and hides the system UI (i.e.
 * status bar and navigation/system bar) with user interaction.
 *
 */
public class ShowImageActivity extends ServiceBoundActivity {
    /**
     * Whether the action bar and system UI are currently shown.
     */
    public boolean                             uiVisible;

    /**
     * The view that should be hidden and shown
     */
    public View                                fullscreenContent;

    /**
     * Shared by all delayed UI steps, so pending steps can be cancelled with removeCallbacks.
     */
    public final Handler                       handler               = new Handler();

    /**
     * Second step of hiding, run 300 ms after hideBars. The sticky immersive flag lets a swipe
     * reveal the bars for a moment without clearing the hidden state.
     */
    public final Runnable                      hideSystemUiRunnable  = new Runnable() {
                                                                          @SuppressLint("InlinedApi")
                                                                          @Override
                                                                          public void run() {
                                                                              // Delayed removal of status and navigation bar

                                                                              // Note that some of these
                                                                              // constants are
                                                                              // new as of API 16 (Jelly
                                                                              // Bean)
                                                                              // and API 19
                                                                              // (KitKat). It is safe
                                                                              // to use them, as they
                                                                              // are inlined at
                                                                              // compile-time and do
                                                                              // nothing on earlier
                                                                              // devices.
                                                                              fullscreenContent
                                                                                      .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                                                                                              | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                                                              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                                                              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                                                              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                                                              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                                                                          }
                                                                      };

    /**
     * Second step of showing, posted 300 ms after a tap that restores the layout flags.
     */
    public final Runnable                      showActionBarRunnable = new Runnable() {

        @Override
        public void run() {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }

    };

    /**
     * Wraps hideBars so it can be posted to and cancelled on the handler.
     */
    public final Runnable                      hideBarsRunnable      = new Runnable() {

                                                                         @Override
                                                                         public void run() {
                                                                             ShowImageActivity.this
                                                                                     .hideBars();
                                                                         }

                                                                     };
    /**
     * Created in the constructor, registered in onConnected and removed in onPause.
     */
    public Observer                            imageObserver;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The parent comes from manifest metadata; a missing parent is thrown as a setup error
            // rather than ignored.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent == null) {
                throw new IllegalArgumentException(
                        "Activity "
                                + ShowImageActivity.class.getSimpleName()
                                + " does not have a parent activity name specified."
                                + " (Did you forget to add the android.support.PARENT_ACTIVITY <meta-data> "
                                + " element in your manifest?)");
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() shortly after the activity has been
        // created, to briefly hint to the user that UI controls
        // are available.
        handler.removeCallbacks(hideBarsRunnable);
        // Any earlier pending hide is removed first, so a single hide runs 100 ms after creation.
        handler.postDelayed(hideBarsRunnable, 100);
    }

    /**
     * Restarts the hide timer. With 3000, the bars hide three seconds after the last call, because
     * each call cancels the one before.
     */
    public static void scheduleHide(ShowImageActivity act, int delayMillis) {
        act.handler.removeCallbacks(act.hideBarsRunnable);
        act.handler.postDelayed(act.hideBarsRunnable, delayMillis);
    }

    /**
     * Hides in two steps: the action bar now, the status and navigation bars 300 ms later.
     */
    public final void hideBars() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        uiVisible = false;

        // Schedule a runnable to remove the status and navigation bar after a
        // delay
        handler.removeCallbacks(showActionBarRunnable);
        // A pending action bar show is cancelled, so a quick show followed by a hide does not
        // leave the bar visible.
        handler.postDelayed(hideSystemUiRunnable, 300);
    }

    /*
    =========================================================================
    Start: callbacks
    =========================================================================
    */
    @Override
    public void onConnected() {
        // The image the manager already holds is shown at once; later image messages reload it
        // through imageObserver.
        loadCurrentImage();
        try {
            getClientManager().addObserver(imageObserver);
            Log.d("ShowImage", "connect observer");
        } catch (NotReadyException e) {
            Log.e("ShowImage", "onServiceReady getClientManagerFromService not ready");
        }
    }

    /**
     * Loss of the service connection leaves the current image and the observer as they are.
     */
    @Override
    public void onConnectionLost() {
    }
    /*
    =========================================================================
    Stop: callbacks
    =========================================================================
    */

    public final void loadCurrentImage() {
        // currentImage is read from the client manager at call time; the thread then only posts
        // the display work to the UI thread.
        try {
            ImageClientInfo image = getClientManager().currentImage;
            new ImageLoadThread(this, image).start();
        } catch (NotReadyException e) {
            Log.e("ShowImage", "onServiceReady getClientManagerFromService not ready");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_show_image);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Bars start visible, so the first tap takes the hideBars branch.
        uiVisible = true;

        // Set up the user interaction to manually show or hide the system UI.
        fullscreenContent = findViewById(R.id.fullscreen_content);
        fullscreenContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uiVisible) {
                    hideBars();
                } else {
                    // Replacing the flags with layout-only ones drops the fullscreen and
                    // hide-navigation flags, which brings the bars back while the content keeps
                    // its full-screen layout.
                    fullscreenContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

                    uiVisible = true;

                    // Schedule a runnable to display UI elements after a delay
                    handler.removeCallbacks(hideSystemUiRunnable);
                    // A pending system UI hide is cancelled first, so it cannot undo this show.
                    handler.postDelayed(showActionBarRunnable, 300);
                }
            }
        });

        // Keep screen on for presentation mode
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        // Unregistering needs the client manager; before the service is ready getClientManager
        // throws, and the observer could not have been added through onConnected either.
        super.onPause();

        try {
            getClientManager().deleteObserver(imageObserver);
            Log.d("ShowImage", "disconnect observer");
        } catch (NotReadyException e) {
            // client manager not available, nothing to remove
        }
    }

    /**
     * imageObserver is built here, before onCreate, so it exists whenever onConnected registers
     * it.
     */
    public ShowImageActivity() {
        // Touch listener delaying the hiding of the system UI; it is created but not attached
        new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.performClick();
                scheduleHide(ShowImageActivity.this, 3000);
                return false;
            }
        };

        imageObserver = new Observer() {

            @Override
            public void update(Observable observable, final Object data) {
                Log.d("ShowImage", "update from clientManager");

                // Handling runs on a new thread, so the notifying thread returns at once;
                // loadCurrentImage then posts the display work to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null) {
                            Log.i("ShowImage", "update was not a new client");
                            return;
                        }

                        Communicator comm = (Communicator) data;
                        if (comm == null) {
                            Log.i("ShowImage", "update was not a new client");
                            return;
                        }

                        // Only image messages trigger a reload; every other message type is
                        // ignored.
                        if (comm.getMessageType() == MessageType.ImageC) {
                            // its images!
                            Log.i("ShowImage", "Got a new image");
                            ShowImageActivity.this.loadCurrentImage();
                        }
                    }
                }).start();
            }

        };
    }
}
