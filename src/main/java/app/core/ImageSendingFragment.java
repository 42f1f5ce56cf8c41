/*
 * Fragment with one toggle button that starts or stops image sending in the bound ServiceWorker.
 * updateButton reads whether the worker's image sender is running and wires the button to request
 * the opposite state. setSendingImages carries out that request and then calls updateButton again,
 * so icon and listener follow the new state. The ClientManager2 sits in a static field shared by
 * all instances.
 */
package app.core;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.audio.client.ClientManager2;
import app.audio.client.ScreenshotObserverManager;
import app.audio.client.ServiceWorker;

import info.soltaro.advancedAudioStream.R;
import info.soltaro.advancedAudioStream.RunningActivity;

public class ImageSendingFragment extends Fragment
{
    /**
     * Unlike the BaseFragment variant, a missing activity throws here instead of logging; a
     * NotReadyException only logs and leaves the field null for a later call.
     */
    public final void ensureClientManager() {
        if(clientManager != null){
            return;
        }
        ServiceBoundActivity activity =
                (ServiceBoundActivity) this.getActivity();
        if (activity == null) {
            throw new RuntimeException("It was not a runningActivity....We should cast to an interface to get the ClientManagerC");
        } else {
            try {
                clientManager = activity.getClientManager();
            }catch (NotReadyException e){
                Log.e("BilderSendingFragmentC", "Client maanger not yet ready");
            }
        }
    }

    public View rootView;
    /**
     * Static: once any instance has set it, ensureClientManager returns early in every instance.
     */
    public static ClientManager2 clientManager;

    public ImageSendingFragment() {
        Log.d("BilderSendingFragmentC", "DeviceShowingFragment()");
    }

    @Override
    public void onAttach(Context context) {
        Log.d("BilderSendingFragmentC", "onAttach");
        super.onAttach(context);
        this.ensureClientManager();
        this.updateButton();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears views already in the container; the inflated view is not attached here
        // (attachToRoot is false), the framework adds the returned view.
        if (container != null) {
            container.removeAllViews();
        }
        Log.d("BilderSendingFragmentC", "onCreateView");
        this.rootView = inflater.inflate(R.layout.fragment_bilde_sending, container, false);
        // At the first onAttach rootView is still null, so this is the first call that can wire
        // the button.
        this.updateButton();
        return this.rootView;
    }

    public void onDetach() {
        Log.d("BilderSendingFragmentC", "onDetach");
        super.onDetach();
    }

    public final void updateButton() {
        this.ensureClientManager();
        ServiceBoundActivity activity = (ServiceBoundActivity) this.getActivity();
        if (activity == null) {
            Log.e("BilderSendingFragmentC", "Not a running activity.... TODO");
        } else if (this.rootView == null) {
            Log.e("BilderSendingFragmentC", "m_view null");
        } else {
            ImageButton startSendingImagesButton = (ImageButton) this.rootView.findViewById(R.id.button_sendImages);

            // The bound service is cast to ServiceWorker; a null imageSender counts as not
            // sending.
            final ScreenshotObserverManager sender = ((ServiceWorker) activity.service).imageSender;

            boolean isSending = false;
            if(sender != null){
                isSending = sender.running;
            }
            if (isSending) {
                startSendingImagesButton.setImageResource(R.drawable.sending_images_on);
                startSendingImagesButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The listener swaps the icon at once, then setSendingImages calls updateButton,
                // which rereads the running flag and installs the listener for the new state.
                startSendingImagesButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startSendingImagesButton.setImageResource(R.drawable.sending_images_off);
                        startSendingImagesButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Log.i("BilderSendingFragmentC", "sending_images_off");
                        setSendingImages(ImageSendingFragment.this, false);
                    }
                });
            } else {
                startSendingImagesButton.setImageResource(R.drawable.sending_images_off);
                startSendingImagesButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                startSendingImagesButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startSendingImagesButton.setImageResource(R.drawable.sending_images_on);
                        startSendingImagesButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Log.i("BilderSendingFragmentC", "sending_images_on");
                        setSendingImages(ImageSendingFragment.this, true);
                    }
                });
            }
        }
    }

    /**
     * Called from the button listeners with the fragment passed in; with no activity attached it
     * only logs and neither starts nor stops sending.
     */
    public static void setSendingImages(ImageSendingFragment fragment, boolean newSending) {
        fragment.ensureClientManager();
        ServiceBoundActivity activity = (RunningActivity) fragment.getActivity();
        if (activity == null) {
            Log.e("BilderSendingFragmentC", "Not a running activity.... TODO");
        } else {
            if (newSending) {
                ((ServiceWorker) activity.service).startImageSending();
            } else {
                ((ServiceWorker) activity.service).stopImageSending();
            }
            // Redraws the button from the sender's running flag as it stands after the start or
            // stop call, replacing the icon the listener set.
            fragment.updateButton();
        }
    }
}
