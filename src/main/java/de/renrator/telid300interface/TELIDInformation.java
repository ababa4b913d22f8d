package de.renrator.telid300interface;

import de.renrator.telid300interface.helper.Constants;

public class TELIDInformation {

    private final String uid;
    private String firmwareVersion;


    /**
     * Expects the full payload including "UID=", e.g. "UID=25SQCMICSNK0" plus at least four more
     * characters. A null string throws NullPointerException from length().
     */
    TELIDInformation(String _uidString) {
        // Twenty characters leave at least 16 once "UID=" is stripped, enough for the prefix, code
        // and version read by the getters below.
        if (_uidString.length() < 20) {
            throw new IllegalArgumentException("TELID.nfc UID String is too short");
        }

        if (!_uidString.startsWith("UID=" + Constants.NdefExternType)) {
            throw new IllegalArgumentException("String doesn't represent TELID.nfc UID");
        }

        // Drops the four characters "UID=" so uid starts with the ten-character prefix; the fixed
        // offsets below depend on this.
        uid = _uidString.substring(4);
    }


    /***
     * Sets the firmware version of the TELID
     * @param _fwVersion The firmware version as a string
     */
    public void setFirmwareVersion(String _fwVersion) {
        firmwareVersion = _fwVersion;
    }

    /***
     * Gets the firmware version of the TELID
     * @return The firmware version as a string
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /***
     * Gets the product code of the TELID (see list below)
     * <table border="1">
     * <tr>
     * <td>K</td>
     * <td>TELID 312.nfc</td>
     * </tr>
     * <tr>
     * <td>L</td>
     * <td>TELID 312.3sens.nfc</td>
     * </tr>
     * <tr>
     * <td>M</td>
     * <td>TELID 332.nfc</td>
     * </tr>
     * <tr>
     * <td>N</td>
     * <td>TELID 315.mini+</td>
     * </tr>
     * <tr>
     * <td>O</td>
     * <td>TELID 392.nfc</td>
     * </tr>
     * <tr>
     * <td>S</td>
     * <td>TELID 329.l</td>
     * </tr>
     * </table>
     *
     * @return The TELID's product code
     */
    public char getTelidProductCode() {
        // Index 10 is the first character after "25SQCMICSN"; for "25SQCMICSNK0..." this is 'K'.
        return uid.charAt(10);
    }

    /***
     * Gets the product version of the TELID
     *
     * @return The TELID's product version
     */
    public char getTelidProductVersion() {
        // Character right after the product code; '0' in the example above.
        return uid.charAt(11);
    }

    /***
     * Gets the serial number String of the TELID
     *
     * @return The TELID's serial number String
     */
    public String getTelidSerialNumber() {
        // Everything after code and version; at least four characters given the length check.
        return uid.substring(12);
    }


    /***
     * Interprets the product code and returns a string describing the type of the connected TELID.nfc
     *
     * @return A string describing the type of the connected TELID.nfc or null if could not be determined
     */
    public String getTelidTypeString() {
        // Product codes here must stay in step with getTelidDescription, getTelidPhyisicalData and
        // TELIDStateInformation.getNumValuesPerMeasurement.
        switch (this.getTelidProductCode()) {
            case Constants.T312:
                return Constants.Type312;
            case Constants.T312_3:
                return Constants.Type312_3;
            case Constants.T332:
                return Constants.Type332;
            case Constants.T315_minip:
                return Constants.Type315_minip;
            case Constants.T392:
                return Constants.Type392;
            case Constants.T392_l:
                return Constants.Type392_l;
            default:
                return null;
        }
    }

    /***
     * Interprets the product code and returns a string describing the type of the connected TELID.nfc
     * in a readable format
     *
     * @return A string describing type of the connected TELID.nfc in a readable format or an empty string if code is unknown
     */
    public String getTelidDescription() {
        switch (this.getTelidProductCode()) {
            case Constants.T312:
                return Constants.TypeDescr312;
            case Constants.T312_3:
                return Constants.TypeDescr312_3;
            case Constants.T332:
                return Constants.TypeDescr332;
            case Constants.T315_minip:
                return Constants.TypeDescr315_minip;
            case Constants.T392:
                return Constants.TypeDescr392;
            case Constants.T392_l:
                return Constants.TypeDescr392_l;
            default:
                return "";
        }
    }

    /***
     * Interprets the product code and gives an array representing the physical quantities measured by the
     * connected TELID.nfc
     * quantity IDs:
     * -------------
     * 1: Temperature
     * 3: Rel. Humidity
     * 4: Air pressure
     * 11: Light intensity IR
     * 10: Light intensity Vis
     *
     * @return An array of int variables each holding an ID that represents a physical quantity measured by the connected TELID
     */
    public int[] getTelidPhyisicalData() {
        // The array length per code matches TELIDStateInformation.getNumValuesPerMeasurement for
        // all six codes; unknown codes give an empty array here but 1 there.
        switch (this.getTelidProductCode()) {
            case Constants.T312:
            case Constants.T315_minip:
                return new int[]{Constants.Temperature};
            case Constants.T312_3:
                return new int[]{Constants.Temperature, Constants.Temperature, Constants.Temperature};
            case Constants.T332:
                return new int[]{Constants.Humidity, Constants.Temperature};
            case Constants.T392:
                return new int[]{Constants.Temperature, Constants.Humidity, Constants.Pressure};
            case Constants.T392_l:
                return new int[]{Constants.Light, Constants.UvIndex, Constants.Temperature};
            default:
                return new int[]{};
        }
    }
}
