/*
 * Builds a one-record NDEF message carrying a fixed six-byte command payload under the base
 * external type.
 */
package de.renrator.telid300interface.request;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import de.renrator.telid300interface.helper.Constants;

/**
 * Class for StopMeasurement command.
 *
 */
public class StopMeasurementRequest {

    /**
     * Returns a NdefMessage representation of the StopMeasurement command.
     * @return NdefMessage
     */
    public static NdefMessage getNdefMessage() {

        // Byte 0 is the command letter and the other five are zero. Java already zero-fills new
        // arrays, so the explicit writes only spell out the layout.
        byte[] ndefBytes = new byte[6];
        ndefBytes[0] = (byte)0x51; // Q
        ndefBytes[1] = (byte)0x00;
        ndefBytes[2] = (byte)0x00;
        ndefBytes[3] = (byte)0x00;
        ndefBytes[4] = (byte)0x00;
        ndefBytes[5] = (byte)0x00;

        NdefRecord record = NdefRecord.createExternal(Constants.NdefExternDomain, Constants.NdefExternType, ndefBytes);
        return new NdefMessage(record, new NdefRecord[0]);

    }

}
