package de.renrator.telid300interface.request;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import de.renrator.telid300interface.helper.Constants;

/**
 * Class for GetMeasurements command.
 *
 */
public class GetMeasurementsRequest {

    /**
     * Returns a NdefMessage representation of the GetMeasurements command.
     *
     * @param _offset    Offset - Index of the first measurement to send.
     * @return NdefMessage
     */
    public static NdefMessage getNdefMessage(int _offset) {

        // Command 'F', 0x00, then the offset low byte first. Only the low 16 bits are sent: 300
        // gives 0x2C 0x01, and 65537 goes out as 1.
        byte[] ndefBytes = new byte[4];
        ndefBytes[0] = (byte)0x46; // F
        ndefBytes[1] = (byte)0x00;
        // Offset: b2-3 (2 Byte, Integer LSB)
        ndefBytes[2] = (byte)_offset;
        ndefBytes[3] = (byte)(_offset >> 8);

        NdefRecord record = NdefRecord.createExternal(Constants.NdefExternDomain, Constants.NdefExternType, ndefBytes);
        return new NdefMessage(record, new NdefRecord[0]);
    }

}
