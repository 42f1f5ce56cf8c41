/*
 * Base for fragments that need the shared ClientManager2. It looks the manager up from the host
 * activity, then calls the subclass's start when the fragment is attached and again once its view
 * exists, and calls stop on detach. The manager is static, so the first successful lookup serves
 * every fragment and later lookups return at once.
 */
package app.core;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.audio.client.ClientManager2;

import info.soltaro.advancedAudioStream.RunningActivity;

public abstract class BaseFragment extends Fragment {
    public interface ClientHost {

    }

    /**
     * Static, so it is shared by all fragments. RunningActivity sets it on every bind.
     */
    public static ClientManager2 clientManager;

    public BaseFragment() {
        // Before attachment getActivity returns null, so this call only logs; onAttach tries
        // again.
        ensureClientManager();
    }

    public void ensureClientManager() {
        if(clientManager != null){
            return;
        }
        ServiceBoundActivity activity =
                (RunningActivity) this.getActivity();
        if (activity == null) {
            Log.e("BasicFragment", "We should cast to an interface to get the ClientManagerC");
            return;
        } else {
            try {
                clientManager = activity.getClientManager();
                return;
            }catch (NotReadyException e){
                Log.e("BasicFragment", "Client maanger not yet ready");
            }
        }
    }
    public abstract void start();
    public abstract void stop();

    @Override
    public void onAttach(Context context) {
        Log.d("BasicFragment", "onAttach");
        // Runs before super.onAttach and start, so start already sees the manager if the activity
        // can supply it.
        ensureClientManager();
        super.onAttach(context);
        this.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDetach() {
        Log.d("BasicFragment", "onDetach");
        super.onDetach();
        this.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs start again once the view exists.
        this.start();
    }

}
