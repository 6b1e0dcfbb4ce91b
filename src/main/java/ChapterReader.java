/*
 * Reads a chapter resource of two-byte, low-byte-first characters page by page, turning byte
 * offsets into Page objects sized to the canvas's line and width limits. Every move goes through
 * readPage. It checks a five-page cache first, then moves the forward-only stream to the offset,
 * reopening the stream to go backwards, and reads one page. A stack of earlier offsets lets
 * prevPage return exactly after nextPage, and an estimate is used when the stack is empty. open
 * must succeed before pages are read, and setLayout replaces the constructor's default sizes.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

/** 文件读者 */
public final class ChapterReader {
    public String resourcePath;
    /**
     * This is copied from the entry's page count, and seekPage clamps its argument against it.
     */
    public int pageCount;

    private Stack pageStack;
    private Vector cache;
    private DataInputStream stream;
    /**
     * Byte position of the stream, kept in step by skipBytes and readPageContent so that readPage
     * knows whether to skip ahead or reopen.
     */
    private int streamPos; //stream指针
    private Page currentPage;
    private boolean endOfStream;

    private int pageBytes, //页面包含多少字节
                linesPerPage, //页面box包含多少个行
                charsPerLine; //一行box包含多少个字符
    public ChapterReader(ChapterEntry entry) {
        resourcePath = entry.path;
        pageCount = entry.pages;
        stream = null;
        endOfStream = false;
        streamPos = 0;
        currentPage = null;
        pageStack = new Stack();
        pageStack.ensureCapacity(8);
        cache = new Vector();
        cache.ensureCapacity(6);
        pageBytes = 10;
        linesPerPage = 1;
        charsPerLine = 10;
    }

    /** from Canvas */
    public final void setLayout(int linesPerPage, int charsPerLine, int pageBytes) {
        this.linesPerPage = linesPerPage;
        this.charsPerLine = charsPerLine;
        this.pageBytes = pageBytes;
    }

    /** 下一页 */
    public final Page nextPage() {
        Page newPage;
        try {
            // Reading starts right after the current page, so a page at offset 100 with length 60
            // leads to offset 160.
            newPage = readPage(currentPage.offset + currentPage.length);
        } catch(IOException e) {
            return null;
        }
        // Only pages longer than eight characters are remembered, and the stack keeps at most
        // seven offsets, dropping the oldest from the bottom.
        if(currentPage != null && currentPage.text.length() > 8) { //不能太短
            pageStack.push(new Integer(currentPage.offset));
            while(pageStack.size() > 7) pageStack.removeElementAt(0); //防止内存溢出
        }
        currentPage = newPage;
        return currentPage;
    }

    /** 上一页 */
    public final Page prevPage() {
        int offset;
        if(!pageStack.empty())
            offset = ((Integer)pageStack.pop()).intValue();
        else {
            // With no history, the offset steps back by one page's worth of characters, rounded
            // down to an even number and clamped at 0. With 15 lines of 11 characters, len is 165
            // and the step back is 164 bytes.
            int len = linesPerPage * charsPerLine;
            offset = currentPage.offset - len / 2 * 2;
            if(offset < 0) offset = 0;
        }
        try {
            currentPage = readPage(offset);
        } catch(IOException e) {
            return null;
        }
        return currentPage;
    }

    /** 第i页 */
    public final Page seekPage(int pageNo) {
        // Out-of-range numbers are pulled into range, then rounded down to an even byte offset so
        // reading stays on character boundaries; for example, 7 becomes 6.
        if(pageNo < 0) pageNo = 0;
        else if(pageNo >= pageCount)
            pageNo = pageCount - 2;
        pageStack.removeAllElements();
        Page result;
        try {
            result = readPage((pageNo >> 1) << 1);
        } catch(IOException e) {
            return null;
        }
        currentPage = result;
        return result;
    }

    /** from seek */
    private Page readPage(int offset) throws IOException {
        Page result;
        if((result = findCached(offset)) != null) return result;
        if(stream == null) {
            openStream(); //用的时候再打开流
            skipBytes(offset);
        } else if (offset != streamPos) {
            // The stream only moves forward, so an earlier offset needs a fresh stream skipped
            // from the start.
            if(offset > streamPos) //注意流指针滑动
                skipBytes(offset - streamPos);
            else {
                openStream(); //用的时候再打开流
                skipBytes(offset);
            }
        }
        result = readPageContent();
        addToCache(result);
        return result;
    }

    /** 在缓存中查找 */
    private Page findCached(int offset) {
        boolean found = false;
        Page p = null;
        for(int i = 0; i < cache.size(); i++) {
            p = (Page)cache.elementAt(i);
            if(p.offset == offset) {
                found = true;
                break;
            }
        }
        if(found)
            return p.copy();
        else
            return null;
    }

    /** 保证别删除当前结点*/
    private void addToCache(Page page) {
        // When the cache is full, the nearest page after the stream position is dropped first; if
        // there is none, the page with the lowest offset is dropped.
        if(cache.size() >= 5) { //出溢条件
            int i = findCacheAfter(streamPos);
            if(i < 0) {
                i = findOldestCache();
                if (i >= 0) cache.removeElementAt(i);
            } else
                cache.removeElementAt(i);
        }
        cache.addElement(page.copy());
    }

    /** 找offset最小的元素 */
    private int findOldestCache() {
        int i = -1,
            minOffset = Integer.MAX_VALUE;
        Page page;
        for(int j = 0; j < cache.size(); j++) {
            page = (Page)cache.elementAt(j);
            if(page.offset < minOffset) {
                minOffset = page.offset;
                i = j;
            }
        }
        return i;
    }

    /** 找当前结点后第一个有有效offset的元素 */
    private int findCacheAfter(int offset) {
        int i = -1;
        int minOffset = Integer.MAX_VALUE;
        for(int j = 0; j < cache.size(); j++) {
            Page page = (Page)cache.elementAt(j);
            if(page.offset > offset) {
                if(page.offset < minOffset) {
                    minOffset = page.offset;
                    i = j;
                }
            }
        }
        return i;
    }

    public final boolean open () {
        try {
            openStream();
        } catch(IOException e) {
            return false;
        }
        pageStack.removeAllElements();
        cache.removeAllElements();
        currentPage = new Page();
        currentPage.offset = 0; //我怕text是null
        currentPage.length = 0;
        // This placeholder page at offset 0 gives nextPage and prevPage a current page before any
        // read.
        currentPage.text = "<错误:不能打开此章节!>";
        // openStream sets stream to null when the resource is missing, so this check is the real
        // success test.
        if(stream != null) return true;
        else return false;
    }

    private void openStream() throws IOException {
        if(stream != null) stream.close();
        InputStream inputStream = getClass().getResourceAsStream(resourcePath);
        if(inputStream == null) {
            stream = null;
        } else
            stream = new DataInputStream(inputStream);
        endOfStream = false;
        streamPos = 0;
    }

    private void skipBytes(int n) throws IOException {
        int remaining = n;
        int maxStep = 2000, step;
        while(remaining > 0) {
            step = (remaining > maxStep ? maxStep : remaining);
            // skip may move fewer bytes than asked, so the loop repeats in chunks of at most 2000
            // bytes.
            remaining -= stream.skip(step);
        }
        streamPos += n;
    }

    /** 正向从章节文件中读content */
    private Page readPageContent() throws IOException {
        Page page = new Page();
        page.offset = streamPos;
        byte[] pageContentBuf = new byte[pageBytes];
        byte low, high; //每个字符两个字节，低字节在前
        int pos = 0; //byte index starts from 0
        int len = 0;
        int line = 0;
        boolean emptyLine;
        while(pos < pageBytes && line < linesPerPage) {
            emptyLine = false;
            len = 0;
            // Width is counted in half-width units: a char with high byte 0 costs 1 and any other
            // costs 2. A line stops once it reaches charsPerLine - 1 units.
            while(pos < pageBytes && len < charsPerLine - 1) {
                try {
                    low = stream.readByte();
                    high = stream.readByte();
                    // length counts every byte pair read, including skipped carriage returns, so
                    // the next page starts exactly after this one.
                    page.length += 2;
                } catch(EOFException e) { //如果文件结束那么退出所在循环
                     endOfStream = true;
                    break;
                }
                if(low == '\r' && high == '\0') {
                    continue;
                }
                pageContentBuf[pos++] = low;
                pageContentBuf[pos++] = high;
                len ++;
                //英文字符为1个单位；其它为2个单位
                if(high != '\0') len ++;
                if(low == '\n' && high == '\0') { //退出循环
                    // A line holding only a newline does not count toward linesPerPage.
                    if(len == 1) //只有换行
                        emptyLine = true;
                    break;
                }
            }
            if(!emptyLine) line ++;
            if(endOfStream) break;
        }
        streamPos += page.length;
        page.text = CharDecoder.decodeChars(pageContentBuf, pos);
        if (endOfStream)
            page.text = new StringBuffer(page.text).append("\n<结束>\n").toString();
        return page;
    }

    public final void close() {
        pageStack.removeAllElements();
        try {
            if(stream != null) stream.close();
        } catch(Exception ex) { }
    }

}
