package sheet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: holds the display and the shared commands, and shows the
 * sheet.
 */
public class SheetShow extends MIDlet
    implements Backable
{
    /**
     * Set in the first startApp. It is static so that every screen can reach it.
     */
    static Display display;
    /**
     * Shared by all screens, which compare commands by identity.
     */
    static final Command okCommand = new Command("Ok", Command.OK, 0);
    static final Command backCommand = new Command("Back", Command.BACK, 0);
    SheetScreen screen;

    protected void startApp() {
        // startApp runs again after a pause. The screen and its sheet are made only once and kept.
        if (screen == null) {
            display = Display.getDisplay(this);
            screen = new SheetScreen(this);
        }
        show();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void show() {
        display.setCurrent(screen);
    }

    /**
     * Shows text, then runs action once the text is on the screen.
     */
    static void showMessage(SheetShow owner, String text, Runnable action) {
        display.setCurrent(new MessageScreen(owner, text, action));
    }

    void exit() {
        // notifyDestroyed does not call destroyApp, so it is called here first.
        destroyApp(true);
        notifyDestroyed();
    }

}
