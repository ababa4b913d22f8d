/*
 * Checks how firmware strings decide support. Remarks need a minor version whose last digit is
 * above 1. The password step reads the minor version's first digit as hex and needs the bit of
 * value 4. Short or null strings give false.
 */
package de.renrator.telid300interface.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoggerFirmwareSupportTest {

    @Test
    public void remarksFromMinorVersionsEndingAbove1() {
        // "01.02" ends in 2 and passes. "01.41" ends in 1 and fails, and "01.4" is too short.
        assertTrue(LoggerFirmwareSupport.getSupportsRemarks("01.02"));
        assertFalse(LoggerFirmwareSupport.getSupportsRemarks("01.41"));
        assertFalse(LoggerFirmwareSupport.getSupportsRemarks("01.4"));
        assertFalse(LoggerFirmwareSupport.getSupportsRemarks(null));
    }

    @Test
    public void passwordWhereTheMinorVersionsFirstDigitHasBit4() {
        // 4 is 0100 and C is 1100, so both have the bit. 3 is 0011 and 8 is 1000, so neither does.
        assertTrue(LoggerFirmwareSupport.getSupportsSetPasswordAuthenticate("01.45"));
        assertTrue(LoggerFirmwareSupport.getSupportsSetPasswordAuthenticate("01.C2"));
        assertFalse(LoggerFirmwareSupport.getSupportsSetPasswordAuthenticate("01.32"));
        assertFalse(LoggerFirmwareSupport.getSupportsSetPasswordAuthenticate("01.8F"));
        assertFalse(LoggerFirmwareSupport.getSupportsSetPasswordAuthenticate("01.4"));
    }
}
