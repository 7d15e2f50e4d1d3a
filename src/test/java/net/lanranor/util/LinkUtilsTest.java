/*
 * Checks that LinkUtils turns bare www and http(s) addresses into URLSpans while keeping the
 * visible text, and that its link check honours a character limit.
 */
package net.lanranor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkUtilsTest {

    @Test
    public void linksBecomeClickableAndKeepTheirText() {
        Spanned text = LinkUtils.Companion.withClickableLinks("Visit www.Example.org\nor https://lanranor.net/a");

        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, spans.length);
        assertEquals("http://www.Example.org", spans[0].getURL());
        assertEquals("https://lanranor.net/a", spans[1].getURL());
        assertEquals("www.Example.org", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // Line breaks survive the conversion.
        assertTrue(text.toString().contains("\n"));
    }

    @Test
    public void hyperlinkCheckLooksOnlyWithinTheLimit() {
        String text = "Program at www.lanranor.net";
        assertTrue(LinkUtils.Companion.stringHasHyperlink(text, 0));
        // With a limit of 10 only "Program at" is searched and the link starting at index 11 is
        // missed; 0 searches the whole text.
        assertFalse(LinkUtils.Companion.stringHasHyperlink(text, 10));
        assertFalse(LinkUtils.Companion.stringHasHyperlink("no link here", 0));
    }
}
