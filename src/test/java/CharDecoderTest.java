/*
 * Checks that decodeChars joins bytes in pairs, low byte first, including bytes above 0x7F; the
 * count 6 stops it after three characters and leaves the last pair unread.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CharDecoderTest {
    @Test
    public void twoBytesLowFirstMakeOneCharIncludingBytesAbove0x7F() {
        byte[] bytes = {0x2D, 0x4E, (byte)0xFD, (byte)0x56, 0x41, 0x00, 0x7A, 0x00};
        assertEquals("中国A", CharDecoder.decodeChars(bytes, 6));
    }
}
