/*
 * Builds TELIDStateInformation from v2 config bytes that config() writes and ResponseHandler
 * decodes, plus one v1 case. It checks measurement counts per model, the expected stop time,
 * battery state by the drop below a reference, and the errors when there is no config.
 */
package de.renrator.telid300interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import de.renrator.telid300interface.helper.BatteryState;
import de.renrator.telid300interface.response.GetConfigResponse_v1;
import de.renrator.telid300interface.response.GetConfigResponse_v2;
import de.renrator.telid300interface.response.ResponseHandler;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TELIDStateInformationTest {
    private static final Calendar START = new GregorianCalendar(2026, Calendar.JUNE, 1, 8, 0, 0);

    @Test
    public void measurementCountsFollowTheModel() {
        // From 12 values of 600, K keeps 12 and 600, M halves them to 6 and 300, and O divides by
        // three to 4 and 200.
        assertCounts('K', 12, 600);
        assertCounts('M', 6, 300);
        assertCounts('O', 4, 200);
    }

    @Test
    public void expectedStopTimeWithAndWithoutAProgrammedOne() {
        Calendar expected = (Calendar) START.clone();
        expected.add(Calendar.SECOND, 300 * 60);
        // With no stop time, the expected stop is start plus capacity times interval. For M that
        // is 300 × 60 s = 18000 s, or 300 minutes.
        assertEquals(expected, state('M', config(0, 300, 298)).getExpectedStopTime());

        Calendar stop = new GregorianCalendar(2026, Calendar.JUNE, 2, 8, 0, 0);
        // A stop time written in seconds at offset 18 is returned as it is, instead of the
        // computed one.
        ByteBuffer config = config(0, 300, 298).putInt(18, (int) (stop.getTimeInMillis() / 1000));
        assertEquals(stop.getTimeInMillis(), state('M', config).getExpectedStopTime().getTimeInMillis());
    }

    @Test
    public void batteryStateByDropBelowTheReference() {
        // The reference is 300. A drop of 49 gives PERFECT, 50 gives OK and 70 gives EMPTY, and a
        // zero reference gives UNKNOWN whatever the reading.
        assertEquals(BatteryState.PERFECT, state('K', config(0, 300, 251)).getBatteryState());
        assertEquals(BatteryState.OK, state('K', config(0, 300, 250)).getBatteryState());
        assertEquals(BatteryState.EMPTY, state('K', config(0, 300, 230)).getBatteryState());
        assertEquals(BatteryState.UNKNOWN, state('K', config(0, 0, 231)).getBatteryState());
        byte[] v1 = new byte[38];
        v1[0] = 0x48;
        // The same leading byte decoded for firmware 01.02 gives the v1 class, whose battery state
        // is UNKNOWN here.
        TELIDStateInformation state = new TELIDStateInformation(
                (GetConfigResponse_v1) ResponseHandler.decodeResponse(v1, "01.02"), "", telid('K'));
        assertEquals(BatteryState.UNKNOWN, state.getBatteryState());
    }

    @Test
    public void noConfigIsAnError() {
        // Building with a null config succeeds, and the getters that need it throw.
        TELIDStateInformation state = new TELIDStateInformation((GetConfigResponse_v2) null, "", telid('K'));
        assertThrows(IllegalStateException.class, state::getNumberLoggedMeasurements);
        assertThrows(IllegalStateException.class, state::getExpectedStopTime);
    }

    private static void assertCounts(char _model, int _logged, int _max) {
        TELIDStateInformation state = state(_model, config(12, 300, 298));
        assertEquals(_logged, state.getNumberLoggedMeasurements());
        assertEquals(_max, state.getMaxNumberMeasurements());
    }

    /** A v2 config: started at START, every minute, 600 values at most, no stop time. */
    private static ByteBuffer config(int _count, int _batteryReference, int _battery) {
        // The buffer is 44 bytes, little-endian. It holds the start in seconds at 14, the interval
        // at 22, the capacity at 24, the count at 30, the battery at 32 and the reference at 42.
        // The stop time at 18 stays zero.
        ByteBuffer config = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        config.put(0, (byte) 0x48).putInt(14, (int) (START.getTimeInMillis() / 1000));
        config.putShort(22, (short) 60).putShort(24, (short) 600).putShort(30, (short) _count);
        return config.putShort(32, (short) _battery).putShort(42, (short) _batteryReference);
    }

    private static TELIDStateInformation state(char _model, ByteBuffer _config) {
        // Decoded as firmware 01.45, for which the result casts to the v2 class.
        return new TELIDStateInformation(
                (GetConfigResponse_v2) ResponseHandler.decodeResponse(_config.array(), "01.45"), "", telid(_model));
    }

    private static TELIDInformation telid(char _model) {
        return new TELIDInformation("UID=25SQCMICSN" + _model + "0" + "1234567");
    }
}
