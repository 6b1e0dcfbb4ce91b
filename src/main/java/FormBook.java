/*
 * Starts the reader app and shows one form with a centred image and commands to read or exit. The
 * chapter index is loaded at startup by building a BookMenu. The read command hands control to
 * BookMenu.show, passing this form as the screen to come back to. The exit command ends the
 * MIDlet.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class FormBook extends MIDlet implements CommandListener {
    private Display display;
    private Form form;
    private Command readCommand, exitCommand;
    private BookMenu menu;
    private Image image;

    public final void startApp() throws MIDletStateChangeException {
        // The menu is built first so that its count, taken from the /index resource, is known
        // before commands are attached to the form.
        menu = new BookMenu();
        display = Display.getDisplay(this);
        readCommand = new Command("看书", Command.OK, 1);
        exitCommand = new Command("退出", Command.EXIT, 2);
        form = new Form(null);
        if(menu.count > 0)
        form.addCommand(readCommand);
      //读图
        try {
			image = Image.createImage("/Java.png");
		
        }  catch ( IOException ex ) {
          }
        ImageItem imageItem = 
              new ImageItem("\n" , image, ImageItem.LAYOUT_CENTER,                        "Image Cannot be shown" );
          form.append( imageItem );
        
        form.addCommand(exitCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public final void pauseApp() {}

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {}

    /** 响应命令 */
    public final void commandAction(Command c, Displayable s) {

        // Commands are told apart by identity, since each field holds the one instance added to
        // the form.
        if (c == exitCommand)
            this.notifyDestroyed();
        else if (c == readCommand)
            menu.show(display, form);
    }

}
