package de.renrator.telid300interface.request;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import de.renrator.telid300interface.helper.Constants;

import java.util.Calendar;

/**
 * Class for SetConfig command.
 *
 */
public class SetConfigRequest_v1 {

    /**
     * Returns a NdefMessage representation of the SetConfig command.
     *
     * @param _timeStart    Date and time of the beginning of the measurement.
     * @param _timeStop     Planned date and time of the end of the measurement.
     * @param _interval     Interval in seconds between two measurements.
     * @param _minLimit     Minimum limit.
     * @param _maxLimit     Maximum limit.
     * @param _shockThreshold   Shock threshold.
     * @param _physicalSizes    Physical sizes setting (2 Byte, LSB first).
     *
     * @return NdefMessage
     */
    public static NdefMessage getNdefMessage(Calendar _timeStart, Calendar _timeStop, int _interval,
                                             float _minLimit, float _maxLimit, byte _shockThreshold, int _physicalSizes) {

        // 26-byte payload. Bytes 20, 22 and 23 are not written, so they stay 0.
        byte[] ndefBytes = new byte[26];
        ndefBytes[0] = (byte)0x49; // I
        ndefBytes[1] = (byte)0x00;

        // Time now: b2-5 (4 Byte, Integer LSB)
        long timeNow = System.currentTimeMillis() / 1000;
        // Unix seconds, low 32 bits only, least significant byte first.
        ndefBytes[2] = (byte)(timeNow);
        ndefBytes[3] = (byte)(timeNow >> 8);
        ndefBytes[4] = (byte)(timeNow >> 16);
        ndefBytes[5] = (byte)(timeNow >> 24);
        // Time Start: b6-9 (4 Byte, Integer LSB)
        long time = _timeStart.getTimeInMillis() / 1000;
        // A null _timeStart or _timeStop throws NullPointerException.
        ndefBytes[6] = (byte)time;
        ndefBytes[7] = (byte)(time >> 8);
        ndefBytes[8] = (byte)(time >> 16);
        ndefBytes[9] = (byte)(time >> 24);
        // Time Stop: b10-13 (4 Byte, Integer LSB)
        time = _timeStop.getTimeInMillis() / 1000;
        ndefBytes[10] = (byte)time;
        ndefBytes[11] = (byte)(time >> 8);
        ndefBytes[12] = (byte)(time >> 16);
        ndefBytes[13] = (byte)(time >> 24);
        // Interval: b14-15 (2 Byte, Int LSB, in sec)
        _interval = Math.max(0, Math.min(0xFFFF, _interval));
        // Clamped to 0..65535 above so it fits two bytes. For example, 70000 is sent as 65535.
        ndefBytes[14] = (byte)_interval;
        ndefBytes[15] = (byte)(_interval >> 8);
        // Min limit: b16-17 (2 Byte, Int LSB) value * 10
        _minLimit = Math.max(-0xFFFF, Math.min(0xFFFF, _minLimit));
        // Sent in tenths: 25.5 gives 255, bytes 0xFF 0x00. The float-to-byte cast narrows through
        // int, matching the (int) used for the high byte.
        ndefBytes[16] = (byte)(_minLimit * 10);
        ndefBytes[17] = (byte)((int)(_minLimit * 10) >> 8);
        // Max limit: b18-19 (2 Byte, Int LSB) value * 10
        _maxLimit = Math.max(-0xFFFF, Math.min(0xFFFF, _maxLimit));
        ndefBytes[18] = (byte)(_maxLimit * 10);
        ndefBytes[19] = (byte)((int)(_maxLimit * 10) >> 8);
        // Shock threshold: b21
        ndefBytes[21] = _shockThreshold;
        // Physical sizes: b24-25 (2 Byte, Int LSB)
        ndefBytes[24] = (byte)_physicalSizes;
        // Low byte first.
        ndefBytes[25] = (byte)(_physicalSizes >> 8);

        NdefRecord record = NdefRecord.createExternal(Constants.NdefExternDomain, Constants.NdefExternType, ndefBytes);
        return new NdefMessage(record, new NdefRecord[0]);

    }

}
