/*
 * Tests picture sharing between the service and an AppHost peer. New media-store rows are sent to
 * clients until the send button is pressed again, and a press before binding still starts the
 * sender. A picture received from the peer opens ShowImageActivity full screen, where the action
 * bar hides on a timer and toggles on click, and up navigation leads back to SearchForClients.
 * Native graphics mode gives bitmaps real pixels, so sameAs compares actual colours.
 */
package info.soltaro.advancedAudioStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.core.BitmapHolder;
import app.core.ImageClientInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
    ServiceController<AdvancedAudioStreamService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * An 8 by 6 bitmap filled with one colour. Two calls with the same colour give equal pixels
     * but separate instances.
     */
    static Bitmap picture(int color) {
        Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** A new row in the host's media store (Robolectric's getBitmap gives a stand-in bitmap for it). */
    static void addToMediaStore(String name) {
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The insert adds the row, and notifyChange then reports its URI to content observers
        // registered on the media store.
        Uri uri = r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        r.notifyChange(uri, null);
    }

    @Test
    public void newPicturesGoToEveryClientUntilStopped() throws Exception {
        // Registers the fake provider under the media authority before the service starts, so
        // inserts and observers have a provider to reach.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        service = AppHost.startService("127.0.90.1");
        try (AppHost.Peer peer = new AppHost.Peer("127.0.90.2")) {
            SearchForClients search = AppHost.searchWith(peer);
            View button = search.findViewById(R.id.search_sendImageButton);
            button.performClick();
            addToMediaStore("a.png");
            // The first ImageClientInfo the peer receives must carry a bitmap and orientation 1.
            ImageClientInfo got = peer.next(ImageClientInfo.class);
            assertNotNull(got.meta.bitmap);
            assertEquals(1, got.orientation);
            assertTrue(ShadowToast.showedToast(search.getString(R.string.Toast_this_image_is_sent_to_all_clients)));

            button.performClick();
            // Clearing after the stop press means only messages that arrive after it are examined.
            peer.received.clear();
            addToMediaStore("b.png");
            // Gives 1.5 s for a picture to arrive; none may show up among the received objects.
            AppHost.idleFor(1500);
            assertFalse(peer.received.stream().anyMatch(o -> o instanceof ImageClientInfo));
        }
    }

    @Test
    public void sendPressedBeforeTheServiceIsBoundStartsOnceItIs() {
        service = AppHost.startService("127.0.162.1");
        // Only create() is run, so the click happens before the activity has finished setting up.
        // The test passes once the service's imageSender exists.
        SearchForClients search = Robolectric.buildActivity(SearchForClients.class,
                new Intent().putExtra("isNetwork", true)).create().get();
        search.findViewById(R.id.search_sendImageButton).performClick();
        AppHost.idleUntil(() -> service.get().controller.imageSender != null);
    }

    @Test
    public void aReceivedPictureIsShownFullScreen() throws Exception {
        service = AppHost.startService("127.0.91.1");
        try (AppHost.Peer peer = new AppHost.Peer("127.0.91.2")) {
            SearchForClients search = AppHost.searchWith(peer);
            ImageClientInfo image = new ImageClientInfo();
            image.meta = new BitmapHolder(picture(Color.GREEN));
            image.orientation = 0;
            // Sent to the host's address, which makes the search screen start ShowImageActivity.
            peer.send(image, "127.0.91.1");
            AppHost.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
            Intent intent = shadowOf(search).getNextStartedActivity();
            assertEquals(ShowImageActivity.class.getName(), intent.getComponent().getClassName());

            ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
            ImageView view = show.findViewById(R.id.imageView);
            AppHost.idleUntil(() -> view.getDrawable() != null);
            assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(picture(Color.GREEN)));
            // The requested orientation must equal the 0 set on the sent image.
            assertEquals(0, show.getRequestedOrientation());

            assertTrue(show.getActionBar().isShowing());
            // The action bar shows at first and hides after 500 ms idle. A click shows it again
            // and it stays through another 500 ms, and a second click hides it with no wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertFalse(show.getActionBar().isShowing());
            show.fullscreenContent.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue(show.getActionBar().isShowing());
            show.fullscreenContent.performClick();
            assertFalse(show.getActionBar().isShowing());

            // The home item must be handled, and the activity's declared parent is
            // SearchForClients.
            assertTrue(shadowOf(show).clickMenuItem(android.R.id.home));
            assertEquals(SearchForClients.class.getName(),
                    NavUtils.getParentActivityIntent(show).getComponent().getClassName());
        }
    }
}
