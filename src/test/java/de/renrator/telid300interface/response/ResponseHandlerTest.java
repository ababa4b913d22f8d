/*
 * Checks that ResponseHandler.decodeResponse picks its response type from a payload's first byte
 * and, for config payloads, from the firmware version string, and that it formats the version
 * answer and rejects short or null payloads.
 */
package de.renrator.telid300interface.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ResponseHandlerTest {

    @Test
    public void configLayoutFollowsTheLastDigitOfTheFirmwareVersion() {
        byte[] config = new byte[44];
        // A zero-filled 44-byte payload whose first byte is the config command 0x48 is enough to
        // choose the layout.
        config[0] = 0x48;
        assertEquals(GetConfigResponse_v1.class, ResponseHandler.decodeResponse(config, "01.02").getClass());
        // "01.34" ends in 4, so it keeps v1; "01.45" ends in 5, and null or empty versions also
        // give v2.
        assertEquals(GetConfigResponse_v1.class, ResponseHandler.decodeResponse(config, "01.34").getClass());
        assertEquals(GetConfigResponse_v2.class, ResponseHandler.decodeResponse(config, "01.45").getClass());
        assertEquals(GetConfigResponse_v2.class, ResponseHandler.decodeResponse(config, null).getClass());
        assertEquals(GetConfigResponse_v2.class, ResponseHandler.decodeResponse(config, "").getClass());
    }

    @Test
    public void versionResponseGivesTheFirmwareAsHex() {
        // Bytes 8 and 10 hold major 0x01 and minor 0x2A, so the result is "01.2A".
        byte[] version = {0x02, 0, 0, 0, 0, 0, 0, 0, 0x01, 0, 0x2A, 0};
        assertEquals("01.2A", ((GetVersionResponse) ResponseHandler.decodeResponse(version, null)).getFwVersion());
    }

    @Test
    public void unknownCommandGivesNothingAndShortPayloadIsRejected() {
        // Command byte 0x10 gives null, while a one-byte or null payload throws.
        assertNull(ResponseHandler.decodeResponse(new byte[]{0x10, 0}, "01.45"));
        assertThrows(IllegalArgumentException.class, () -> ResponseHandler.decodeResponse(new byte[]{0x48}, "01.45"));
        assertThrows(IllegalArgumentException.class, () -> ResponseHandler.decodeResponse(null, "01.45"));
    }
}
