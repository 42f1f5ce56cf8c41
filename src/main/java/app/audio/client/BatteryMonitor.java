package app.audio.client;

import android.content.Context;
import android.os.BatteryManager;

/**
 * Reads this device's battery charge from the system's BatteryManager.
 */
public class BatteryMonitor {
    public Context context;

    public BatteryMonitor(Context context) {
        this.context = context;
    }

    /**
     * @return the battery's charge in percent
     */
    public int getBatteryLevel() {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
