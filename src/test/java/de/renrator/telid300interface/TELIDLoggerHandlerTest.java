/*
 * Runs every job through TELIDLoggerHandler as an app would, by dispatching TelidLoggerStandIn
 * tags on a shadow NFC adapter. Each tap installs a new App callback, and the test waits on the
 * latches it counts down. setUp turns on the adapter and search, and tearDown disposes the handler
 * and removes every logger made through logger(). Reads and programming are started from
 * App.onStatus, inside telidStatusRead. There the double-start test checks that exchanges wait
 * until the status reader lets go of the tag.
 */
package de.renrator.telid300interface;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;

import de.renrator.telid300interface.configuration.TELIDParameters;
import de.renrator.telid300interface.helper.BatteryState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BiConsumer;

import standin.TelidLoggerStandIn;

/** The jobs, run as an app runs them: through TELIDLoggerHandler, against the logger stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TELIDLoggerHandlerTest {
    /**
     * Bounds every latch wait and thread join, so a missing event fails the test instead of
     * hanging it.
     */
    private static final int TIMEOUT_SECONDS = 20;

    /**
     * Holds every logger made through logger(), so tearDown can take each one away even when a
     * test fails early.
     */
    private final List<TelidLoggerStandIn> loggers = new ArrayList<>();
    private NfcAdapter adapter;
    private Activity activity;
    private TELIDLoggerHandler handler;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This first App only fills the callback slot. Each tap replaces it with setTelidCallback.
        handler = new TELIDLoggerHandler(new App());
        assertTrue(handler.enableTelidSearch(adapter, activity));
    }

    @After
    public void tearDown() {
        // The handler is disposed first, then every logger still in the field is removed.
        handler.dispose(adapter, activity);
        for (TelidLoggerStandIn logger : loggers) {
            logger.remove();
        }
    }

    @Test
    public void readerModeFindsATelidLoggerAndNoOtherTag() {
        // A count read straight after the dispatch shows telidFound runs before
        // dispatchTagDiscovered returns. Model code X never reaches it, while K does.
        App app = tap(logger('X', "01.45", "0004711"));
        assertEquals(1, app.found.getCount());

        app = tap(logger('K', "01.45", "0004711"));
        assertEquals(0, app.found.getCount());
        assertEquals('K', app.telid.getTelidProductCode());
        assertEquals("312", app.telid.getTelidTypeString());
        assertEquals("0004711", app.telid.getTelidSerialNumber());
    }

    @Test
    public void startIntentOfATelidFindsIt() throws InterruptedException {
        App app = new App();
        handler.setTelidCallback(app);
        Tag tag = logger('N', "01.45", "0000815").tap();
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{Ndef.get(tag).getCachedNdefMessage()});

        // An intent with another action, or null, returns false and reports nothing. Only the
        // NDEF-discovered intent with tag and message is taken, and a status read follows as with
        // a tap.
        assertFalse(handler.checkStartupIntent(new Intent(intent).setAction(Intent.ACTION_MAIN)));
        assertFalse(handler.checkStartupIntent(null));
        assertEquals(1, app.found.getCount());
        assertTrue(handler.checkStartupIntent(intent));
        assertEquals("0000815", app.telid.getTelidSerialNumber());
        await(app.status);
    }

    @Test
    public void statusOfAV1AndAV2Logger() throws InterruptedException {
        // Firmware 01.02 gives the v1 config, whose battery state comes out UNKNOWN, as
        // TELIDStateInformationTest also shows.
        TelidLoggerStandIn v1 = logger('K', "01.02", "0000001");
        v1.remarks = "Fridge 4";
        v1.interval = 300;
        v1.log(40, 41, 42, 43, 44);
        assertStatus(v1, 5, 4000, BatteryState.UNKNOWN);

        // Model O counts three values per measurement. Six raw values make 2 measurements and a
        // capacity of 3000 makes 1000, the same division by 3 that TELIDStateInformationTest
        // checks.
        TelidLoggerStandIn v2 = logger('O', "01.45", "0000002");
        v2.remarks = "Truck 7";
        v2.maxValues = 3000;
        v2.logging = false;
        v2.log(215, 455, 10130, 216, 460, 10128);
        assertStatus(v2, 2, 1000, BatteryState.PERFECT);
    }

    @Test
    public void removalIsReportedAndThenReadingIsRefused() throws InterruptedException {
        TelidLoggerStandIn logger = logger('M', "01.45", "0000003");
        App app = tap(logger);
        await(app.status);
        logger.remove();
        await(app.lost);
        // Joining the thread that reported the loss makes sure the handler has finished with it
        // before the refusals are checked.
        app.lostOn.join(TIMEOUT_SECONDS * 1000);

        // Once the logger is lost, both kinds of exchange return false instead of starting.
        assertFalse(handler.startReadProtocol(app.telid, app.state));
        assertFalse(handler.startProgram(app.telid, app.state, TELIDProgramParameters.getStopParametersInstance()));
    }

    @Test
    public void disposeEndsReaderModeAndEveryThread() throws InterruptedException {
        TelidLoggerStandIn logger = logger('K', "01.45", "0000004");
        App app = tap(logger);
        await(app.status);
        // Joining the status thread means only threads the handler still owns are left for dispose
        // to end.
        app.statusOn.join(TIMEOUT_SECONDS * 1000);

        handler.dispose(adapter, activity);
        assertFalse(shadowOf(adapter).isInReaderMode());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are picked by class name, so only Thread subclasses from the library package
            // are waited on.
            if (thread.getClass().getName().startsWith("de.renrator.telid300interface.")) {
                thread.join(TIMEOUT_SECONDS * 1000);
                assertFalse(thread.isAlive());
            }
        }
        // dispose ends the threads without calling telidLost.
        assertEquals(1, app.lost.getCount());
    }

    @Test
    public void readOutOfALoggerThatAsksForThePassword() throws InterruptedException {
        // Firmware 01.45 supports the password step, as LoggerFirmwareSupportTest shows. Each of
        // the ten measurements has three temperatures in tenths, such as -200 + i.
        TelidLoggerStandIn logger = logger('L', "01.45", "0000005");
        logger.interval = 600;
        for (int i = 0; i < 10; i++) {
            logger.log(-200 + i, 30 + i, 250 + i);
        }
        App app = tap(logger, handler::startReadProtocol);
        // A second start while the first read is pending or running is refused.
        assertFalse(handler.startReadProtocol(app.telid, app.state));
        await(app.read);

        // Progress comes as {total, read so far}, with a first chunk of 8 of the 10 measurements.
        assertArrayEquals(new int[]{10, 8}, app.progress.get(0));
        assertArrayEquals(new int[]{10, 10}, app.progress.get(app.progress.size() - 1));
        assertEquals(10, app.log.length);
        for (int i = 0; i < 10; i++) {
            // startTime is in seconds, so for measurement i=3 the expected time is (startTime +
            // 1800) * 1000 ms.
            assertEquals((logger.startTime + 600L * i) * 1000, app.log[i].getTimestamp().getTimeInMillis());
            TELIDDataProtocol.SensorValue[] values = app.log[i].getSensorValues();
            assertEquals(3, values.length);
            // Raw -200 + i in tenths gives -20.0 plus i/10, for example -19.7 for i=3.
            assertEquals(-20.0f + i / 10f, values[0].getValue(), 0.001f);
            assertEquals(3.0f + i / 10f, values[1].getValue(), 0.001f);
            assertEquals(25.0f + i / 10f, values[2].getValue(), 0.001f);
            assertEquals("°C", values[2].getUnit());
        }
    }

    @Test
    public void aWrongPasswordEndsInLoss() throws InterruptedException {
        // AccessPassword is a static field shared by all tests. It is swapped here and restored in
        // finally so later tests use the right one.
        byte[] password = TELIDParameters.AccessPassword;
        TELIDParameters.AccessPassword = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};
        try {
            TelidLoggerStandIn logger = logger('K', "01.45", "0000006");
            logger.log(200);
            App app = tap(logger, handler::startReadProtocol);
            await(app.lost);
            // The read never completes, and the exchange ends in telidLost instead.
            assertEquals(1, app.read.getCount());
        } finally {
            TELIDParameters.AccessPassword = password;
        }
    }

    @Test
    public void programmingSendsRemarksAndConfiguration() throws InterruptedException {
        TelidLoggerStandIn logger = logger('M', "01.45", "0000007");
        logger.log(455, 215);
        // Start is one hour ahead and stop two days after it. The logger keeps whole seconds, so
        // both are compared as millis / 1000.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR, 1);
        Calendar stop = (Calendar) start.clone();
        stop.add(Calendar.DAY_OF_MONTH, 2);
        App app = tap(logger, (_telid, _state) -> handler.startProgram(_telid, _state,
                new TELIDProgramParameters(start, stop, 120, -20, 30, 3.0, 0x0003, "Cold chain")));
        await(app.programmed);

        assertEquals("Cold chain", logger.remarks);
        assertEquals(start.getTimeInMillis() / 1000, logger.startTime);
        assertEquals(stop.getTimeInMillis() / 1000, logger.stopTime);
        assertEquals(120, logger.interval);
        assertEquals(-20f, logger.limitMin, 0f);
        assertEquals(30f, logger.limitMax, 0f);
        assertEquals(3, logger.shockThreshold);
        assertEquals(0x0003, logger.sensors);
        // Programming leaves the logger with no stored values.
        assertTrue(logger.values.isEmpty());
        // Null parameters are refused at once, with an exception on the calling thread.
        assertThrows(IllegalArgumentException.class, () -> handler.startProgram(app.telid, app.state, null));
    }

    @Test
    public void stopEndsTheLog() throws InterruptedException {
        TelidLoggerStandIn logger = logger('K', "01.02", "0000008");
        App app = tap(logger, (_telid, _state) ->
                handler.startProgram(_telid, _state, TELIDProgramParameters.getStopParametersInstance()));
        await(app.programmed);
        assertFalse(logger.logging);
    }

    @Test
    public void anExchangeStartedTwiceRunsOnceAfterTheStatusReaderLetsGo() throws InterruptedException {
        TelidLoggerStandIn plain = logger('K', "01.02", "0000009");
        plain.log(200, 201, 202);
        // Covers three exchanges: a read from a v1 logger, a read from a logger that asks for the
        // password, and programming a stop.
        App app = startTwiceWhileStatusHoldsTheTag(plain, handler::startReadProtocol);
        await(app.read);
        assertEquals(3, app.log.length);

        TelidLoggerStandIn withPassword = logger('L', "01.45", "0000010");
        withPassword.log(200, 300, 250, 201, 301, 251);
        app = startTwiceWhileStatusHoldsTheTag(withPassword, handler::startReadProtocol);
        await(app.read);
        // Six values from a three-sensor L logger give 2 measurements. A lost count still at 1
        // shows the password step did not end in loss.
        assertEquals(2, app.log.length);
        assertEquals(1, app.lost.getCount());

        TelidLoggerStandIn stopped = logger('K', "01.02", "0000011");
        app = startTwiceWhileStatusHoldsTheTag(stopped, (_telid, _state) ->
                handler.startProgram(_telid, _state, TELIDProgramParameters.getStopParametersInstance()));
        await(app.programmed);
        assertFalse(stopped.logging);
    }

    /** Taps the logger and checks the status it reports against the logger's state. */
    private void assertStatus(TelidLoggerStandIn _logger, int _logged, int _max, BatteryState _battery)
            throws InterruptedException {
        App app = tap(_logger);
        await(app.status);
        assertEquals(_logger.firmware, app.telid.getFirmwareVersion());
        assertEquals(_logger.remarks, app.state.getRemarks());
        // The logger keeps its start in seconds, and the status reports milliseconds.
        assertEquals(_logger.startTime * 1000, app.state.getProgrammedStartTime().getTimeInMillis());
        assertEquals(_logger.interval, app.state.getIntervalInSeconds());
        assertEquals(_logged, app.state.getNumberLoggedMeasurements());
        assertEquals(_max, app.state.getMaxNumberMeasurements());
        assertEquals(_logger.logging, app.state.getStatus_isLogging());
        assertEquals(_battery, app.state.getBatteryState());
    }

    /**
     * Taps the logger and starts the same exchange twice inside telidStatusRead, where the status
     * reader still holds the tag: for a second after that, nothing may reach the tag or the app.
     */
    private App startTwiceWhileStatusHoldsTheTag(TelidLoggerStandIn _logger,
            BiConsumer<TELIDInformation, TELIDStateInformation> _start) throws InterruptedException {
        // A one-element array lets the lambda store a result that the test reads after
        // await(app.status).
        App app = new App();
        boolean[] untouched = new boolean[1];
        app.onStatus = (_telid, _state) -> {
            _start.accept(_telid, _state);
            _start.accept(_telid, _state);
            // Parks one second inside telidStatusRead, while the status reader still holds the
            // tag. Afterwards, no progress, no loss and a logger still logging show that neither
            // start ran yet.
            LockSupport.parkNanos(SECONDS.toNanos(1));
            untouched[0] = app.progress.isEmpty() && app.lost.getCount() == 1 && _logger.logging;
        };
        tap(_logger, app);
        await(app.status);
        assertTrue(untouched[0]);
        return app;
    }

    private TelidLoggerStandIn logger(char _model, String _firmware, String _serial) {
        TelidLoggerStandIn logger = new TelidLoggerStandIn(_model, _firmware, _serial);
        loggers.add(logger);
        return logger;
    }

    private App tap(TelidLoggerStandIn _logger) {
        return tap(_logger, (_telid, _state) -> { });
    }

    /** Taps the logger, with a new app callback set for it that runs onStatus inside telidStatusRead. */
    private App tap(TelidLoggerStandIn _logger, BiConsumer<TELIDInformation, TELIDStateInformation> _onStatus) {
        App app = new App();
        app.onStatus = _onStatus;
        return tap(_logger, app);
    }

    /**
     * The callback is set before the dispatch, so every event from this tap reaches the new App.
     */
    private App tap(TelidLoggerStandIn _logger, App _app) {
        handler.setTelidCallback(_app);
        shadowOf(adapter).dispatchTagDiscovered(_logger.tap());
        return _app;
    }

    private static void await(CountDownLatch _latch) throws InterruptedException {
        // Fails the test if the latch is not counted down within TIMEOUT_SECONDS.
        assertTrue(_latch.await(TIMEOUT_SECONDS, SECONDS));
    }

    /** Records what the library tells the app; onStatus runs inside telidStatusRead. */
    private static class App implements TELIDLoggerCallback {
        /**
         * Each latch starts at 1, so it records only the first event. A count still at 1 means the
         * event never came.
         */
        final CountDownLatch found = new CountDownLatch(1);
        final CountDownLatch status = new CountDownLatch(1);
        final CountDownLatch read = new CountDownLatch(1);
        final CountDownLatch programmed = new CountDownLatch(1);
        final CountDownLatch lost = new CountDownLatch(1);
        /**
         * A copy-on-write list because the library thread adds entries while the test thread reads
         * them.
         */
        final List<int[]> progress = new CopyOnWriteArrayList<>();
        BiConsumer<TELIDInformation, TELIDStateInformation> onStatus = (_telid, _state) -> { };
        /**
         * Volatile because callbacks write these on library threads and the test thread reads
         * them.
         */
        volatile TELIDInformation telid;
        volatile TELIDStateInformation state;
        volatile TELIDDataProtocol[] log;
        /**
         * The threads that delivered status and loss are kept so tests can join them.
         */
        volatile Thread statusOn;
        volatile Thread lostOn;

        @Override
        public void telidFound(TELIDInformation _telid) {
            telid = _telid;
            found.countDown();
        }

        @Override
        public void telidStatusRead(TELIDInformation _telid, TELIDStateInformation _telidStatus) {
            state = _telidStatus;
            statusOn = Thread.currentThread();
            onStatus.accept(_telid, _telidStatus);
            // The latch drops only after onStatus returns, so await(app.status) also waits for the
            // hook.
            status.countDown();
        }

        @Override
        public void telidReadingMeasurements(int _total, int _actual) {
            progress.add(new int[]{_total, _actual});
        }

        @Override
        public void telidReadCompleted(TELIDInformation _telid, TELIDDataProtocol[] _telidDataProtocol) {
            log = _telidDataProtocol;
            read.countDown();
        }

        @Override
        public void teildProgrammed(TELIDInformation _telid) {
            programmed.countDown();
        }

        @Override
        public void telidLost() {
            lostOn = Thread.currentThread();
            lost.countDown();
        }
    }
}
