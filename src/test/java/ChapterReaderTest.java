/*
 * Drives ChapterReader over the small /lines resource to pin down paging: how line breaks count
 * toward a page, the end marker, stepping back without history, and clamping of seek offsets.
 * Offsets and lengths are in bytes, two per character.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** /lines 是 "ab\r\n\r\ncd\r\nef"，24 字节 */
public class ChapterReaderTest {
    /**
     * The helper always parses at index 0 and sets the layout before any page is read.
     */
    private static ChapterReader reader(String source, int linesPerPage, int charsPerLine) {
        ChapterEntry entry = new ChapterEntry();
        entry.parse(source, 0);
        ChapterReader reader = new ChapterReader(entry);
        assertTrue(reader.open());
        reader.setLayout(linesPerPage, charsPerLine, 100);
        return reader;
    }

    @Test
    public void carriageReturnsAreSkippedButCounted_emptyLinesDoNotCount_endIsMarked() {
        ChapterReader reader = reader("lines,24", 2, 10);
        Page first = reader.nextPage();
        assertEquals(0, first.offset);
        assertEquals("ab\n\ncd\n", first.text);
        // The ten characters a, b, CR, LF, CR, LF, c, d, CR, LF make 20 bytes; the empty line
        // between ab and cd does not use up one of the two lines.
        assertEquals(20, first.length);
        Page last = reader.nextPage();
        assertEquals(20, last.offset);
        // The remaining 4 bytes hold ef, and the end marker line is appended after them.
        assertEquals("ef\n<结束>\n", last.text);
    }

    @Test
    public void prevPageWithoutHistoryStepsBackOnePageOfCharacters() {
        ChapterReader reader = reader("lines,24", 2, 3);
        reader.seekPage(20);
        // With no earlier page recorded, it moves back 2 lines × 3 characters = 6 from offset 20
        // and lands on 14.
        assertEquals(14, reader.prevPage().offset);
    }

    @Test
    public void seekPageClampsAndKeepsOffsetsEven() {
        ChapterReader reader = reader("lines,24", 2, 10);
        // -5 clamps to 0, 99 clamps to 22 (the last even offset below the 24-byte end), and 7
        // rounds down to 6 so a two-byte character is never split.
        assertEquals(0, reader.seekPage(-5).offset);
        assertEquals(22, reader.seekPage(99).offset);
        assertEquals(6, reader.seekPage(7).offset);
    }

    @Test
    public void missingResourceFailsToOpen() {
        ChapterEntry entry = new ChapterEntry();
        // The entry itself parses; only opening the absent resource fails.
        entry.parse("nothing,10", 0);
        assertFalse(new ChapterReader(entry).open());
    }
}
