package de.renrator.telid300interface;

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

        if (!_uidString.startsWith("UID=25SQCMICSN")) {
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
            case 'K':
                return "312";
            case 'L':
                return "312.3sens";
            case 'M':
                return "332";
            case 'N':
                return "315.mini+";
            case 'O':
                return "392";
            case 'S':
                return "329.l";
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
            case 'K':
                return "TELID® 312.nfc\nRFID Temperature Logger";
            case 'L':
                return "TELID® 312.3sens.nfc\nRFID Temperature Logger";
            case 'M':
                return "TELID® 332.nfc\nRFID Humidity Logger";
            case 'N':
                return "TELID® 315.mini+\nRFID Temperature Logger";
            case 'O':
                return "TELID® 392.nfc\nRFID Multi Logger";
            case 'S':
                return "TELID® 329.l\nRFID Light Logger";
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
            case 'K':
            case 'N':
                return new int[]{1};
            case 'L':
                return new int[]{1, 1, 1};
            case 'M':
                return new int[]{3, 1};
            case 'O':
                return new int[]{1, 3, 4};
            case 'S':
                return new int[]{11, 10, 1};
            default:
                return new int[]{};
        }
    }
}
