/*
 * Checks how the start form and the read command react to different chapter indexes and to a saved
 * position that points nowhere. runWithIndex writes a custom index file into a temporary folder.
 * It then loads a Callable check class through a new class loader that searches that folder before
 * the class path, so the MIDlet started inside the check reads the custom index. The last test
 * instead runs in the normal loader with the default index.
 */
import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BookMenuTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** 在只认一份自己的 /index 的类加载器里运行 check */
    private void runWithIndex(String[] entries, Class check) throws Exception {
        // newFolder gives every call its own directory, so indexes written by different tests
        // never collide.
        File dir = folder.newFolder();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "index")));
        // Three UTF header strings come first, the third being the entry count written as text,
        // then one UTF string per entry.
        out.writeUTF("1");
        out.writeUTF("测试");
        out.writeUTF(String.valueOf(entries.length));
        for(int i = 0; i < entries.length; i++) out.writeUTF(entries[i]);
        out.close();
        String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
        // With a null parent only bootstrap classes are shared, so the check class, Phone and the
        // MIDlet all get fresh statics. Callable and AssertionError come from the bootstrap
        // loader, which lets the cast work and lets failed assertions reach JUnit.
        URL[] urls = new URL[path.length + 1];
        // The temporary folder comes first, so its index file shadows any index on the class path
        // when it is looked up as a resource.
        urls[0] = dir.toURI().toURL();
        for(int i = 0; i < path.length; i++) urls[i + 1] = new File(path[i]).toURI().toURL();
        ((Callable)new URLClassLoader(urls, null).loadClass(check.getName()).newInstance()).call();
    }

    /**
     * Check classes must be public static with a no-arg constructor, because newInstance creates
     * them by name inside the other loader.
     */
    public static class OnlyExitOffered implements Callable {
        public Object call() throws Exception {
            assertTrue(Phone.start() instanceof Form);
            assertFalse(Phone.has("看书"));
            assertTrue(Phone.has("退出"));
            return null;
        }
    }

    @Test
    public void indexWithoutValidEntriesOffersOnlyExit() throws Exception {
        // chapter1 has no page count and the second entry has an empty path, so both fail
        // ChapterEntry.parse and no read command is offered.
        runWithIndex(new String[] {"chapter1", ",572,无路径"}, OnlyExitOffered.class);
    }

    public static class SingleChapterOpensDirectly implements Callable {
        public Object call() throws Exception {
            Form form = (Form)Phone.start();
            PageCanvas canvas = (PageCanvas)Phone.pressAndWait("看书");
            // With one valid entry, read skips the list and opens that chapter directly; back then
            // returns to the start form, not a list.
            assertEquals("/chapter2", ((ChapterReader)Phone.field(canvas, "reader")).resourcePath);
            assertSame(form, Phone.pressAndWait("返回"));
            return null;
        }
    }

    @Test
    public void invalidEntriesAreSkipped_aSingleChapterOpensDirectlyAndReturnsToTheForm() throws Exception {
        runWithIndex(new String[] {"chapter1", "chapter2,572,第二章"}, SingleChapterOpensDirectly.class);
    }

    @Test
    public void savedChapterNotInTheIndexFallsBackToTheFirst() throws Exception {
        // A saved book that matches no index path still makes read open a reader directly, on the
        // first chapter.
        Phone.start();
        ExitPositionStore.lastBook = "/gone";
        ExitPositionStore.lastPage = 0;
        ExitPositionStore.savePosition();
        PageCanvas canvas = (PageCanvas)Phone.pressAndWait("看书");
        assertEquals("/chapter1", ((ChapterReader)Phone.field(canvas, "reader")).resourcePath);
    }
}
