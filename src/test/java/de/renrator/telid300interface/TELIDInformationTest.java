/*
 * Checks how TELIDInformation reads a UID string: the fixed prefix, one model-code character, one
 * version character and a seven-digit serial. Each known model code maps to a type string, a
 * description and an array of quantities.
 */
package de.renrator.telid300interface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import de.renrator.telid300interface.helper.Constants;

import org.junit.Test;

public class TELIDInformationTest {

    @Test
    public void rejectsAShortOrForeignUid() {
        // The first UID is too short for a seven-digit serial, and the second carries different
        // leading digits. Both are refused in the constructor.
        assertThrows(IllegalArgumentException.class, () -> new TELIDInformation("UID=25SQCMICSNK012"));
        assertThrows(IllegalArgumentException.class, () -> new TELIDInformation("UID=99SQCMICSNK01234"));
    }

    @Test
    public void modelCodeGivesTypeDescriptionAndQuantities() {
        assertModel('K', Constants.Type312, Constants.TypeDescr312, 1);
        assertModel('L', Constants.Type312_3, Constants.TypeDescr312_3, 1, 1, 1);
        assertModel('M', Constants.Type332, Constants.TypeDescr332, 3, 1);
        assertModel('N', Constants.Type315_minip, Constants.TypeDescr315_minip, 1);
        assertModel('O', Constants.Type392, Constants.TypeDescr392, 1, 3, 4);
        assertModel('S', Constants.Type392_l, Constants.TypeDescr392_l, 11, 10, 1);
        // An unknown model code still builds an object. The type string is null, while the
        // description and quantities are empty rather than null.
        TELIDInformation unknown = new TELIDInformation("UID=25SQCMICSNZ01234");
        assertNull(unknown.getTelidTypeString());
        assertEquals("", unknown.getTelidDescription());
        assertArrayEquals(new int[0], unknown.getTelidPhyisicalData());
    }

    private static void assertModel(char _code, String _type, String _description, int... _quantities) {
        // Every model shares version '0' and serial "1234567", so only the code character varies.
        TELIDInformation telid = new TELIDInformation("UID=25SQCMICSN" + _code + "0" + "1234567");
        assertEquals(_code, telid.getTelidProductCode());
        assertEquals('0', telid.getTelidProductVersion());
        assertEquals("1234567", telid.getTelidSerialNumber());
        assertEquals(_type, telid.getTelidTypeString());
        assertEquals(_description, telid.getTelidDescription());
        assertArrayEquals(_quantities, telid.getTelidPhyisicalData());
    }
}
