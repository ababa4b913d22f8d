/*
 * Checks request payloads byte by byte where the builders clamp or pad. It runs under Robolectric
 * because the builders return Android NdefMessage objects.
 */
package de.renrator.telid300interface.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

/** The request bytes where the builders clamp or pad. */
@RunWith(RobolectricTestRunner.class)
public class RequestBuildersTest {

    @Test
    public void configClampsTheIntervalAndSendsSignedLimitsInTenths() {
        Calendar now = Calendar.getInstance();
        byte[] config = SetConfigRequest_v1.getNdefMessage(now, now, 70000, -20.5f, 30f, (byte) 2, 0x0103)
                .getRecords()[0].getPayload();
        // The 70000 s interval is clamped to 0xFFFF at payload bytes 14 and 15.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF}, Arrays.copyOfRange(config, 14, 16));
        // Limits are sent as signed tenths, little-endian. -20.5 becomes -205 = 0xFF33, sent as 33
        // FF, and 30 becomes 300 = 0x012C, sent as 2C 01.
        assertArrayEquals(new byte[]{0x33, (byte) 0xFF, 0x2C, 0x01}, Arrays.copyOfRange(config, 16, 20));
        // The sensor mask 0x0103 is sent little-endian as 03 01.
        assertArrayEquals(new byte[]{0x03, 0x01}, Arrays.copyOfRange(config, 24, 26));

        config = SetConfigRequest_v1.getNdefMessage(now, now, -5, 0f, 0f, (byte) 0, 0).getRecords()[0].getPayload();
        // A negative interval is clamped to 0.
        assertArrayEquals(new byte[]{0, 0}, Arrays.copyOfRange(config, 14, 16));
    }

    @Test
    public void remarksArePaddedAndCutTo37Bytes() {
        // The payload is 40 bytes: three leading bytes, then 37 bytes of text padded with spaces.
        byte[] remarks = SetRemarksRequest.getNdefMessage("Cold chain").getRecords()[0].getPayload();
        assertEquals(40, remarks.length);
        assertEquals(String.format("%-37s", "Cold chain"), new String(remarks, 3, 37));

        String longText = "0123456789012345678901234567890123456789";
        remarks = SetRemarksRequest.getNdefMessage(longText).getRecords()[0].getPayload();
        // Text longer than 37 characters is cut to the first 37.
        assertEquals(longText.substring(0, 37), new String(remarks, 3, 37));

        remarks = SetRemarksRequest.getNdefMessage(null).getRecords()[0].getPayload();
        // Null remarks give 37 zero bytes, not spaces.
        assertArrayEquals(new byte[37], Arrays.copyOfRange(remarks, 3, 40));
    }
}
