/*
 * Reads feature support from single characters of a firmware version string; strings shorter than
 * five characters report no support.
 */
package de.renrator.telid300interface.helper;

/**
 * Class to check supported functions.
 *
 */
public class LoggerFirmwareSupport {

    public static boolean getSupportsRemarks(String _fwVersionString) {
        if (_fwVersionString == null || _fwVersionString.isEmpty() || _fwVersionString.length() < 5) {
            return false;
        }

        int char4 = _fwVersionString.charAt(4);
        if (char4 > 0x31) {     // Remarks supported if the fifth character is greater than '1'
            return true;
        }

        return false;
    }


    public static boolean getSupportsSetPasswordAuthenticate(String _fwVersionString) {
        if (_fwVersionString == null || _fwVersionString.isEmpty() || _fwVersionString.length() < 5) {
            return false;
        }

        // The fourth character is read as a hex digit, and the feature needs its 4-bit set: '5'
        // gives 0x50, so true; '3' gives 0x30, so false. A non-hex character yields -1, which
        // shifts to 0xF0 and also returns true.
        int minorHighDigit = Character.digit(_fwVersionString.charAt(3), 16);

        byte minorHighDigitShifted = (byte)(minorHighDigit << 4);

        if ((minorHighDigitShifted & 0x40) != 0) {
            return true;
        }

        return false;
    }

}
