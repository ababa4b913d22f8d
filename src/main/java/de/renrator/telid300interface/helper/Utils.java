/*
 * Static helpers for the NDEF exchange: little-endian byte decoding, hex dumps for logging,
 * conversion between Calendar and fixed date/time text patterns, and a check that an incoming
 * record carries one of the per-model external types from Constants.
 * getCalendarFromUnixEpochSeconds builds on bytesToInt, and checkNdefRecordType logs through
 * bytesToStr.
 */
package de.renrator.telid300interface.helper;

import android.nfc.NdefRecord;

import de.renrator.telid300interface.InternalDev;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Static helper class.
 *
 */
public class Utils {


    /* Minimum valid temperature value */
    public static final float MINIMUM_VALID_TEMPERATURE_VALUE = -40;

    /* Maximum valid temperature value */
    public static final float MAXIMUM_VALID_TEMPERATURE_VALUE = 85;

    /**
     * Reads up to four bytes little-endian, lowest byte first. Shorter arrays act as zero-padded,
     * and extra bytes are ignored. Example: {0x10, 0x27} gives 0x2710 = 10000.
     */
    public static int bytesToInt(byte[] _bytes) {
        int[] b = new int[]{ 0, 0, 0, 0 };
        for (int i = 0; i < Math.min(_bytes.length, 4); i++) {
            // Adding 256 turns a negative Java byte into its unsigned value, so -1 becomes 255.
            b[i] = _bytes[i] >= 0 ? _bytes[i] : _bytes[i] + 256;
        }
        // If the fourth byte is 0x80 or more, the int result is negative; bytesToLong avoids this
        // because its shift is done in long.
        return b[0] + (b[1] << 8) + (b[2] << 16) + (b[3] << 24);
    }

    public static long bytesToLong(byte[] _bytes) {
        long[] lb = new long[]{ 0, 0, 0, 0 };
        for (int i = 0; i < Math.min(_bytes.length, 4); i++) {
            lb[i] = _bytes[i] >= 0 ? _bytes[i] : _bytes[i] + 256;
        }
        return lb[0] + (lb[1] << 8) + (lb[2] << 16) + (lb[3] << 24);
    }

    public static String bytesToStr(byte[] _bytes) {
        // Adding 0x100 and dropping the first digit forces two hex digits: 0x0A becomes "10a",
        // then "0a", then "0A". An empty array throws at index 0.
        StringBuilder sb = new StringBuilder(Integer.toString((_bytes[0] & 0xFF) + 0x100, 16).substring(1).toUpperCase());

        for (int i = 1; i < _bytes.length; i++) {
            sb.append(' ').append(Integer.toString((_bytes[i] & 0xFF) + 0x100, 16).substring(1).toUpperCase());
        }
        return sb.toString();
    }

    public static Calendar getCalendarFromUnixEpochSeconds(byte[] _bytesToInt) {
        int val = Utils.bytesToInt(_bytesToInt);
        Calendar cal = Calendar.getInstance();
        // Multiplying by 1000L widens to long before the product, so seconds near the int limit do
        // not wrap.
        cal.setTimeInMillis(val * 1000L);
        return cal;
    }

    /**
     * Works on a clone, so the caller's Calendar is untouched. It shifts the time by the default
     * zone's raw offset, which excludes daylight saving, before formatting; with a +1 h offset,
     * 12:00 is printed as 13:00.
     */
    public static String getLocalDateTimeString(Calendar _cal, String _format) {
        Calendar tmp = Calendar.getInstance();
        int timeZone = tmp.get(Calendar.ZONE_OFFSET);
        Calendar cal = (Calendar) _cal.clone();
        cal.add(Calendar.MILLISECOND, timeZone);

        SimpleDateFormat sdf = new SimpleDateFormat(_format, Locale.ENGLISH);
        return sdf.format(cal.getTime());
    }

    public static String getDateTimeString(Calendar _dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return sdf.format(_dateTime.getTime());
    }

    public static String getDateTimeMillisecondsString(Calendar _dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        return sdf.format(_dateTime.getTime());
    }

    public static String getDateString(Calendar _date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return sdf.format(_date.getTime());
    }

    public static String getTimeString(Calendar _time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        return sdf.format(_time.getTime());
    }

    public static String getTimestampFileName(Calendar _dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss", Locale.ENGLISH);
        return sdf.format(_dateTime.getTime());
    }

    /**
     * On text that does not match the pattern, the stack trace is printed and null is returned, so
     * callers must check for null; the other two parsers behave the same way.
     */
    public static Calendar getCalendarFromDateTimeString(String _toParse) {
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            cal.setTime(sdf.parse(_toParse));
            return cal;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Calendar getCalendarFromDateString(String _toParse) {
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            cal.setTime(sdf.parse(_toParse));
            return cal;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only a time is parsed, so the date part is the formatter's default of 1 January 1970, not
     * today.
     */
    public static Calendar getCalendarFromTimeString(String _toParse) {
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            cal.setTime(sdf.parse(_toParse));
            return cal;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true only for external-type records whose type equals one of the six per-model
     * strings; the bare base type and every other record kind return false. The payload is
     * hex-formatted only when dev debugging is on.
     */
    public static boolean checkNdefRecordType(NdefRecord _record) {
        if (_record.getTnf() == NdefRecord.TNF_EXTERNAL_TYPE) {
            String ndefType = new String(_record.getType());
            InternalDev.devLog("(NDEF Type: " + ndefType + ")");
            if (InternalDev.isDevDebugEnabled()) {
                byte[] b = _record.getPayload();
                InternalDev.devLog("<-- Payload= " + bytesToStr(b));
            }
            switch (ndefType) {
                case Constants.NdefExternT312:
                case Constants.NdefExternT312_3tmp:
                case Constants.NdefExternT332:
                case Constants.NdefExternT315_minip:
                case Constants.NdefExternT392:
                case Constants.NdefExternT392_l:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

}
