package de.renrator.telid300interface.response;

import de.renrator.telid300interface.helper.BatteryState;
import de.renrator.telid300interface.helper.Utils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This interface class provides methods to read the data of the TELID300 response payload
 * when a GetConfig command was executed.
 */
public class GetConfigResponse_v2 {
    /**
     * Kept by reference. This layout is used for firmware versions not ending in 2, 3 or 4. From
     * byte 32 on it differs from v1: battery, a four-byte status, and sensors at bytes 38 and 39.
     */
    private final byte[] payload;
    
    GetConfigResponse_v2( byte[] _contents ) {
        payload = _contents;
    }
    
    /**
     * Returns the TELID300 program time (relative 32-bit Unix timestamp).
     * @return The current program time of the current logger.
     */
    public Calendar getProgramTime() {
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
     * Note: If no stop time was programmed, this method will return the end time depending on the start time and
     * the number of values to store.
     * @param _numValuesPerMeasurement The number of values to store per measurement - has to match with
     *                                 the selected sensors!
     * @return The stop time of the current logger.
     */
    public Calendar getStopTime(int _numValuesPerMeasurement) {
        // Same fallback as v1, but the lower bound is 2000-01-01, so a stop time in 1970 to 1999
        // also counts as not programmed.
        Calendar calendar = readStopTime();
        
        if ( !isStopTimeProgrammed( calendar ) ) {
            calendar = getStartTime();
            // Estimate is start + (max measurements / values per measurement) * interval, e.g.
            // 2000 / 1 * 300 = 600000 s. Passing 0 throws ArithmeticException.
            calendar.add( Calendar.SECOND, (getMaxNumMeasurements() / _numValuesPerMeasurement) * getIntervalInSec() );
        }
        return calendar;
    }
    
    /**
     * Returns if the TELID300 stop time was programmed.
     * @return true=stop time was programmed; false=instead, end memory full is selected as stop mode
     */
    public boolean isStopTimeProgrammed() {
        return isStopTimeProgrammed( readStopTime() );
    }
    
    /**
     * Returns if the TELID300 stop time was programmed.
     * @return true=stop time was programmed; false=instead, end memory full is selected as stop mode
     */
    public boolean isStopTimeProgrammed( Calendar _stopTime ) {
        // Bounds are local midnight 2000-01-01 and 2099-12-30; month arguments are zero-based, so
        // 11 is December. Outside them the tag stops on full memory instead of by time.
        if ( _stopTime.before( new GregorianCalendar( 2000,0,1 ) ) ||
             _stopTime.after( new GregorianCalendar( 2099,11,30 ) ) ) {
            return false;
        }
        return true;
    }
    
    private Calendar readStopTime() {
        // Stop time seconds are at bytes 18 to 21.
        byte[] relevantBytes = Arrays.copyOfRange( payload, 18, 22 );
        return Utils.getCalendarFromUnixEpochSeconds(relevantBytes);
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
            // Two's-complement conversion of a 16-bit value, then tenths of a degree: 0x00FA = 250
            // gives 25.0 °C, and 0xFF9C gives -10.0 °C.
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
     * Returns the battery value (raw).
     * @return Battery value (raw).
     */
    public int getBattery_raw() {
        // No length check, so payloads shorter than 34 bytes throw. The raw value is in hundredths
        // of a volt, see getBattery_Volt.
        return Utils.bytesToInt( new byte[] { payload[32], payload[33] } );
    }
    
    /**
     * Returns the status of the tag.
     * @return Binary coded status information.
     */
    public long getStatus() {
        // Status spans bytes 34 to 37, and the flag tests shift 1L to match the long result. Bits
        // 21 and 22 have no accessor.
        return Utils.bytesToLong( new byte[] { payload[34], payload[35], payload[36], payload[37] } );
    }
    /*           Bit 0 = Pristine
    *                    (Tag is in factory state)
    *            Bit 1 = ProgrammedWaitingForStart
    *                    (Programmed and waiting for start)
    *            Bit 2 = LoggingWaitingForFirstMeasurement
    *                    (Waiting for first event)
    *            Bit 3 = Logging
    *                    (Event based measurement started)
    *            Bit 4 = Stopped
    *                    (Event based measurement finished)
    *            Bit 5 = Limit Reached Temperature Max
    *            Bit 6 = Limit Reached Temperature Min
    *            Bit 7 = Recorded after Brown Out
    *                    (That means data could be corrupted)
    *            Bit 8 = Stopped Memory Full
    *            Bit 9 = Stopped End Time
    *            Bit 10 = Bus error I2C
    *            Bit 11 = Bus error SPI
    *            Bit 12 = Event Shock
    *            Bit 13 = Event Shake
    *            Bit 14 = Event Vibration
    *            Bit 15 = Event Tilt
    *            Bit 16 = Configured Shock
    *            Bit 17 = Configured Shake
    *            Bit 18 = Configured Vibration
    *            Bit 19 = Configured Tilt
    *            Bit 20 = Configured Humidity
    *            Bit 23 = Configured Limits
    *            Bit 24 = Configured Stop Full */
    public boolean isStatusFlag_Pristine() {
        //Tag is in factory state
        if ( (getStatus() & (1L << 0)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_ProgrammedWaitingForStart() {
        //Programmed and waiting for start
        if ( (getStatus() & (1L << 1)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_LoggingWaitingForFirstMeasurement() {
        //Waiting for first event
        if ( (getStatus() & (1L << 2)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_Logging() {
        //Event based measurement started
        if ( (getStatus() & (1L << 3)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_Stopped() {
        if ( (getStatus() & (1L << 4)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_LimitReached_TempMax() {
        if ( (getStatus() & (1L << 5)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_LimitReached_TempMin() {
        if ( (getStatus() & (1L << 6)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_BrownOut() {
        //That means data could be corrupted
        if ( (getStatus() & (1L << 7)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_StoppedMemoryFull() {
        if ( (getStatus() & (1L << 8)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_StoppedEndTime() {
        if ( (getStatus() & (1L << 9)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_BusErrorI2C() {
        if ( (getStatus() & (1L << 10)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_BusErrorSPI() {
        if ( (getStatus() & (1L << 11)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_EventShock() {
        if ( (getStatus() & (1L << 12)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_EventShake() {
        if ( (getStatus() & (1L << 13)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_EventVibration() {
        if ( (getStatus() & (1L << 14)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_EventTilt() {
        if ( (getStatus() & (1L << 15)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_ConfiguredShock() {
        if ( (getStatus() & (1L << 16)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_ConfiguredShake() {
        if ( (getStatus() & (1L << 17)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_ConfiguredVibration() {
        if ( (getStatus() & (1L << 18)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_ConfiguredTilt() {
        if ( (getStatus() & (1L << 19)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_ConfiguredHumidity() {
        if ( (getStatus() & (1L << 20)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_ConfiguredLimits() {
        if ( (getStatus() & (1L << 23)) != 0x00 )
            return true;
        return false;
    }
    public boolean isStatusFlag_ConfiguredStopFull() {
        if ( (getStatus() & (1L << 24)) != 0x00 )
            return true;
        return false;
    }

    
    /**
     * Returns whether the TELID300 is currently logging values.
     * @return true=logging in process; false=no currently logging.
     */
    public boolean isLogging() {
        //Check if a programming has been executed
        if ( isStatusFlag_ProgrammedWaitingForStart() ) {
            // Reached only when the programmed flag is set. The result is true before event
            // logging starts, or during logging while the stopped flag is clear. Without the
            // programmed flag it is false whatever the other bits say.
            if ( isStatusFlag_Logging() ) {
                if ( !isStatusFlag_Stopped() )
                    return true;
            }
            else //not isStatusFlag_Logging()
                return true;
        }
        
        return false;
    }
    
    /**
     * Returns the selected sensor(s).
     * @return The selected sensors as bit field.
     */
    public int getSelectedPhysicalSizes() {
        // Sensor bit field at bytes 38 and 39 with no length check. Shorter payloads throw.
        final byte[] relevantBytes = new byte[] { payload[38], payload[39] };
        return Utils.bytesToInt( relevantBytes );
    }
    
    /**
     * Returns the shock threshold.
     * @return The programmed shock threshold, or 0 if not contained in the payload.
     */
    public int getShockThreshold() {
        int value = 0;
        
        // Returns 0 when the payload stops before byte 42, so payloads without this field read as
        // 0.
        if ( payload.length >= 42 ) {
            final byte[] relevantBytes = new byte[] { payload[40], payload[41] };
            value = Utils.bytesToInt( relevantBytes );
        }
        return value;
    }
    
    /**
     * Returns the raw battery reference value.
     * @return Battery reference value, or 0 if not contained in the payload.
     */
    public int getBatReference_raw() {
        int value = 0;
        
        // A zero here, from a short payload or a zero field, makes getBattery_Status report
        // UNKNOWN.
        if ( payload.length >= 44 ) {
            final byte[] relevantBytes = new byte[] { payload[42], payload[43] };
            value = Utils.bytesToInt( relevantBytes );
        }
        return value;
    }    
    
    /**
     * Returns the battery value in V.
     * @return Battery value in V.
     */
    public float getBattery_Volt() {
        // Raw value is in hundredths of a volt, e.g. 298 gives 2.98 V.
        return getBattery_raw() / 100.0f;
    }
    
    /**
     * Returns the battery reference value in V.
     * @return Battery reference value in V.
     */
    public float getBatRef_Volt() {
        return getBatReference_raw() / 100.0f;
    }
    
    /**
     * Returns the current battery state.
     * @return Battery state: unknown, perfect, ok, empty
     */
    public BatteryState getBattery_Status() {
        BatteryState state = BatteryState.UNKNOWN;
        
        // With no reference value the state cannot be judged, so UNKNOWN is kept.
        int batRef = getBatReference_raw();
        if ( batRef != 0 ) {
            int batValue = getBattery_raw();
            // This is the drop below the reference in hundredths of a volt. Under 50 (0.5 V) is
            // PERFECT, under 70 is OK, and anything else is EMPTY. Example: reference 300 and
            // battery 240 give 60, which is OK. A battery above the reference gives a negative
            // diff, which is PERFECT.
            int diff = batRef - batValue;
            
            if ( diff < 50 )
                state = BatteryState.PERFECT;
            else if ( diff < 70 )
                state = BatteryState.OK;
            else
                state = BatteryState.EMPTY;
        }
        return state;
    }
    
}
