/*
 * Collects the fixed values shared across the interface: one-letter model codes, the NDEF external
 * domain and type, per-model record types built from them, model names and display texts, format
 * bytes and measurement kind numbers. GetNdefExternType maps model names to record types, and
 * Utils.checkNdefRecordType compares incoming record types against the same six per-model strings.
 * A new model therefore needs a letter, a type string and an entry in both switches.
 */
package de.renrator.telid300interface.helper;

/**
 * Class for handling static constants.
 *
 */
public class Constants {

    /*
    Some public variables
     */
    public static final char T312 = 'K';
    public static final char T312_3 = 'L';
    public static final char T332 = 'M';
    public static final char T315_minip = 'N';
    public static final char T392 = 'O';
    public static final char T392_l = 'S';
    public static final String NdefExternDomain = "renrator.de";
    public static final String NdefExternType = "25SQCMICSN";
    /**
     * Base record type: the domain and the type joined by a colon. The per-model types below
     * extend it with the model letter and a trailing '0'.
     */
    public static final String NdefExternT3x2nfc = NdefExternDomain + ':' + NdefExternType;
    /**
     * Evaluation runs left to right from a String, so both chars are appended as text, not added
     * as numbers. The result is "renrator.de:25SQCMICSNK0". Putting the chars first would sum
     * their codes.
     */
    public static final String NdefExternT312 = NdefExternT3x2nfc + T312 + '0';
    public static final String NdefExternT312_3tmp = NdefExternT3x2nfc + T312_3 + '0';
    public static final String NdefExternT332 = NdefExternT3x2nfc + T332 + '0';
    public static final String NdefExternT315_minip = NdefExternT3x2nfc + T315_minip + '0';
    public static final String NdefExternT392 = NdefExternT3x2nfc + T392 + '0';
    public static final String NdefExternT392_l = NdefExternT3x2nfc + T392_l + '0';
    public static final String Type312 = "312";
    public static final String Type312_3 = "312.3sens";
    public static final String Type332 = "332";
    public static final String Type315_minip = "315.mini+";
    public static final String Type392 = "392";
    public static final String Type392_l = "329.l";
    public static final String TypeDescr312 = "TELID" + '\u00AE' + " 312.nfc\nRFID Temperature Logger";
    public static final String TypeDescr312_3 = "TELID" + '\u00AE' + " 312.3sens.nfc\nRFID Temperature Logger";
    public static final String TypeDescr332 = "TELID" + '\u00AE' + " 332.nfc\nRFID Humidity Logger";
    public static final String TypeDescr315_minip = "TELID" + '\u00AE' + " 315.mini+\nRFID Temperature Logger";
    public static final String TypeDescr392 = "TELID" + '\u00AE' + " 392.nfc\nRFID Multi Logger";
    public static final String TypeDescr392_l = "TELID" + '\u00AE' + " 329.l\nRFID Light Logger";
    /**
     * Format codes are plain byte values, and the value 1 is not assigned among them.
     */
    public static final byte Format_312 = (byte) 0;
    public static final byte Format_332 = (byte) 2;
    public static final byte Format_312_3tmp = (byte) 3;
    public static final byte Format_392 = (byte) 4;
    public static final byte Format_329_l = (byte) 5;
    /**
     * Measurement kind numbers jump from 4 to 10, so they are identifiers, not a contiguous range
     * to loop over.
     */
    public static final int Temperature = 1;
    public static final int Shock = 2;
    public static final int Humidity = 3;
    public static final int Pressure = 4;
    public static final int UvIndex = 10;
    public static final int Light = 11;

    /**
     * Maps a model name such as "332" to its full record type, here "renrator.de:25SQCMICSNM0".
     * Matching is exact and case-sensitive, and a null argument throws NullPointerException from
     * the String switch.
     */
    public static String GetNdefExternType(String _telidType) {
        switch (_telidType) {
            case Constants.Type312:
                return Constants.NdefExternT312;
            case Constants.Type312_3:
                return Constants.NdefExternT312_3tmp;
            case Constants.Type332:
                return Constants.NdefExternT332;
            case Constants.Type315_minip:
                return Constants.NdefExternT315_minip;
            case Constants.Type392:
                return Constants.NdefExternT392;
            case Constants.Type392_l:
                return Constants.NdefExternT392_l;
            // Any unlisted name, for example "999", gets the base type without a model suffix,
            // which checkNdefRecordType does not accept.
            default:
                return Constants.NdefExternT3x2nfc;
        }
    }

    // Placeholder for the default access password (8 bytes)
    public static final byte[] DefaultPwdBytes = { (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00 };

}
