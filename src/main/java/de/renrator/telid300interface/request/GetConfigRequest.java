package de.renrator.telid300interface.request;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import de.renrator.telid300interface.helper.Constants;

/**
 * Class for GetConfig command.
 *
 */
public class GetConfigRequest {

    /**
     * Returns a NdefMessage representation of the GetConfig command.
     *
     * @return NdefMessage
     */
    public static NdefMessage getNdefMessage() {

        // Fixed 13-byte payload: command 'H', 0x00, then zeros from array initialisation.
        byte[] ndefBytes = new byte[13];
        ndefBytes[0] = (byte)0x48; // H
        ndefBytes[1] = (byte)0x00;

        // Sent under the generic external type, not a model-specific one.
        NdefRecord record = NdefRecord.createExternal(Constants.NdefExternDomain, Constants.NdefExternType, ndefBytes);
        return new NdefMessage(record, new NdefRecord[0]);

    }

}
