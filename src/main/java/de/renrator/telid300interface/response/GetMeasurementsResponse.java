/*
 * Decodes a measurement-read response into time-stamped events: bytes 6–7 hold an offset, byte 8 a
 * count of 16-bit values, byte 9 a format code, and the values start at byte 12. getMeasurements
 * uses the format code to pick how many values form one record and in what order. It then uses
 * getCount and getOffset to size the result and to place the first timestamp. Each later record is
 * one interval after the one before.
 */
package de.renrator.telid300interface.response;

import de.renrator.telid300interface.TELIDDataProtocol;
import de.renrator.telid300interface.helper.Constants;
import de.renrator.telid300interface.helper.Utils;

import java.util.Calendar;

/**
 * This interface class provides methods to read the data of the TELID300 response payload
 * when a GetMeasurements command was executed.
 */
public class GetMeasurementsResponse {    
    private final byte[] payload;
    
    GetMeasurementsResponse( byte[] _contents ) {
        payload = _contents;
    }
    
    /**
     * Returns if new data is available.
     * @return true if data available; false if no data.
     */
    public boolean isDataReady(){
        // Byte 8 holds the count, so a payload of 8 bytes or fewer carries no values; a count of
        // zero in a longer payload still reports true.
        if ( payload.length > 8 )
            return true;
        return false;
    }
    
    /**
     * Returns the offset of data as integer.
     * @return The logger offset as integer.
     */
    public int getOffset(){
        // Integer.MAX_VALUE is returned when the payload is too short to hold bytes 6 and 7, which
        // keeps it apart from a real offset of 0.
        int offset = Integer.MAX_VALUE;
        
        if ( payload.length > 7 ) {
            final byte[] relevantBytes = new byte[] { payload[6], payload[7] };
            offset = Utils.bytesToInt( relevantBytes );
        }
        return offset;
    }
    
    /**
     * Returns the number of bytes that are containing values.
     * @return number of bytes that are containing values. 
     */
    public int getCount(){
        int count = 0;
        
        if ( payload.length > 8 ) {
            // The count is one unsigned byte (0–255); masking with 0xFF keeps counts above 127
            // from turning negative. It counts single 16-bit values, not records, which is why
            // getMeasurements divides it by the values per record.
            count = payload[8] & 0xFF;
        }
        return count;
    }
        
    /**
     * This method uses the start time and the current number of values together with the
     * sensor selection to calculate the events.
     * @param _startTime Start time of the measurement.
     * @param _intervalInSeconds Programmed interval (in seconds).
     * @return Value events as TELIDDataProtocol array.
     */
    public TELIDDataProtocol[] getMeasurements( Calendar _startTime, int _intervalInSeconds ) {
        TELIDDataProtocol[] result = null;
        // Values start at byte 12 and take two bytes each; bytes 10–11 are not read here.
        int offset = 12;
        // Working on a clone keeps the caller's start time unchanged while this calendar is
        // advanced once per record.
        Calendar calendar = (Calendar) _startTime.clone();
        
        // Physical size ids: 1 = temperature, 3 = humidity, 4 = pressure, 10/11 = light values
        switch ( payload[9] ) {
            // One temperature per record, so the count is the record count and the offset is
            // already a record index.
            case Constants.Format_312: { //Basic
                result = new TELIDDataProtocol[getCount()];
                
                //Add time
                calendar.add( Calendar.SECOND, getOffset() * _intervalInSeconds );
                
                for ( int k=0; k<result.length; k++ ) {
                    // Each event gets its own clone because calendar keeps moving forward after
                    // this event is built.
                    final TELIDDataProtocol event = new TELIDDataProtocol( (Calendar)calendar.clone() );

                    int temp = Utils.bytesToInt( new byte[] { payload[offset], payload[offset+1] } );
                    // Reinterprets the two bytes as a signed 16-bit value in tenths: 0xFFF6 =
                    // 65526 is at least 0x8000, becomes 65526 − 65536 = −10, and is stored as −1.0
                    // °C.
                    if ( temp >= 0x8000 )
                        temp = temp - (0xFFFF + 1);
                    event.addNewValue( Constants.Temperature, temp / 10.0f, "°C" );
                    offset += 2;
                    calendar.add( Calendar.SECOND, _intervalInSeconds );
                    result[k] = event;
                }
                break;
            }
            case Constants.Format_332: { //TempRH
                // Two values per record, humidity first and then temperature. A count of 10 gives
                // 5 records, and an offset of 6 gives record index 3, so the first timestamp is
                // start + 3 × interval.
                result = new TELIDDataProtocol[getCount() / 2];
                
                //Add time
                calendar.add( Calendar.SECOND, (getOffset() / 2) * _intervalInSeconds );
                
                for ( int k=0; k<result.length; k++ ) {
                    final TELIDDataProtocol event = new TELIDDataProtocol( (Calendar)calendar.clone() );

                    int humidity = Utils.bytesToInt( new byte[] { payload[offset], payload[offset+1] } );
                    if ( humidity >= 0x8000 )
                        humidity = humidity - (0xFFFF + 1);
                    event.addNewValue( Constants.Humidity, humidity / 10.0f, "%" );
                    offset += 2;
                    
                    int temp = Utils.bytesToInt( new byte[] { payload[offset], payload[offset+1] } );
                    if ( temp >= 0x8000 )
                        temp = temp - (0xFFFF + 1);
                    event.addNewValue( Constants.Temperature, temp / 10.0f, "°C" );
                    offset += 2;
                    calendar.add( Calendar.SECOND, _intervalInSeconds );
                    result[k] = event;
                }
                break;
            }
            case Constants.Format_312_3tmp: { //Temp3
                // Three temperatures per record; integer division drops trailing values when the
                // count is not a multiple of 3, e.g. a count of 7 gives 2 records.
                result = new TELIDDataProtocol[getCount() / 3];
                
                //Add time
                calendar.add( Calendar.SECOND, (getOffset() / 3) * _intervalInSeconds );
                
                for ( int k=0; k<result.length; k++ ) {
                    final TELIDDataProtocol event = new TELIDDataProtocol( (Calendar)calendar.clone() );
                
                    // All three values are added under the same Temperature id, so they are told
                    // apart only by their order within the event.
                    for ( int l=0; l<3; l++ ) {
                        int temp = Utils.bytesToInt( new byte[] { payload[offset], payload[offset+1] } );
                        if ( temp >= 0x8000 )
                            temp = temp - (0xFFFF + 1);
                        event.addNewValue( Constants.Temperature, temp / 10.0f, "°C" );
                        offset += 2;
                    }
                    calendar.add( Calendar.SECOND, _intervalInSeconds );
                    result[k] = event;
                }
                break;
            }
            case Constants.Format_392: { //T/RH/P
                // Three values per record in the order temperature, humidity, pressure, each in
                // tenths of its unit.
                result = new TELIDDataProtocol[getCount() / 3];
                
                //Add time
                calendar.add( Calendar.SECOND, (getOffset() / 3) * _intervalInSeconds );
                
                for ( int k=0; k<result.length; k++ ) {
                    final TELIDDataProtocol event = new TELIDDataProtocol( (Calendar)calendar.clone() );
                    
                    int temp = Utils.bytesToInt( new byte[] { payload[offset], payload[offset+1] } );
                    if ( temp >= 0x8000 )
                        temp = temp - (0xFFFF + 1);
                    event.addNewValue( Constants.Temperature, temp / 10.0f, "°C" );
                    offset += 2;
                    
                    int humidity = Utils.bytesToInt( new byte[] { payload[offset], payload[offset+1] } );
                    if ( humidity >= 0x8000 )
                        humidity = humidity - (0xFFFF + 1);
                    event.addNewValue( Constants.Humidity, humidity / 10.0f, "%" );
                    offset += 2;
                    
                    int pressure = Utils.bytesToInt( new byte[] { payload[offset], payload[offset+1] } );
                    if ( pressure >= 0x8000 )
                        pressure = pressure - (0xFFFF + 1);
                    event.addNewValue( Constants.Pressure, pressure / 10.0f, "mBar" );
                    offset += 2;
                    calendar.add( Calendar.SECOND, _intervalInSeconds );
                    
                    result[k] = event;
                }
                break;
            }
            case Constants.Format_329_l: { //T/LL/RL
                // Three values per record in the order light, UV index, temperature; the offset is
                // divided by 3 to get the index of the first record.
                result = new TELIDDataProtocol[getCount() / 3];
                
                //Add time
                calendar.add( Calendar.SECOND, (getOffset() / 3) * _intervalInSeconds );
                
                for ( int k=0; k<result.length; k++ ) {
                    final TELIDDataProtocol event = new TELIDDataProtocol( (Calendar)calendar.clone() );
                    
                    int lightLevel = Utils.bytesToInt( new byte[] { payload[offset], payload[offset+1] } );
                    if ( lightLevel >= 0x8000 )
                        lightLevel = lightLevel - (0xFFFF + 1);
                    // The raw light level is scaled by 50 to lux, e.g. raw 4 gives 200 lx.
                    event.addNewValue( Constants.Light, lightLevel * 50f, "lx" );
                    offset += 2;
                    
                    int lightWcm2 = Utils.bytesToInt( new byte[] { payload[offset], payload[offset+1] } );
                    if ( lightWcm2 >= 0x8000 )
                        lightWcm2 = lightWcm2 - (0xFFFF + 1);
                    // The raw UV value is in hundredths, e.g. raw 350 gives 3.5.
                    event.addNewValue( Constants.UvIndex, lightWcm2 / 100f, "" );
                    offset += 2;
                    
                    int temp = Utils.bytesToInt( new byte[] { payload[offset], payload[offset+1] } );
                    if ( temp >= 0x8000 )
                        temp = temp - (0xFFFF + 1);
                    event.addNewValue( Constants.Temperature, temp / 10.0f, "°C" );
                    offset += 2;
                    calendar.add( Calendar.SECOND, _intervalInSeconds );
                    
                    result[k] = event;
                }
                break;
            }
            // For a format code not listed above, result stays null, so callers must check for
            // null before using the array.
            default: {
                break;
            }
        }
        
        return result;
    } 
    
}
