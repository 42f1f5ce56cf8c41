/*
 * Robolectric tests for the configuration screen that reach its controls by child index. open()
 * builds the activity and finds the form layout two levels above imageView. Each test then clicks
 * children of that layout: child 1 asks for the camera and shows its picture, and child 2 appends
 * a label and a field. Because the tests use positions and casts, any change to the view tree's
 * nesting or order breaks them.
 */
package info.soltaro.advancedAudioStream.GUI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import info.soltaro.advancedAudioStream.AppHost;
import info.soltaro.advancedAudioStream.R;

@RunWith(RobolectricTestRunner.class)
public class ConfigViewTest {
    ConfigView screen;
    LinearLayout layout;

    @Before
    public void open() {
        screen = Robolectric.buildActivity(ConfigView.class).setup().get();
        // The grandparent of imageView must be a ScrollView whose first child is the LinearLayout,
        // or these casts throw.
        layout = (LinearLayout) ((ScrollView) screen.imageView.getParent().getParent()).getChildAt(0);
    }

    @Test
    public void withoutCameraPermissionThePictureButtonAsksForIt() {
        // AppHost.installCamera is not called here, so the click has to fall back to a CAMERA
        // permission request with code 7 and the permission toast.
        layout.getChildAt(1).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertEquals(screen.getString(R.string.You_need_to_give_the_App_the_permission_to_use_camera),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withItTheCamerasPictureIsShown() {
        AppHost.installCamera();
        layout.getChildAt(1).performClick();
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // assertSame requires the ImageView's drawable to wrap this exact bitmap instance, not
        // only one with equal pixels.
        AppHost.answerCamera(screen, picture);
        assertSame(picture, ((BitmapDrawable) screen.imageView.getDrawable()).getBitmap());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theAddButtonAppendsATextAndAFieldEachTime() {
        layout.getChildAt(2).performClick();
        layout.getChildAt(2).performClick();
        // Each click adds two views, so seven children after two clicks means three before: 3 + 2
        // * 2 = 7.
        assertEquals(7, layout.getChildCount());
        // i takes the values 3 and 5, checking the pairs (3,4) and (5,6). The assertFalse is
        // needed because EditText is itself a TextView.
        for (int i = 3; i < 7; i += 2) {
            assertFalse(layout.getChildAt(i) instanceof EditText);
            assertTrue(layout.getChildAt(i) instanceof TextView);
            assertTrue(layout.getChildAt(i + 1) instanceof EditText);
        }
    }
}
