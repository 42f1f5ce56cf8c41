/*
 * Screen for joining other clients by typing an IP address. onCreateView inflates the layout and
 * calls start, which registers an observer on the client manager so every notification refreshes
 * the shown client count. start also wires the add button to addIpAddress and fills in this
 * device's own IP, and stop removes the observer again. addIpAddress passes the text to the
 * manager's connect only when it matches IP_PATTERN. Text changes go through helper threads that
 * post to the UI thread.
 */
package app.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import info.soltaro.advancedAudioStream.R;

import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectingFragment extends BaseFragment {
    /**
     * Matches four dot-separated numbers from 0 to 255 with one to three digits, leading zeros
     * allowed, and nothing else around them: 255 and 010 pass as parts, 256 and 2550 fail.
     */
    public final static Pattern IP_PATTERN = Pattern.compile(
            "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}"
                    + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
    /**
     * updates the displayed number of clients
     */
    public Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Runs on the thread that notifies, so it goes through showClientCount, which posts to
            // the UI thread.
            showClientCount(clientManager.countClients());
        }
    };
    public View rootView;
    public TextView numClientsView;
    public TextView myIpView;

    public ConnectingFragment() {
        super();
        ensureClientManager();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void start() {
        // start does its work only after onCreateView has inflated rootView; earlier calls just
        // log.
        if (rootView == null) {
            Log.i("ConnectingFragmentC", "Too early");
        } else {
            ensureClientManager();
            // java.util.Observable ignores adding an observer that is already registered, so
            // repeated start calls register it once.
            clientManager.addObserver(observer);

            // Hides the finish control and progress bar.
            rootView.findViewById(R.id.search_FinishConnecting).setVisibility(View.GONE);
            rootView.findViewById(R.id.ProgressBarConnecting).setVisibility(View.GONE);


            //handling button and so on.
            Button addIP = (Button) rootView.findViewById(R.id.search_addIP);

            addIP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addIpAddress();
                }
            });

            Button addPseudo = (Button) rootView.findViewById(R.id.search_addPseudoConfigButton);

            // INVISIBLE hides the button but keeps its place in the layout.
            addPseudo.setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.search_manualIpLayout).setVisibility(View.VISIBLE);

            numClientsView = ((TextView) rootView.findViewById(R.id.search_textNumberOfClients));
            myIpView = ((TextView) rootView.findViewById(R.id.search_myCurrentIp));

            showClientCount(clientManager.countClients());
            showOwnIp(clientManager.getMyself().address.ip);

            TextView enterIpView = (TextView) rootView.findViewById(R.id.search_writtenIp);
            String enteredIp = enterIpView.getText().toString();
            String ownIp = clientManager.getMyself().address.ip;

            // The typed text is replaced by the own IP unless its first seven characters match the
            // own IP's; a text shorter than seven characters, or an own IP shorter than that,
            // makes regionMatches false and so is always replaced.
            if (enteredIp == null || ownIp == null || !enteredIp.regionMatches(0, ownIp, 0, 7)) {
                showWrittenIp(clientManager.getMyself().address.ip);
            }
        }

    }

    public void addIpAddress() {
        Log.d("ConnectingFragmentC", "addIP");
        TextView enterIpView = (TextView) rootView.findViewById(R.id.search_writtenIp);
        final String enteredIp = enterIpView.getText().toString();

        Matcher matcher = IP_PATTERN.matcher(enteredIp);
        // Invalid text only shows a toast; nothing is sent to the manager.
        if (!matcher.matches()) {
            Toast.makeText(getActivity(), R.string.invalid_ip_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only with text that passed the pattern.
        if (clientManager == null) {
            Toast.makeText(getActivity(), R.string.Not_yet_ready_try_again, Toast.LENGTH_SHORT).show();
            return;
        }

        // connect receives the text exactly as entered.
        clientManager.connect(enteredIp);
    }

    public void DebugAddPseudoConfig(View v) {
        //add pseudo config

        ClientConfig c = new ClientConfig();
        Random r = new Random();
        // nextInt(255) yields 0 to 254, so each part of the random IP stays in that range.
        c.setIp("" + r.nextInt(255) + "." + r.nextInt(255) + "." + r.nextInt(255) + "." + r.nextInt(255));

        clientManager.forceUpdate(c);
    }

    /**
     * Each show method starts a thread only to post to the UI thread. The fragment must still be
     * attached when it runs, since getActivity() is dereferenced, and start must have set the
     * view fields.
     */
    public void showClientCount(final int count) {
        new Thread(){
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("ConnectingFragmentC", "Update number of Clients: " + count);
                        // Shows the label, a colon and the count, such as the label followed by ":
                        // 3" for three clients.
                        numClientsView.setText(getString(R.string.GUI_NumberOfClients) + ": " + count);
                    }
                });
            }
        }.start();

    }

    /**
     * Overwrites whatever the user has typed in the IP field.
     */
    public void showWrittenIp(final String ip) {
        new Thread(){
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) rootView.findViewById(R.id.search_writtenIp)).setText(ip);
                    }
                });
            }
        }.start();
    }

    public void showOwnIp(final String ip) {
        new Thread() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The label and the IP are joined with no separator.
                        myIpView.setText(getString(R.string.GUI_ip_of_this_device) + ip);
                    }
                });
            }
        }.start();
    }


    @Override
    public void stop() {
        // Stops client count updates until start registers again.
        clientManager.deleteObserver(observer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before start, or start only logs "Too early".
        rootView = inflater.inflate(R.layout.search_for_clients, container, false);
        start();
        return rootView;
    }
}
