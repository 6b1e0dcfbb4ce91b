/*
 * Covers ChapterEntry.parse on comma-separated path,pages,title text. The path gets a leading
 * slash, and a missing or empty title becomes the one-based position in brackets.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChapterEntryTest {
    /**
     * The helper asserts parse's boolean result, so every call also checks validity.
     */
    private static ChapterEntry parse(String source, int index, boolean valid) {
        ChapterEntry entry = new ChapterEntry();
        assertEquals(valid, entry.parse(source, index));
        return entry;
    }

    @Test
    public void fullAndPathPagesFormsGivePathFromRootAndTitle() {
        ChapterEntry entry = parse("c1,40,Intro", 0, true);
        assertEquals("/c1", entry.path);
        assertEquals(40, entry.pages);
        assertEquals("Intro", entry.title);
        // Index 2 gives [3] and index 0 gives [1].
        assertEquals("[3]", parse("c1,40", 2, true).title);
        assertEquals("[1]", parse("c1,40,", 0, true).title);
    }

    @Test
    public void entriesWithoutPagesOrPathAreInvalid() {
        // No comma, a non-numeric page count and an empty path each make parse return false.
        parse("c1", 0, false);
        parse("c1,x,Intro", 0, false);
        parse(",40,Intro", 0, false);
    }
}
