/*
 * Checks SafeParser's int and float parsing: a well-formed string gives its value, while trailing
 * letters, null or an empty string give back the supplied default.
 */
package app.boot;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeParserTest {

    @Test
    public void parsesNumbersAndFallsBackOnBadInput() {
        assertEquals(12, SafeParser.parseIntOr("12", 5));
        assertEquals(5, SafeParser.parseIntOr("12a", 5));
        assertEquals(5, SafeParser.parseIntOr(null, 5));
        assertEquals(1.5f, SafeParser.parseFloatOr("1.5", 0f), 0f);
        assertEquals(2f, SafeParser.parseFloatOr("", 2f), 0f);
    }
}
