/*
 * Builds raw measurement responses in measurements(), decodes them with ResponseHandler and checks
 * each data format. Values are signed 16-bit tenths in a set order per format, each tagged with a
 * type code and unit. Each measurement's time is START plus one interval per measurement. The
 * chunk's offset is counted in raw values, so with three values per measurement an offset of 6
 * puts the first one 2 intervals after START.
 */
package de.renrator.telid300interface.response;

import static org.junit.Assert.assertEquals;

import de.renrator.telid300interface.TELIDDataProtocol;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Each data format: values, units and order, and one interval a measurement from the chunk's offset on. */
public class GetMeasurementsResponseTest {
    private static final Calendar START = new GregorianCalendar(2026, Calendar.JANUARY, 1, 12, 0, 0);
    private static final int INTERVAL = 60;

    @Test
    public void humidityAndTemperature() {
        TELIDDataProtocol[] log = measurements(0x02, 4, 455, 215, 460, -35);
        // Format 0x02 gives humidity (type 3, %) then temperature (type 1, °C). Offset 4 over two
        // values per measurement starts at 2 intervals, and -35 reads as -3.5°C.
        assertMeasurement(log[0], 2, "3:45.5%", "1:21.5°C");
        assertMeasurement(log[1], 3, "3:46.0%", "1:-3.5°C");
    }

    @Test
    public void threeTemperatures() {
        TELIDDataProtocol[] log = measurements(0x03, 6, -200, 30, 250, -199, 31, 251);
        assertMeasurement(log[0], 2, "1:-20.0°C", "1:3.0°C", "1:25.0°C");
        assertMeasurement(log[1], 3, "1:-19.9°C", "1:3.1°C", "1:25.1°C");
    }

    @Test
    public void temperatureHumidityAndPressure() {
        TELIDDataProtocol[] log = measurements(0x04, 3, 215, 455, 10130, 216, 456, 10131);
        // Format 0x04 gives temperature, humidity and pressure, with 10130 read as 1013.0 mBar of
        // type 4.
        assertMeasurement(log[0], 1, "1:21.5°C", "3:45.5%", "4:1013.0mBar");
        assertMeasurement(log[1], 2, "1:21.6°C", "3:45.6%", "4:1013.1mBar");
    }

    @Test
    public void lightAndTemperature() {
        TELIDDataProtocol[] log = measurements(0x05, 0, 20, 150, -55);
        // Format 0x05 takes all three raw values for one measurement.
        assertEquals(1, log.length);
        // Raw 20 comes out as 1000.0 lx of type 11, and the type-10 value has an empty unit.
        assertMeasurement(log[0], 0, "11:1000.0lx", "10:1.5", "1:-5.5°C");
    }

    private static TELIDDataProtocol[] measurements(int _format, int _offset, int... _values) {
        // The values start after a 12-byte header, two little-endian bytes each.
        ByteBuffer payload = ByteBuffer.allocate(12 + 2 * _values.length).order(ByteOrder.LITTLE_ENDIAN);
        // Byte 8 holds the count of raw values, not measurements, and byte 9 holds the format.
        payload.put(0, (byte) 0x46).putShort(6, (short) _offset).put(8, (byte) _values.length).put(9, (byte) _format);
        for (int i = 0; i < _values.length; i++) {
            payload.putShort(12 + 2 * i, (short) _values[i]);
        }
        GetMeasurementsResponse response = (GetMeasurementsResponse) ResponseHandler.decodeResponse(payload.array(), "01.45");
        return response.getMeasurements(START, INTERVAL);
    }

    private static void assertMeasurement(TELIDDataProtocol _measurement, int _intervals, String... _values) {
        // Offset plus index gives the number of intervals, for example 2 × 60 s = 120000 ms after
        // START.
        assertEquals(START.getTimeInMillis() + _intervals * INTERVAL * 1000L, _measurement.getTimestamp().getTimeInMillis());
        assertEquals(_values.length, _measurement.getSensorValueCount());
        for (int i = 0; i < _values.length; i++) {
            TELIDDataProtocol.SensorValue value = _measurement.getSensorValue(i);
            // Type, value and unit are joined as "type:valueunit" so one string pins all three.
            assertEquals(_values[i], value.getType() + ":" + value.getValue() + value.getUnit());
        }
    }
}
