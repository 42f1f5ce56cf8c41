/*
 * Reaches the search screen the way a user would. The service starts on a chosen Wi-Fi address,
 * MainActivity's Wi-Fi button is clicked, and the intent that click started builds
 * SearchForClients. Once the search screen is bound and shows the address, both screens are drawn
 * to PNG files, and the file paths, the shown address and the shown client count are printed.
 * Native graphics mode makes drawing produce real pixels for the screenshots.
 */
package info.soltaro.advancedAudioStream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start (README): opens the app on the Wi-Fi address -Dwifi.address and saves screenshots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String address = System.getProperty("wifi.address", "127.0.0.2");
        ServiceController<AdvancedAudioStreamService> service = AppHost.startService(address);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.main_wifiNetwork).performClick();
            // Robolectric records the started activity instead of launching it. The recorded
            // intent, with whatever extras MainActivity put in, builds the next screen.
            SearchForClients search = Robolectric.buildActivity(SearchForClients.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            TextView ip = search.findViewById(R.id.search_myCurrentIp);
            AppHost.idleUntil(() -> search.isBound && ip.getText().toString().contains(address));
            System.out.println("Screenshot: " + screenshot(main));
            System.out.println("Screenshot: " + screenshot(search));
            System.out.println("Address shown: " + ip.getText());
            System.out.println("Client count shown: "
                    + ((TextView) search.findViewById(R.id.search_textNumberOfClients)).getText());
        } finally {
            // In finally, so a timed-out wait or a failed screenshot still destroys the service.
            service.destroy();
        }
    }

    /**
     * Draws the window's decor view at its laid-out size into an ARGB bitmap and writes it as
     * lossless PNG to target/<ActivityName>.png, replacing any earlier file. It returns the
     * absolute path. The target directory must already exist, because FileOutputStream does not
     * create it.
     */
    private static String screenshot(Activity activity) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
