package de.renrator.telid300interface.request;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import de.renrator.telid300interface.helper.Constants;

import java.util.Arrays;

/**
 * Class for Password authenticate command.
 *
 */
public class SetPwdAuthenticateRequest {

    /**
     * Returns a NdefMessage representation of the Password authenticate command.
     * @param _passwordBytes current TELID password
     * @return NdefMessage
     */
    public static NdefMessage getNdefMessage(byte[] _passwordBytes) {

        // Copy with two trailing zero bytes reserved for the CRC. The caller's array is untouched,
        // and a null argument throws.
        byte[] dataWithCRC = Arrays.copyOf(_passwordBytes, _passwordBytes.length + 2);

        // Calculate CRC-16 (reflected polynomial 0x8408, initial value 0xFFFF)
        byte bit;
        int data;
        int CRC = 0xFFFF;
        // The CRC covers only the password bytes, not the two reserved bytes.
        for (int k = 0; k < dataWithCRC.length - 2; k++) {
            data = dataWithCRC[k] & 0xff;
            CRC ^= data;
            for (int i = 0; i < 8; i++) {
                bit = (byte)(CRC & 0x01);
                CRC = CRC >> 1;
                if (bit != 0)
                    CRC = CRC ^ 0x8408;
            }
        }

        // copy CRC to the message
        dataWithCRC[dataWithCRC.length - 2] = (byte)CRC;
        // The CRC is stored low byte first.
        dataWithCRC[dataWithCRC.length - 1] = (byte)(CRC >> 8);

        // Payload is command 0x83, 0x00, password, CRC. With an 8-byte password that makes 12
        // bytes.
        byte[] ndefBytes = new byte[2 + dataWithCRC.length];
        ndefBytes[0] = (byte)0x83; //  Command Code
        ndefBytes[1] = (byte)0x00;
        System.arraycopy(dataWithCRC, 0, ndefBytes, 2, dataWithCRC.length);

        NdefRecord record = NdefRecord.createExternal(Constants.NdefExternDomain, Constants.NdefExternType, ndefBytes);
        return new NdefMessage(record, new NdefRecord[0]);
    }

}
