package de.renrator.telid300interface.response;

/**
 * This interface class provides methods to read the data of the TELID300 response payload
 * when the SetConfig command was executed.
 */
public class SetConfigResponse {
    
    /**
     * The payload is not kept, and this response exposes no fields.
     */
    public SetConfigResponse( byte[] _contents ) {
    }    
    
}
