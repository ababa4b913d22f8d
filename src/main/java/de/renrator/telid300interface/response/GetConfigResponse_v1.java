package de.renrator.telid300interface.response;

import de.renrator.telid300interface.helper.Utils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This interface class provides methods to read the data of the TELID300 response payload
 * when a GetConfig command was executed.
 */
public class GetConfigResponse_v1 implements Serializable {
    /**
     * Kept by reference exactly as passed in. Every getter reads fixed offsets from it, using the
     * layout selected for firmware versions ending in 2, 3 or 4.
     */
    private final byte[] payload;
    
    GetConfigResponse_v1( byte[] _contents ) {
        payload = _contents;
    }
    
    /**
     * Returns the TELID300 program time (relative 32-bit Unix timestamp).
     * @return The current program time of the current logger.
     */
    public Calendar getProgramTime() {
        // Bytes 10 to 13 hold the program time in seconds. copyOfRange pads with zeros if the
        // payload ends early.
        byte[] relevantBytes = Arrays.copyOfRange( payload, 10, 14 );
        return Utils.getCalendarFromUnixEpochSeconds(relevantBytes);
    }
    
    /**
     * Returns the TELID300 start time (relative 32-bit Unix timestamp).
     * @return The start time of the current logger.
     */
    public Calendar getStartTime() {
        byte[] relevantBytes = Arrays.copyOfRange( payload, 14, 18 );
        return Utils.getCalendarFromUnixEpochSeconds(relevantBytes);
    }
    
    /**
     * Returns the TELID300 stop time (relative 32-bit Unix timestamp).
     * Note: If no valid stop time was programmed, this method will return the end time depending on
     * the start time and the number of values to store.
     * @param _numValuesPerMeasurement The number of values to store per measurement - has to match with
     *                                 the selected sensors!
     * @return The stop time of the current logger.
     */
    public Calendar getStopTime(int _numValuesPerMeasurement) {
        // The stored stop time counts only if it lies between local midnight 1970-01-01 and
        // 2099-12-30. Otherwise the end is estimated below.
        byte[] relevantBytes = Arrays.copyOfRange( payload, 18, 22 );
        Calendar calendar = Utils.getCalendarFromUnixEpochSeconds(relevantBytes);
        
        if ( calendar.before( new GregorianCalendar( 1970,0,1 ) ) ||
             calendar.after( new GregorianCalendar( 2099,11,30 ) ) ) {
            calendar = getStartTime();
            // Estimated end is start + (max measurements / values per measurement) * interval,
            // e.g. 4000 / 2 * 60 = 120000 s. Integer division drops any remainder, and 0 values
            // per measurement throws ArithmeticException.
            calendar.add( Calendar.SECOND, (getMaxNumMeasurements() / _numValuesPerMeasurement) * getIntervalInSec() );
        }
        return calendar;
    }
    
    /**
     * Returns the Interval (seconds).
     * @return The actual interval of the selected sensor(s).
     */
    public int getIntervalInSec() {
        int interval = 0;
        
        // Returns 0 when the payload has 24 bytes or fewer.
        if ( payload.length > 24 ) {
            final byte[] relevantBytes = new byte[] { payload[22], payload[23] };
            interval = Utils.bytesToInt( relevantBytes );
        }
        return interval;
    }

    /**
     * Returns the supported number of measurements.
     * @return Number of measurements that can be stored.
     */
    public int getMaxNumMeasurements() {
        int maxNum = 0;
        
        if ( payload.length > 26 ) {
            final byte[] relevantBytes = new byte[] { payload[24], payload[25] };
            maxNum = Utils.bytesToInt( relevantBytes );
        }
        return maxNum;
    }
    
    /**
     * Returns the programmed minimum limit (in degrees celsius).
     * @return Programmed minimum limit (in degrees celsius).
     */
    public float getLimitMin() {
        float limit = 0;
        if ( payload.length > 28 ) {
            final byte[] relevantBytes = new byte[] { payload[26], payload[27] };
            
            int temp = Utils.bytesToInt( relevantBytes );
            // Reinterprets the 16-bit value as signed and scales it to tenths of a degree, e.g.
            // 0xFF38 = 65336 becomes -200, which is -20.0 °C.
            if ( temp >= 0x8000 )
                temp = temp - (0xFFFF + 1);
            limit = temp / 10.0f;
        }
        return limit;
    }
    
    /**
     * Returns the programmed maximum limit (in degrees celsius).
     * @return Programmed maximum limit (in degrees celsius).
     */
    public float getLimitMax() {
        float limit = 0;
        if ( payload.length > 30 ) {
            final byte[] relevantBytes = new byte[] { payload[28], payload[29] };
            
            int temp = Utils.bytesToInt( relevantBytes );
            if ( temp >= 0x8000 )
                temp = temp - (0xFFFF + 1);
            limit = temp / 10.0f;
        }
        return limit;
    }
    
    /**
     * Returns the number of entries within the current log.
     * @return Number of current entries.
     */
    public int getCount() {
        int count = 0;
        
        if ( payload.length > 32 ) {
            final byte[] relevantBytes = new byte[] { payload[30], payload[31] };
            count = Utils.bytesToInt( relevantBytes );
        }
        return count;
    }
    
    /**
     * Returns the status of the TELID300.
     * @return Binary coded status information.
     */
    public byte getStatus() {
        // Single status byte with no length check. Payloads shorter than 33 bytes throw
        // ArrayIndexOutOfBoundsException.
        return payload[32];
    }
    //           Bit 0 = Run enabled (1) / disabled (0)
    //           Bit 1 = Roll Over on (1) / off (0)
    //           Bit 2 = Limit watch on (1) / off (0)
    //           Bit 3 = Histogramm on (1) / off (0)
    public boolean isMode_RunEnabled() {
        if ( (getStatus() & (1 << 0)) != 0x00 )
            return true;
        return false;
    }
    public boolean isMode_RollOverEnabled() {
        if ( (getStatus() & (1 << 1)) != 0x00 )
            return true;
        return false;
    }
    public boolean isMode_LimitWatchEnabled() {
        if ( (getStatus() & (1 << 2)) != 0x00 )
            return true;
        return false;
    }
    public boolean isMode_HistogramEnabled() {
        if ( (getStatus() & (1 << 3)) != 0x00 )
            return true;
        return false;
    }
    //           Bit 4 = Out of limits (1) / Within limits (0)
    //           Bit 5 = Go Bit
    //           Bit 6 = delay active (0/1)
    //           Bit 7 = end / memory full
    public boolean isStatus_OutOfLimits() {
        if ( (getStatus() & (1 << 4)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatus_GoBit() {
        if ( (getStatus() & (1 << 5)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatus_DelayActive() {
        if ( (getStatus() & (1 << 6)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatus_EndMemFull() {
        // ~0x7F keeps only bit 7 of the byte. A byte with bit 7 set is negative, so it stays
        // nonzero after promotion to int.
        if ( (getStatus() & ~0x7F) != 0x00 )
            return true;
        return false;
    }
    
    /**
     * Returns whether the TELID300 is currently logging values.
     * @return true=logging in process; false=no currently logging.
     */
    public boolean isLogging() {
        // Logging needs run enabled and the go bit set, and counts as ended once end/memory full
        // is flagged.
        if ( isMode_RunEnabled() ) {
            if ( isStatus_GoBit() ) {
                if ( !isStatus_EndMemFull() )
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the selected sensor(s).
     * @return The selected sensors as bit field (low byte first).
     */
    public int getSelectedPhysicalSizes() {
        // Sensor bit field in bytes 36 and 37, low byte first. The 0xFF masks stop sign extension
        // of bytes above 0x7F.
        return ( payload[36] & 0xFF ) + ( ( payload[37] & 0xFF ) << 8 );
    }
    
}
