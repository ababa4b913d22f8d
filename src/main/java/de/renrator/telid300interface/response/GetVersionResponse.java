package de.renrator.telid300interface.response;

import de.renrator.telid300interface.helper.Utils;

/**
 * This interface class provides methods to read the version of the TELID300 response payload
 * when the GetVersion command was executed.
 */
public class GetVersionResponse {
    /**
     * May be null, in which case every getter returns 0.
     */
    private byte[] payload;
    
    GetVersionResponse( byte[] _contents ) {
        payload = _contents;
    }    
    
    /**
     * Returns the SW Major.
     * @return SW Major Version.
     */
    public int getSwMajor() {
        int major = 0;
        
        if ( payload!=null ) {
            // Reads bytes 4 and 5 only when the payload has at least six bytes. Otherwise returns
            // 0.
            if ( payload.length > 5 ) {
                final byte[] relevantBytes = new byte[] { payload[4], payload[5] };
                major = Utils.bytesToInt( relevantBytes );
            }
        }
        return major;
    }
    
    /**
     * Returns the SW Minor.
     * @return SW Minor Version.
     */
    public int getSwMinor() {
        int minor = 0;
        
        if ( payload!=null ) {
            if ( payload.length > 7 ) {
                final byte[] relevantBytes = new byte[] { payload[6], payload[7] };
                minor = Utils.bytesToInt( relevantBytes );
            }
        }
        return minor;
    }
    
    /**
     * Returns the API Major.
     * @return API Major Version.
     */
    public int getApiMajor() {
        int major = 0;
        
        if ( payload!=null ) {
            if ( payload.length > 9 ) {
                final byte[] relevantBytes = new byte[] { payload[8], payload[9] };
                major = Utils.bytesToInt( relevantBytes );
            }
        }
        return major;
    }
    
    /**
     * Returns the API Minor.
     * @return API Minor Version.
     */
    public int getApiMinor() {
        int minor = 0;
        
        if ( payload!=null ) {
            if ( payload.length > 11 ) {
                final byte[] relevantBytes = new byte[] { payload[10], payload[11] };
                minor = Utils.bytesToInt( relevantBytes );
            }
        }
        return minor;
    }
    
    /**
     * Returns the FW Version built from the API major and minor versions.
     * @return FW Version as two-digit hex values ("MM.mm").
     */
    public String getFwVersion() {
        // Each part is upper-case hex padded to two digits, e.g. major 1 and minor 0x23 give
        // "01.23". Values above 0xFF produce more than two digits.
        String temp = Integer.toString( getApiMajor(), 16 ).toUpperCase();
        if ( temp.length() < 2 ) temp = "0" + temp;
        String fw = temp + ".";
        
        temp = Integer.toString( getApiMinor(), 16 ).toUpperCase();
        if ( temp.length() < 2 ) temp = "0" + temp;
        fw += temp;   
        return fw;
    }

}
