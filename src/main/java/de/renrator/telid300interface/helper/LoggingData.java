/*
 * Stores one logging run: a start time, a sampling interval in seconds, and the measurements in
 * the order they were added, which the index-based reads then return.
 */
package de.renrator.telid300interface.helper;

import de.renrator.telid300interface.TELIDDataProtocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Class for handling of measurement and parameters data.
 *
 */
public class LoggingData implements Serializable {

    private final Calendar startTime;
    private final int intervalInSec;
    private final List<TELIDDataProtocol> measurements;

    public LoggingData(Calendar _startTime, int _intervalSec) {
        this.startTime = _startTime;
        this.intervalInSec = _intervalSec;
        this.measurements = new ArrayList<>();
    }

    public void addMeasurement(TELIDDataProtocol _measurement) {
        measurements.add(_measurement);
    }

    /**
     * A null array is ignored, but null entries inside it are added as they are.
     */
    public void addMeasurements(TELIDDataProtocol[] _measurements) {
        if (_measurements != null) {
            measurements.addAll(Arrays.asList(_measurements));
        }
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public int getIntervalInSec() {
        return intervalInSec;
    }

    public int getMeasurementCount() {
        return measurements.size();
    }

    /**
     * Builds a new array on each call, so replacing its slots leaves the list unchanged; the
     * measurement objects themselves are shared.
     */
    public TELIDDataProtocol[] getDataProtocol() {
        TELIDDataProtocol[] _dataProtocol = new TELIDDataProtocol[measurements.size()];
        for (int i = 0; i < _dataProtocol.length; i++) {
            _dataProtocol[i] = measurements.get(i);
        }
        return _dataProtocol;
    }

    /**
     * Indexes at or past the count return null. A negative index is not caught, and ArrayList.get
     * throws IndexOutOfBoundsException.
     */
    public TELIDDataProtocol getMeasurement(int _index) {
        if (_index < getMeasurementCount()) {
            return measurements.get(_index);
        }
        return null;
    }
}
