package de.renrator.telid300interface.response;

/**
 * This interface class provides methods to read the data of the TELID300 response payload
 * when the SetPwdAuthenticate command was executed.
 */
public class SetPwdAuthenticateResponse {
    private byte[] payload;
    
    public SetPwdAuthenticateResponse( byte[] _contents ) {
        payload = _contents;
    }
    
    public boolean isResultOk() {
        // Success only when result bytes 2 to 5 decode to zero. Any other value is a failure.
        long result = ResponseHandler.getResult( payload );
            
        if ( result==0x00 )
            return true;
        else
            return false;
    }  
    
}
