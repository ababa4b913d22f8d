package de.renrator.telid300interface.request;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import de.renrator.telid300interface.helper.Constants;

/**
 * Class for Set Remarks command.
 *
 */
public class SetRemarksRequest {

    /**
     * Returns a NdefMessage representation of the SetRemarks command.
     * @param _remarks custom user string data
     * @return NdefMessage
     */
    public static NdefMessage getNdefMessage(String _remarks) {

        byte[] ndefBytes = new byte[40];
        ndefBytes[0] = (byte)0x52; // R
        ndefBytes[1] = (byte)0x00;
        ndefBytes[2] = (byte)37;   // Max Remarks length = 37 Byte

        // Null remarks leave bytes 3..39 as zero.
        if (_remarks != null) {
            StringBuilder remarks = new StringBuilder(_remarks);
            // Pads with spaces to 37 chars. Longer text is not shortened here.
            while(remarks.length() < ndefBytes[2]) {
                remarks.append(" ");
            }
            // Uses the default charset, so multibyte characters can push the byte count past 37.
            byte[] remarksBytes = remarks.toString().getBytes();
            for (int i = 0; i < remarksBytes.length; i++) {
                // Only indexes 3..39 are written, capping the text at 37 bytes.
                if (i + 3 < ndefBytes.length) {
                    ndefBytes[i+3] = remarksBytes[i];
                }
            }
        }

        NdefRecord record = NdefRecord.createExternal(Constants.NdefExternDomain, Constants.NdefExternType, ndefBytes);
        return new NdefMessage(record, new NdefRecord[0]);

    }

}
