/*
 * Drives a TELID logger through TELIDLoggerHandler and prints each callback as a line of text. The
 * handler is created in onCreate with this activity as its callback. Search is turned on in
 * onResume and off in onPause, and dispose runs in onDestroy. telidStatusRead starts the log read
 * at once, so one tap gives the found line, the status, progress lines and then the log. All text
 * goes through show, which moves the change onto the UI thread.
 */
package de.renrator.telid300interface.example;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.widget.TextView;

import de.renrator.telid300interface.TELIDDataProtocol;
import de.renrator.telid300interface.TELIDInformation;
import de.renrator.telid300interface.TELIDLoggerCallback;
import de.renrator.telid300interface.TELIDLoggerHandler;
import de.renrator.telid300interface.TELIDStateInformation;
import de.renrator.telid300interface.helper.Utils;

/**
 * Example app: finds a TELID logger, reads its status and then its log, and shows what it is told.
 */
public class ExampleActivity extends Activity implements TELIDLoggerCallback {
    /**
     * NfcAdapter.getDefaultAdapter returns null on a device without NFC, and the value is passed
     * to the handler as it is.
     */
    private NfcAdapter nfcAdapter;
    private TELIDLoggerHandler telidHandler;
    /**
     * Package-private because ExampleRun reads this text after its run.
     */
    TextView output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        output = new TextView(this);
        setContentView(output);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // The activity is the handler's only callback, so every event from the library lands in
        // the methods below.
        telidHandler = new TELIDLoggerHandler(this);
        // A logger that started this app is found without a new tap
        telidHandler.checkStartupIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A false result is shown as NFC being off. The check runs again each time the activity
        // comes to the front.
        if (!telidHandler.enableTelidSearch(nfcAdapter, this)) {
            show("NFC is off");
        }
    }

    @Override
    protected void onPause() {
        // Search is off on every pause, matching the enable in onResume, so it runs only while the
        // activity is resumed.
        telidHandler.disableTelidSearch(nfcAdapter, this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // TELIDLoggerHandlerTest checks that dispose leaves reader mode off and ends the library's
        // threads.
        telidHandler.dispose(nfcAdapter, this);
        super.onDestroy();
    }

    @Override
    public void telidFound(TELIDInformation _telid) {
        show("Found TELID " + _telid.getTelidTypeString() + ", serial " + _telid.getTelidSerialNumber());
    }

    @Override
    public void telidStatusRead(TELIDInformation _telid, TELIDStateInformation _telidStatus) {
        // Utils.getDateTimeString gives text such as "2026-03-05 07:08:09", as HelpersTest checks.
        show("Firmware " + _telid.getFirmwareVersion() + ", remarks \"" + _telidStatus.getRemarks() + "\""
                + "\nStarted " + Utils.getDateTimeString(_telidStatus.getProgrammedStartTime())
                + ", every " + _telidStatus.getIntervalInSeconds() + " s, logging: " + _telidStatus.getStatus_isLogging()
                + "\n" + _telidStatus.getNumberLoggedMeasurements() + " of " + _telidStatus.getMaxNumberMeasurements()
                + " measurements, battery " + _telidStatus.getBatteryState());
        // The status reader still holds the tag here. TELIDLoggerHandlerTest shows that an
        // exchange started at this point waits and runs only after this method returns.
        telidHandler.startReadProtocol(_telid, _telidStatus);
    }

    @Override
    public void telidReadingMeasurements(int _total, int _actual) {
        // Progress arrives in chunks rather than one value at a time. For a log of 10
        // measurements, the handler test sees 8 of 10 first and 10 of 10 last.
        show("Read " + _actual + " of " + _total);
    }

    @Override
    public void telidReadCompleted(TELIDInformation _telid, TELIDDataProtocol[] _telidDataProtocol) {
        StringBuilder text = new StringBuilder("Log of " + _telid.getTelidSerialNumber() + ":");
        // Writes one line per measurement: the timestamp, then each value with its unit. A unit
        // can be empty, as for the type-10 value in GetMeasurementsResponseTest.
        for (TELIDDataProtocol measurement : _telidDataProtocol) {
            text.append('\n').append(measurement.getTimestampString());
            for (TELIDDataProtocol.SensorValue value : measurement.getSensorValues()) {
                text.append("  ").append(value.getValue()).append(' ').append(value.getUnit());
            }
        }
        show(text.toString());
    }

    @Override
    public void teildProgrammed(TELIDInformation _telid) {
        show("Programmed " + _telid.getTelidSerialNumber());
    }

    @Override
    public void telidLost() {
        // Also reported when a wrong password ends the exchange, as aWrongPasswordEndsInLoss
        // shows.
        show("TELID lost");
    }

    /** The callbacks come on background threads; the view is changed on the UI thread. */
    private void show(final String _line) {
        // Appends rather than replaces, so the view keeps the whole history, and ExampleRun polls
        // it for its markers.
        runOnUiThread(() -> output.append(_line + "\n"));
    }
}
