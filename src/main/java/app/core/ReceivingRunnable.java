package app.core;

import android.util.Log;

/**
 * Marks this client as hearer in the background.
 */
public class ReceivingRunnable implements Runnable {
    public final ChooseWorkflow _chooseWorkflow;

    public ReceivingRunnable(ChooseWorkflow chooseWorkflow) {
        _chooseWorkflow = chooseWorkflow;
    }

    /**
     * Started by startReceiving. Reads this client's config, marks it as hearer and writes it
     * back; any exception is only logged.
     */
    @Override
    public void run() {
        try {
            Log.d("ChooseWorkflow", "buttonReceivingPressed async in chooseWorkflow");
            ClientConfig myC = _chooseWorkflow.manager.getMyself();
            myC.lastChange = "buttonReceivingPressed";
            myC.setHearer(true);
            _chooseWorkflow.manager.updateMyself(myC);
        } catch (Exception e) {
            Log.e("ChooseWorkflow", "execption in StartReceiving happend" + e.getMessage());
        }
    }
}
