package de.renrator.telid300interface.response;

import de.renrator.telid300interface.helper.Utils;

import java.util.Arrays;

/**
 * This helper class is used for parsing the payload bytes depending on the response code and
 * giving them back to the command class.
 */
public class ResponseHandler {
    
    /**
     * This method is used for extracting the result data from the payload bytes.
     * @param _payloadBytes payload bytes as byte array
     * @return Result value.
     */
    public static long getResult( byte[] _payloadBytes ) {
        
        // The result occupies bytes 2 to 5. copyOfRange pads missing bytes with zero, so a payload
        // of 2 to 5 bytes still yields a value.
        final byte[] relevantBytes = Arrays.copyOfRange( _payloadBytes, 2, 6 );
        return Utils.bytesToLong( relevantBytes );
    }

    /**
     * Method to decode the payload depending on its command code.
     * @param _ndefPayload Payload as byte array, which was read from the tag.
     * @param _fwVersion FW Version as String. Needed for get config
     * @return The decoded content as object.
     */
    public static Object decodeResponse( byte[] _ndefPayload, String _fwVersion ) {
        
        if ( _ndefPayload == null )
            throw new IllegalArgumentException( "Data couldn't be decoded!" );
        if ( _ndefPayload.length < 2 )
            throw new IllegalArgumentException( "Not enough data!" );
        
        // A missing or empty version becomes "FF.FF", whose fifth character selects the v2 config
        // layout.
        if ( _fwVersion == null )
            _fwVersion = "FF.FF";
        if ( _fwVersion.isEmpty() )
            _fwVersion = "FF.FF";
                
        //Check the command code
        Object response = null;
        // Byte 0 is the command code. Unknown codes return null.
        switch( _ndefPayload[0] ) {
            case 0x02:
                response = new GetVersionResponse( _ndefPayload );
                break;
                
            case 0x46:
                response = new GetMeasurementsResponse( _ndefPayload );
                break;
                
            // Reads the fifth character of "MM.mm". A version string shorter than five characters
            // throws StringIndexOutOfBoundsException.
            case 0x48:
                //The config layout depends on the last digit of the FW version
                switch ( _fwVersion.charAt( 4 ) ) {
                    case '2':
                    case '3':
                    case '4':
                        response = new GetConfigResponse_v1( _ndefPayload );
                        break;
                    default:
                        response = new GetConfigResponse_v2( _ndefPayload );
                        break;
                }
                break;
                
            case 0x49:
                response = new SetConfigResponse( _ndefPayload );
                break;
                
            case 0x51:
                response = new StopMeasurementResponse( _ndefPayload );
                break;
                
            case 0x52:
                response = new SetRemarksResponse( _ndefPayload );
                break;
                
            // The cast is needed because byte is signed and 0x83 exceeds 127.
            case (byte)0x83:
                response = new SetPwdAuthenticateResponse( _ndefPayload );
                break;
        }
        
        return response;
    }    
    
}
