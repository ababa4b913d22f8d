package de.renrator.telid300interface.response;

import de.renrator.telid300interface.helper.Utils;

/**
 * This interface class provides methods to read the data of the TELID300 response payload
 * when the SetRemarks command was executed.
 */
public class SetRemarksResponse {
    private byte[] payload;
    
    public SetRemarksResponse( byte[] _contents ) {
        payload = _contents;
    }
    
    public int getResult() {
        // Reads bytes 2 to 5 with no length check. Payloads shorter than six bytes throw.
        return Utils.bytesToInt( new byte[] { payload[2], payload[3], payload[4], payload[5] } );
    }  
    
}
