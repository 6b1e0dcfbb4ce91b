/*
 * Exercises each feature of FormBook end to end through Phone: the start form, the chapter list,
 * opening chapters, paging by command, key and tap, colour toggling, saving and resuming the
 * position, and the spacing commands. Private state, such as the reader, the current page, the
 * layout counts and the menu's entries, is read or altered through Phone.field. The helpers open,
 * page, paint and background let tests move to a chapter and inspect what the canvas draws.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Phone;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** 每个功能一个测试，经由无界面 MicroEmulator 里的 FormBook */
public class FormBookTest {
    private Displayable form;

    @Before
    public void start() throws Exception {
        // These statics outlive each test in the same JVM, so they are cleared before the MIDlet
        // starts.
        ExitPositionStore.lastBook = null;
        ExitPositionStore.lastPage = 0;
        form = Phone.start();
    }

    /** 从列表打开第一章 */
    private PageCanvas open() throws Exception {
        // The list opens with the first chapter selected, so 阅读 opens /chapter1.
        Phone.pressAndWait("看书");
        return (PageCanvas)Phone.pressAndWait("阅读");
    }

    private static Page page(PageCanvas canvas) throws Exception {
        // currentPage is private to the canvas and is read by reflection.
        return (Page)Phone.field(canvas, "currentPage");
    }

    @Test
    public void startShowsImageWithReadAndExit_exitEndsTheMidlet() throws Exception {
        assertNotNull(((ImageItem)((Form)form).get(0)).getImage());
        assertTrue(Phone.has("看书"));
        Phone.press("退出");
        // After exit, the bridge no longer holds a context for the MIDlet.
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
    }

    @Test
    public void readListsTheIndexTitles_backReturnsToTheForm() throws Exception {
        List list = (List)Phone.pressAndWait("看书");
        assertEquals("小镇的一天", list.getTitle());
        assertEquals(2, list.size());
        assertEquals("第一章 早晨", list.getString(0));
        assertEquals("第二章 夜晚", list.getString(1));
        assertSame(form, Phone.pressAndWait("返回"));
    }

    @Test
    public void openShowsTheChapterFromItsStart_missingFileIsReportedInTheTitle() throws Exception {
        List list = (List)Phone.pressAndWait("看书");
        // Reaching into the menu's entries array lets the test point the first chapter at a
        // resource that does not exist.
        ChapterEntry[] entries = (ChapterEntry[])Phone.field(Phone.field(Phone.midlet, "menu"), "entries");
        entries[0].path = "/missing";
        // press is used instead of pressAndWait because a failed open keeps the list on screen and
        // only changes its title.
        Phone.press("阅读");
        assertEquals("无法打开:第一章 早晨", list.getTitle());
        list.setSelectedIndex(1, true);
        PageCanvas canvas = (PageCanvas)Phone.pressAndWait("阅读");
        assertEquals("/chapter2", ((ChapterReader)Phone.field(canvas, "reader")).resourcePath);
        // A freshly opened chapter starts at offset 0.
        assertEquals(0, page(canvas).offset);
        assertTrue(page(canvas).text.length() > 8);
    }

    @Test
    public void nextAndDownMoveOnUntilTheEnd() throws Exception {
        PageCanvas canvas = open();
        Page before = page(canvas);
        Phone.press("下页");
        // Each forward step starts exactly where the previous page ended, at its offset plus its
        // length.
        assertEquals(before.offset + before.length, page(canvas).offset);
        // The loop stops at the end marker, with a cap of 50 steps so a reader that never reaches
        // the end fails instead of hanging.
        for(int i = 0; i < 50 && !page(canvas).text.endsWith("<结束>\n"); i++) {
            before = page(canvas);
            canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
            assertEquals(before.offset + before.length, page(canvas).offset);
        }
        assertTrue(page(canvas).text.endsWith("<结束>\n"));
    }

    @Test
    public void prevAndUpReturnExactly() throws Exception {
        PageCanvas canvas = open();
        Phone.press("下页");
        int second = page(canvas).offset;
        Phone.press("下页");
        // Going back after two steps forward lands exactly on the second page's start, not on an
        // estimate.
        Phone.press("上页");
        assertEquals(second, page(canvas).offset);
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        // UP steps back once more, to the first page.
        assertEquals(0, page(canvas).offset);
    }

    @Test
    public void tapOnTheProgressBarJumpsToThatShare() throws Exception {
        PageCanvas canvas = open();
        // The expected target is 1508 / 2 = 754; the first page's length is used as the allowed
        // miss.
        int half = 1508 / 2, length = page(canvas).length;
        // A tap at y 100 is off the progress bar and leaves the page at 0; a tap at y 5 and
        // mid-width jumps to about half.
        canvas.pointerPressed(canvas.getWidth() / 2, 100);
        assertEquals(0, page(canvas).offset);
        canvas.pointerPressed(canvas.getWidth() / 2, 5);
        assertTrue(Math.abs(page(canvas).offset - half) <= length);
    }

    /** 把 canvas 画到图上，返回全部像素 */
    private static int[] paint(PageCanvas canvas) {
        // Renders into an off-screen image so the pixels can be read without a real screen.
        int w = canvas.getWidth(), h = canvas.getHeight();
        Image image = Image.createImage(w, h);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    private static int background(PageCanvas canvas) {
        int[] pixels = paint(canvas);
        // The bottom-right pixel is taken as the background colour, and the mask drops the alpha
        // byte.
        return pixels[pixels.length - 1] & 0xffffff;
    }

    @Test
    public void colorTogglesTheBackground() throws Exception {
        PageCanvas canvas = open();
        // White by default; each press of 设置颜色 flips the background between white and black.
        assertEquals(0xffffff, background(canvas));
        Phone.press("设置颜色");
        assertEquals(0x000000, background(canvas));
        Phone.press("设置颜色");
        assertEquals(0xffffff, background(canvas));
    }

    @Test
    public void nightModeShowsTheInvalidPageMessage() throws Exception {
        // Setting the first chapter's pages to 0 before opening it makes its page invalid, so the
        // canvas draws its invalid-page message.
        Phone.pressAndWait("看书");
        ((ChapterEntry[])Phone.field(Phone.field(Phone.midlet, "menu"), "entries"))[0].pages = 0;
        PageCanvas canvas = (PageCanvas)Phone.pressAndWait("阅读");
        Phone.press("设置颜色");
        int[] pixels = paint(canvas);
        boolean shown = false;
        // On the black night background, any non-black pixel shows the message was drawn in a
        // visible colour.
        for(int i = 0; i < pixels.length; i++) shown |= (pixels[i] & 0xffffff) != 0;
        assertTrue(shown);
    }

    @Test
    public void backStoresThePositionAndTheNextReadResumesThere() throws Exception {
        PageCanvas canvas = open();
        Phone.press("下页");
        int offset = page(canvas).offset;
        // Back from the reader returns to the list and writes record 1 as path,offset.
        assertTrue(Phone.pressAndWait("返回") instanceof List);
        RecordStore rs = RecordStore.openRecordStore("ExitPosition", false);
        assertEquals("/chapter1," + offset, new String(rs.getRecord(1)));
        rs.closeRecordStore();
        Phone.pressAndWait("返回");
        // With a saved position, 看书 skips the list and reopens the saved chapter at the saved
        // offset.
        canvas = (PageCanvas)Phone.pressAndWait("看书");
        assertEquals("/chapter1", ((ChapterReader)Phone.field(canvas, "reader")).resourcePath);
        assertEquals(offset, page(canvas).offset);
    }

    @Test
    public void spacingCommandsCloseTheReaderAndTightenTheNextOne() throws Exception {
        PageCanvas canvas = open();
        // The layout counts are private Integer fields, read by reflection.
        int lines = ((Integer)Phone.field(canvas, "linesPerPage")).intValue();
        int chars = ((Integer)Phone.field(canvas, "charsPerLine")).intValue();
        // Each spacing command closes the reader and returns to the list; reopening then shows
        // fewer lines per page or fewer characters per line.
        assertTrue(Phone.pressAndWait("调整行间距") instanceof List);
        canvas = (PageCanvas)Phone.pressAndWait("阅读");
        assertTrue(((Integer)Phone.field(canvas, "linesPerPage")).intValue() < lines);
        assertTrue(Phone.pressAndWait("调整字符间距") instanceof List);
        canvas = (PageCanvas)Phone.pressAndWait("阅读");
        assertTrue(((Integer)Phone.field(canvas, "charsPerLine")).intValue() < chars);
    }
}
