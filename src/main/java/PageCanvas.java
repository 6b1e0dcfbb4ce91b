import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** 核心函数，一个可以把reader里的页面画出来的Canvas */
public final class PageCanvas extends Canvas implements CommandListener {
    /* 全局变量（读者） */
    private boolean nightMode = false;
    private ChapterReader reader = null;
    /* 当前页reading */
    private Page currentPage = null;
    private Font font;
    /* 屏幕定义 */
    private int screenWidth = this.getWidth();
    private int screenHeight = this.getHeight();
    /* 文本行高 */
    private int linesPerPage,
                charsPerLine,
                lineHeight;
                /* 边界 */
    private int topMargin,
    		leftMargin;
    /* 取页单位板 */
    private int pageSize;
    /* 命令 */
    
    private Command backCommand,
                    nextCommand,
                    prevCommand,
                    colorCommand, 
                    lineSpacingCommand,charSpacingCommand;
    /* 外部变量 */
    private Display display;
    private Displayable returnScreen;
    private static int lineSpacingAdjust = 0;
    private static int charSpacingAdjust = 0;

    /** construct 字体和命令 */
    public PageCanvas() {
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        int textWidth = font.stringWidth("中国武汉市"); //5个汉字
        textWidth /= 10; //半个汉字的宽度
        if(charSpacingAdjust == 1) {
        charsPerLine = (screenWidth/(textWidth+1)) ;
        System.out.println(charsPerLine);
        }
        else{
        charsPerLine = (screenWidth / textWidth);
        }
        leftMargin = screenWidth%textWidth/ 2;
        lineHeight = font.getHeight();
        if(lineSpacingAdjust == 1) {
        	linesPerPage = (screenHeight / lineHeight-2) ;
        }else{
        	linesPerPage = (screenHeight / lineHeight);
        }
        topMargin = (screenHeight - linesPerPage * lineHeight) / 2;
        if(topMargin < 2) topMargin = 2;
        pageSize = linesPerPage * (charsPerLine + 2) * 2;
        nextCommand = new Command("下页", Command.OK, 1);
        prevCommand = new Command("上页", Command.SCREEN, 2);
        backCommand = new Command("返回", Command.BACK, 3);
        colorCommand = new Command("设置颜色", Command.HELP, 6);
        lineSpacingCommand = new Command("调整行间距", Command.CANCEL, 4);
        charSpacingCommand = new Command("调整字符间距", Command.CANCEL, 4);
        addCommand(nextCommand);
        addCommand(prevCommand);
        addCommand(backCommand);
        addCommand(colorCommand);
        addCommand(lineSpacingCommand);
        addCommand(charSpacingCommand);
        setCommandListener(this);
    }

    /** 设置读者 */
    public final void setReader(ChapterReader reader) {
        this.reader = reader;
        reader.setLayout(linesPerPage, charsPerLine, pageSize);
    }

    /** 显示并跳到指定位置 */
    public final void show(Display display, Displayable returnScreen, int offset) {
        this.display = display;
        this.returnScreen = returnScreen;
        this.display.setCurrent(this);
        gotoPage(offset);
    }

    /** 保存退出位置 */
    private void exitReader() {
        ExitPositionStore.lastBook = reader.resourcePath;
        ExitPositionStore.lastPage = currentPage.offset;
        ExitPositionStore.savePosition();
        reader.close();
        display.setCurrent(returnScreen);
    }

    /** 从读者读上一页 */
    private void prevPage() {
        currentPage = reader.prevPage();
        repaint();
    }

    /** 从读者读下一页 */
    private void nextPage() {
        currentPage = reader.nextPage();
        repaint();
    }

    /** 从读者读指定位置 */
    private void gotoPage(int pageNo) {
        currentPage = reader.seekPage(pageNo);
        repaint();
    }
    
    private void toggleNight() {
        if(!nightMode) {
            nightMode = true;
        } else {
            nightMode = false;
        }
        repaint();
    }

    /** 命令响应 */
    public final void commandAction(Command c, Displayable s) {

        if(c == backCommand) { //保存上次打开的位置
            exitReader();
        } else if(c == nextCommand) {
            nextPage();
        } else if(c == prevCommand) {
            prevPage();
        }
        if(c == colorCommand){
        	toggleNight();
        }
        
         if(c == lineSpacingCommand) {
        		try{
        			lineSpacingAdjust = 1;
        			exitReader();
        		}catch(Exception e){
        			e.printStackTrace();
        		}
        }
          if(c == charSpacingCommand) {
        	  try{
       			charSpacingAdjust = 1;
       			exitReader();
       			
       		}catch(Exception e2){
       			e2.printStackTrace();
       		}
                  }
             
    }

    /** 快捷键放在这里*/
    public final void keyPressed(int keyCode) {
        int ga = getGameAction(keyCode);
        switch(ga) {
            case UP:
            case LEFT:
                prevPage();
                break;
            case RIGHT:
            case DOWN:
                nextPage();
                break;
        }
    }

    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    public final void pointerPressed(int x, int y) {
        if(reader == null) return;
        int count = reader.pageCount;
        if(count > 0) {
            if(y >= 0 && y <= 12) { //点在顶部进度条上
                int pos = x * count / screenWidth;
                int step = pos - currentPage.length;
                gotoPage(step);
            }
        }
    }

    /** canvas显示所有东西 */
    public final void paint(Graphics g) {
        System.gc();
        if(!nightMode)
            g.setColor(0xffffff); //background
        else 
        	g.setColor(0x0);
        g.fillRect(0, 0, screenWidth, screenHeight); //不用指定前景

        //显示为<无效>的条件，是整书正文为空
        if(reader == null || reader.pageCount == 0 || currentPage == null || currentPage.text == null) {
            g.setColor(nightMode ? 0xffffff : 0x0);
            g.drawString("<该页无效>", 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }

        //进度条
        g.setColor(0xcccccc);
        g.drawRect(0, 0, screenWidth, 1);
        g.setColor(0x0000ff);
        int position = screenWidth * (currentPage.offset + currentPage.length) / reader.pageCount;
        g.fillRect(0, 0, position, 1);

        g.setColor(0xff0000);
        g.setFont(font);
        if(!nightMode)
            g.setColor(0x0); //foreground
        else 
        	g.setColor(0xffffff); //foreground
        //先显示最多linesPerPage行的汉字
        int count = 0, line = 0;
        int p, pos;
        String text = null;
        pos = 0;
        text = currentPage.text;
        p = text.length();
        while(pos < p && line < linesPerPage) {
            StringBuffer buf = new StringBuffer("");
            count = 0;
            while(pos < p && count < charsPerLine - 1) {
                char ch = text.charAt(pos++);
                if(ch == '\r') { //忽略回车
                    continue;
                } else if(ch == '\n') { //换行结束本行
                    break;
                }
                buf.append(ch);
              //英文字符为1个单位；其它为2个单位
                if(ch > '\u0000' && ch < '\u0100') {
                    count ++;
                } else {
                    count += 2;
                }
            }
            if(buf.length() > 0) { //显示本行
                g.drawString(buf.toString(), leftMargin, topMargin + line * lineHeight, Graphics.TOP | Graphics.LEFT);
                line ++;
            }
        }
    }

}
