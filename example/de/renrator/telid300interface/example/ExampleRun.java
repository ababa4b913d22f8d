/*
 * Runs ExampleActivity end to end under Robolectric. It turns on a shadow NFC adapter, starts the
 * activity and taps a model-M TelidLoggerStandIn that holds six values. It waits for the log text
 * and then the loss text, and prints what the activity showed. There are no assertions, and a
 * timeout in waitFor does not fail the run.
 */
package de.renrator.telid300interface.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import standin.TelidLoggerStandIn;

/**
 * Runs the example app under Robolectric: turns NFC on, starts the app, taps a stand-in logger
 * that holds a few measurements, takes it away again and prints what the app was told.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws InterruptedException {
        // Both the NFC system feature and the shadow hardware flag are set before
        // getDefaultAdapter, so the call yields an adapter rather than null.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(true);

        TelidLoggerStandIn logger = new TelidLoggerStandIn('M', "01.45", "0001234");
        logger.remarks = "Example shipment";
        logger.log(455, 215, 470, 218, 482, 221);

        // setup() runs create, start and resume, so search is already on when the tag is
        // dispatched.
        ActivityController<ExampleActivity> app = Robolectric.buildActivity(ExampleActivity.class).setup();
        shadowOf(adapter).dispatchTagDiscovered(logger.tap());
        // The callbacks post to the main looper through runOnUiThread, so the text only grows
        // while waitFor idles that looper.
        waitFor(app.get(), "Log of");
        logger.remove();
        waitFor(app.get(), "TELID lost");
        app.pause().stop().destroy();

        System.out.println(app.get().output.getText());
    }

    /**
     * Polls up to 300 times, 50 ms apart, which is about 15 s. Each pass idles the main looper so
     * posted text changes run. It returns quietly if the text never appears.
     */
    private static void waitFor(ExampleActivity _app, String _text) throws InterruptedException {
        for (int i = 0; i < 300 && !_app.output.getText().toString().contains(_text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
