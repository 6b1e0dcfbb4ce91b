/** 指向一个可以显示在win上的资源(页数/实际路径/名称) */
public final class ChapterEntry {
    public String path;
    public String title;
    public int pages;

    /** 解析条目 */
    public final boolean parse(String source, int index) {
        int firstComma, secondComma;
        // An entry has the form path, path,pages or path,pages,title. For example "c1,40,Intro"
        // gives path /c1, 40 pages and the title Intro.
        if((firstComma = source.indexOf(',')) == -1) { //只有路径
            path = source;
        } else { //arr的3个元素"a,b,c"
            path = source.substring(0, firstComma); //1
            if((secondComma = source.indexOf(',', firstComma + 1)) == -1) { //1个comma
                try {
                    // A non-numeric page field leaves pages at 0.
                    pages = Integer.parseInt(source.substring(firstComma + 1));
                } catch(NumberFormatException e) { //没有页数
                    pages = 0;
                }
            } else { //2个comma
                try { //2
                    pages = Integer.parseInt(source.substring(firstComma + 1, secondComma));
                } catch(NumberFormatException e) { //没有页数
                    pages = 0;
                }
                title = source.substring(secondComma + 1); //3
            }
        }
        //对得到的数据判断
        if(path.length() > 0 && pages > 0) {
            path = new StringBuffer("/").append(path).toString(); //从根开始导航
            if(title == null || title.length() == 0) { //3没得
                // An untitled entry gets its one-based position, so index 2 becomes "[3]".
                title = new StringBuffer("[").append(index + 1).append("]").toString();
            }
            return true;
        }
        return false;
    }

}
