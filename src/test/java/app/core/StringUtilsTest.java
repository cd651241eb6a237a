/*
 * Tests StringUtils: a slash or question mark makes a file name invalid, and search text becomes a
 * LIKE pattern with _ and % escaped and a % at each end.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void fileNamesWithForbiddenCharactersAreRefused() {
        assertNull(StringUtils.findInvalidFileChars("Holiday 2024"));
        assertNotNull(StringUtils.findInvalidFileChars("a/b"));
        assertNotNull(StringUtils.findInvalidFileChars("what?"));
    }

    @Test
    public void searchPatternEscapesLikeWildcards() {
        assertEquals("%a\\_b\\%%", StringUtils.toLikePattern("a_b%"));
        // Null gives a lone %.
        assertEquals("%", StringUtils.toLikePattern(null));
    }
}
