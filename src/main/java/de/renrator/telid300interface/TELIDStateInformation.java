package de.renrator.telid300interface;

import de.renrator.telid300interface.helper.BatteryState;
import de.renrator.telid300interface.helper.Constants;
import de.renrator.telid300interface.response.GetConfigResponse_v1;
import de.renrator.telid300interface.response.GetConfigResponse_v2;

import java.util.Calendar;

/**
 * Wraps exactly one configuration response, v1 or v2, chosen by constructor; getters use whichever
 * is non-null and throw IllegalStateException if the given response was null, except
 * getBatteryState.
 */
public class TELIDStateInformation {

    private final String remarks;
    private final GetConfigResponse_v1 configResponseV1;
    private final GetConfigResponse_v2 configResponseV2;
    private final TELIDInformation telidInfo;

    /***
     * Instantiate TELIDStateInformation
     *
     * @param _getConfigResponse_v1 GetConfigResponse_v1 class
     * @param _remarks              The string with remarks
     * @param _telid                The class with TELIDInformation for this device
     */
    public TELIDStateInformation(GetConfigResponse_v1 _getConfigResponse_v1, String _remarks, TELIDInformation _telid) {
        // telidInfo must not be null; getNumValuesPerMeasurement, and every count derived from it,
        // dereferences it.
        this.configResponseV1 = _getConfigResponse_v1;
        this.configResponseV2 = null;
        this.remarks = _remarks;
        this.telidInfo = _telid;
    }

    /***
     * Instantiate TELIDStateInformation
     *
     * @param _getConfigResponse_v2 GetConfigResponse_v2 class
     * @param _remarks              The string with remarks
     * @param _telid                The class with TELIDInformation for this device
     */
    public TELIDStateInformation(GetConfigResponse_v2 _getConfigResponse_v2, String _remarks, TELIDInformation _telid) {
        this.configResponseV1 = null;
        this.configResponseV2 = _getConfigResponse_v2;
        this.remarks = _remarks;
        this.telidInfo = _telid;
    }


    /***
     * Gets the number of values per measurement
     *
     * @return Number of values per measurement
     */
    public int getNumValuesPerMeasurement() {
        // Follows the product code and matches the array lengths from
        // TELIDInformation.getTelidPhyisicalData; unknown codes fall back to 1, which keeps the
        // divisions below from dividing by zero.
        switch (telidInfo.getTelidProductCode()) {
            case Constants.T392_l:
            case Constants.T392:
            case Constants.T312_3:
                return 3;
            case Constants.T332:
                return 2;
            default:
                return 1;
        }
    }

    /***
     * Gets the current remarks
     *
     * @return Remarks
     */
    public String getRemarks() {
        return this.remarks;
    }

    /***
     * Gets the programmed start time
     *
     * @return Programmed start time
     */
    public Calendar getProgrammedStartTime() {
        if (configResponseV1 != null) {
            return configResponseV1.getStartTime();
        } else {
            if (configResponseV2 != null) {
                return configResponseV2.getStartTime();
            } else {
                throw (new IllegalStateException("ConfigResponse is null"));
            }
        }
    }

    /***
     * Gets the programmed interval in seconds
     *
     * @return Programmed interval in seconds
     */
    public int getIntervalInSeconds() {
        if (configResponseV1 != null) {
            return configResponseV1.getIntervalInSec();
        } else {
            if (configResponseV2 != null) {
                return configResponseV2.getIntervalInSec();
            } else {
                throw (new IllegalStateException("ConfigResponse is null"));
            }
        }
    }

    /***
     * Gets the number of logged measurements
     *
     * @return Number of logged measurements
     */
    public int getNumberLoggedMeasurements() {
        if (configResponseV1 != null) {
            // The raw count is in values, not measurements; integer division drops a partial set,
            // e.g. count 301 for code 'O' gives 100.
            return (configResponseV1.getCount() / this.getNumValuesPerMeasurement());
        } else {
            if (configResponseV2 != null) {
                return (configResponseV2.getCount() / this.getNumValuesPerMeasurement());
            } else {
                throw (new IllegalStateException("ConfigResponse is null"));
            }
        }
    }

    /***
     * Gets the available TELID memory for logged measurements
     *
     * @return Available TELID memory for logged measurements
     */
    public int getMaxNumberMeasurements() {
        if (configResponseV1 != null) {
            // Same conversion as the logged count: a raw capacity of 1000 values on a code 'M'
            // TELID gives 500 measurements.
            return (configResponseV1.getMaxNumMeasurements() / this.getNumValuesPerMeasurement());
        } else {
            if (configResponseV2 != null) {
                return (configResponseV2.getMaxNumMeasurements() / this.getNumValuesPerMeasurement());
            } else {
                throw (new IllegalStateException("ConfigResponse is null"));
            }
        }
    }

    /***
     * Checks if the TELID is currently logging
     *
     * @return True if the device is currently logging
     */
    public boolean getStatus_isLogging() {
        if (configResponseV1 != null) {
            return configResponseV1.isLogging();
        } else {
            if (configResponseV2 != null) {
                return configResponseV2.isLogging();
            } else {
                throw (new IllegalStateException("ConfigResponse is null"));
            }
        }
    }

    /***
     * Gets the battery status of the TELIDLogger (instance of GetConfigResponse_v1 doesn't support battery status)
     *
     * @return The Battery state, UNKNOWN if not supported
     */
    public BatteryState getBatteryState() {
        // Only v2 carries battery data; a v1 response and a null v2 response both give UNKNOWN
        // instead of an exception.
        if (configResponseV2 != null) {
            return this.configResponseV2.getBattery_Status();
        } else {
            return BatteryState.UNKNOWN;
        }
    }

    /***
     * Parse all current settings and determine expected stop time
     *
     * @return Expected stop time
     */
    public Calendar getExpectedStopTime() {
        if (configResponseV1 != null) {
            // The response computes the stop time from the values per measurement, so the product
            // code affects the result.
            return this.configResponseV1.getStopTime(this.getNumValuesPerMeasurement());
        } else {
            if (configResponseV2 != null) {
                return this.configResponseV2.getStopTime(this.getNumValuesPerMeasurement());
            } else {
                throw (new IllegalStateException("ConfigResponse is null"));
            }
        }
    }


    /**
     * Limits come back as float, while TELIDProgramParameters takes them as int.
     */
    public float getLimitMin() {
        if (configResponseV1 != null) {
            return configResponseV1.getLimitMin();
        } else {
            if (configResponseV2 != null) {
                return configResponseV2.getLimitMin();
            } else {
                throw (new IllegalStateException("ConfigResponse is null"));
            }
        }
    }

    public float getLimitMax() {
        if (configResponseV1 != null) {
            return configResponseV1.getLimitMax();
        } else {
            if (configResponseV2 != null) {
                return configResponseV2.getLimitMax();
            } else {
                throw (new IllegalStateException("ConfigResponse is null"));
            }
        }
    }
}
