/*
 * Drives FormBook in a headless MicroEmulator for tests. start launches the MIDlet with an
 * in-memory record store and returns its first screen; press and pressAndWait fire commands by
 * label, as a soft key would; field reads private fields. start sets midlet and display, and the
 * other methods rely on them, so start must run first. The class sits in the lcdui package next to
 * Displayable, whose getCommands and getCommandListener it calls.
 */
package javax.microedition.lcdui;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** 测试用的手机：在无界面的 MicroEmulator 里启动 FormBook，像软键一样按命令 */
public final class Phone {
    public static MIDlet midlet;
    public static Display display;

    /** 启动 FormBook，返回它显示的第一屏 */
    public static Displayable start() throws Exception {
        // Set before the emulator starts, so AWT runs without a display.
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "FormBook"});
        midlet = MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        return waitFor(null);
    }

    /** setCurrent 是异步的：等到当前屏不再是 old */
    public static Displayable waitFor(Displayable old) throws InterruptedException {
        // Polls every 10 ms for at most 300 rounds, about 3 seconds; on timeout it returns the
        // unchanged screen rather than throwing.
        for(int i = 0; i < 300 && display.getCurrent() == old; i++) Thread.sleep(10);
        return display.getCurrent();
    }

    public static boolean has(String label) {
        return find(display.getCurrent(), label) != null;
    }

    /** 按下当前屏上标签为 label 的命令 */
    public static void press(String label) {
        Displayable screen = display.getCurrent();
        Command c = find(screen, label);
        if(c == null) throw new AssertionError("no command " + label);
        // The listener runs on the calling thread, so a screen change it requests may still be
        // pending when press returns.
        screen.getCommandListener().commandAction(c, screen);
    }

    /** 按命令并等待换屏 */
    public static Displayable pressAndWait(String label) throws InterruptedException {
        // The screen is captured before pressing so waitFor can tell when it is replaced; a
        // command that keeps the same screen costs the full wait.
        Displayable screen = display.getCurrent();
        press(label);
        return waitFor(screen);
    }

    private static Command find(Displayable screen, String label) {
        Vector commands = screen.getCommands();
        for(int i = 0; i < commands.size(); i++) {
            Command c = (Command)commands.elementAt(i);
            // The first exact label match wins.
            if(c.getLabel().equals(label)) return c;
        }
        return null;
    }

    /** 读私有字段 */
    public static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so fields inherited from a
        // superclass are not found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
