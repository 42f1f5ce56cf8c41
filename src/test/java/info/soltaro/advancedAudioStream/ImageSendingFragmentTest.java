/*
 * Checks the send-images toggle on the running screen. RecordFragmentTest's open and show reach
 * the fragment through the running_images button. The test then clicks button_sendImages twice,
 * comparing the worker's imageSender state and the drawable resource the shadow reports after each
 * click.
 */
package info.soltaro.advancedAudioStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.audio.client.ServiceWorker;
import app.core.ImageSendingFragment;

@RunWith(RobolectricTestRunner.class)
public class ImageSendingFragmentTest {
    ServiceController<AdvancedAudioStreamService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void itsButtonStartsAndStopsSendingAndShowsWhich() {
        service = AppHost.startService("127.0.82.1");
        ImageSendingFragment f = RecordFragmentTest.show(RecordFragmentTest.open(new Intent()),
                R.id.running_images);
        // Taken from the live service, so the assertions read the same imageSender the button
        // controls.
        ServiceWorker worker = service.get().controller;
        ImageButton button = f.rootView.findViewById(R.id.button_sendImages);
        assertEquals(R.drawable.sending_images_off, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        // After starting, both the running flag and the sender's handler thread must be live.
        // After stopping, only the flag is checked.
        assertTrue(worker.imageSender.running && worker.imageSender.handlerThread.isAlive());
        assertEquals(R.drawable.sending_images_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertFalse(worker.imageSender.running);
        assertEquals(R.drawable.sending_images_off, shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
