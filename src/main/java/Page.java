/** 一次取n个byte的汉字page */
public final class Page {
    /**
     * Byte offset of the page within the chapter resource.
     */
    public int offset;
    public int length; //the number of bytes of the string
    public String text; //must be String object rather than String text[]

    /** 实际页的副本 */
    public final Page copy() {
        Page pageCopy = new Page();
        pageCopy.offset = this.offset;
        pageCopy.length = this.length;
        // The text is copied too, so a cached page and the one handed out never share a String
        // object.
        pageCopy.text = new String(this.text);
        return pageCopy;
    }

}
