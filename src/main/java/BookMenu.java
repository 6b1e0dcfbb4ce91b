/*
 * Loads a book's chapter index from the /index resource once, at construction, then shows the
 * chapters as a list and opens a chosen one in a PageCanvas backed by a ChapterReader. The index
 * is a run of UTF strings: a version number, the title, an entry count, then one entry string per
 * chapter, each parsed by ChapterEntry. show must run before commandAction, because it stores the
 * display and the return screen that the commands use. When the list is reopened, the position
 * saved by ExitPositionStore picks the chapter and page to resume.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class BookMenu implements CommandListener {
    private Display display;
    private Displayable returnScreen;
    private String bookTitle;
    public int count;
    private ChapterEntry[] entries;
    private List chapterList;
    private Command readCommand, backCommand;
    private PageCanvas canvas;

    /** constructor 从res里读首页(/index) */
    public BookMenu() {
        bookTitle = null;
        count = 0;
        try {
            InputStream inputStream = getClass().getResourceAsStream("/index");
            DataInputStream in = new DataInputStream(inputStream);
            // The version field must still be read so the stream advances. A non-number makes
            // parseInt throw, and the whole load then ends with count 0.
            Integer.parseInt(in.readUTF()); //版本号
            bookTitle = in.readUTF(); //标题
            count = Integer.parseInt(in.readUTF()); //条目数
            int i = 0; //有效条目数
            if(count > 0) {
                entries = new ChapterEntry[count];
                for(int j = 0; j < count; j++) {
                    ChapterEntry entry = new ChapterEntry();
                    String src = in.readUTF();
                    // Entries that fail to parse are skipped, and the valid ones are packed to the
                    // front. For count 3 with the second entry invalid, entries[0] holds the first
                    // entry and entries[1] the third.
                    if(entry.parse(src, j)) {
                        entries[i] = entry;
                        i ++;
                    }
                }
            }
            count = i; //更新有效条目数
            StringBuffer words = new StringBuffer("");
            // Remaining UTF strings are read until readUTF throws, which is how the end of the
            // resource is detected.
            while (true) {
                try {
                    String word = in.readUTF();
                    if (word != null && word.length() > 0) {
                        words.append(word);
                        words.append("\n");
                    }
                } catch (IOException e) {
                    break;
                }
            }
            words.toString();
            in.close();
        } catch(Exception e) {
            /* 出错处理…… */
            count = 0;
            return;
        }
    }

    /** 显示章节列表 */
    public final void show(Display display, Displayable returnScreen) {
        this.display = display;
        this.returnScreen = returnScreen;
        chapterList = new List(bookTitle, List.IMPLICIT);
        for(int i = 0; i < count; i++) {
            chapterList.append(entries[i].title, null); //显示的是注释，根据注释找实际文件来打开
        }
        if(count > 0) {
        	readCommand = new Command("阅读", Command.OK, 1);//初始化命令
            chapterList.addCommand(readCommand);
        }
        backCommand = new Command("返回", Command.BACK, 2); chapterList.addCommand(backCommand);
        chapterList.setCommandListener(this);
        //从暂停恢复
        ExitPositionStore.loadPosition();
        // A single chapter is opened directly and returns to the caller's screen. Otherwise a
        // saved book reopens with the list as its return screen.
        if(count == 1 || ExitPositionStore.lastBook != null) { //有记录则取上次的位置
            ChapterEntry entry = null;
            Displayable parent;
            if(count != 1) {
                for(int i = 0; i < count; i++) {
                    // If no path matches, entry stays null and the first chapter is opened.
                    if(entries[i].path.equals(ExitPositionStore.lastBook)) {
                        entry = entries[i];
                        break;
                    }
                }
                if(entry == null) entry = entries[0];
                parent = chapterList;
            } else { //list==1
                entry = entries[0];
                parent = returnScreen;
            }
            if(!openChapter(entry, parent, ExitPositionStore.lastPage))
                this.display.setCurrent(chapterList);
        } else
            this.display.setCurrent(chapterList);
    }

    /** menu中有command打开书的章节 */
    public final void commandAction(Command c, Displayable s) {
        if(c == readCommand || c == List.SELECT_COMMAND) {
            int index = chapterList.getSelectedIndex();
            if(index >= 0) {
                // A chapter picked from the list starts at byte offset 0, and a failed open is
                // reported in the list title.
                if(!openChapter(entries[index], chapterList, 0))
                    chapterList.setTitle("无法打开:" + entries[index].title);
                else
                    chapterList.setTitle(bookTitle);
            }
        } else if(c == backCommand) {
            display.setCurrent(returnScreen);
            reset();
        }
    }

    private boolean openChapter(ChapterEntry entry, Displayable returnScreen, int offset) {
        System.gc();
        ChapterReader reader = new ChapterReader(entry);
        if(reader.open()) {
            canvas = new PageCanvas();
            canvas.setReader(reader); //设置读者
            canvas.show(display, returnScreen, offset);
            return true;
        } else
            return false;
    }

    private void reset() {
        chapterList = null;
        backCommand = null;
        readCommand = null;
        System.gc();
    }

}
