/*
 * Checks Utils' date-time text in both directions and the NDEF external type that Constants builds
 * for a model.
 */
package de.renrator.telid300interface.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The helpers that apps call on their own. */
public class HelpersTest {

    @Test
    public void dateAndTimeTextRoundTrip() {
        Calendar time = new GregorianCalendar(2026, Calendar.MARCH, 5, 7, 8, 9);
        // The format is year-month-day and 24-hour time, zero-padded. Parsing text in another form
        // returns null rather than throwing.
        assertEquals("2026-03-05 07:08:09", Utils.getDateTimeString(time));
        assertEquals(time.getTimeInMillis(), Utils.getCalendarFromDateTimeString("2026-03-05 07:08:09").getTimeInMillis());
        assertNull(Utils.getCalendarFromDateTimeString("5.3.2026"));
    }

    @Test
    public void externalTypeOfAModel() {
        // The type is the prefix plus the model code and '0'. An unknown model gives only the
        // prefix.
        assertEquals("renrator.de:25SQCMICSNO0", Constants.GetNdefExternType("392"));
        assertEquals("renrator.de:25SQCMICSNS0", Constants.GetNdefExternType("329.l"));
        assertEquals("renrator.de:25SQCMICSN", Constants.GetNdefExternType("999"));
    }
}
