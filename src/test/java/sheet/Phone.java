package sheet;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import org.microemu.app.Headless;

/**
 * Starts the sheet in the emulator as the phone does, and drives its screens as a user would.
 */
final class Phone {
    /**
     * Lets later calls in this JVM wait for the screen to change away from the one the previous
     * test left showing.
     */
    private static boolean started;

    /**
     * A new MIDlet with empty record stores, on its sheet screen.
     */
    static SheetScreen start() {
        final Displayable before = started ? current() : null;
        // Memory record stores start empty on every launch, so no test sees data from another.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--quiet", "sheet.SheetShow"});
        started = true;
        // Waits at most 250 × 20 ms = 5 s for the new MIDlet's first screen.
        for (int k = 0; (k < 250) && (current() == before); k++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return (SheetScreen)waitFor(SheetScreen.class);
    }

    static Displayable current() {
        return SheetShow.display.getCurrent();
    }

    /**
     * Waits until the events queued so far have run, and a message screen's action with them.
     */
    static Displayable waitFor(Class type) {
        // Runs at least one round, then keeps draining up to 50 rounds while a message screen is
        // showing, so its queued action can switch screens.
        for (int k = 0; (k < 50) && ((k == 0) || (current() instanceof MessageScreen)); k++) {
            final CountDownLatch done = new CountDownLatch(1);
            // callSerially runs after the events already queued, so the latch opening means they
            // have all run.
            SheetShow.display.callSerially(done::countDown);
            try {
                assertTrue(done.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("showing " + current(), type.isInstance(current()));
        return current();
    }

    /**
     * Picks the command with this label on the current screen as the emulator's menu does: it
     * puts the screen back, which the display does later, then runs the command.
     */
    static void command(String label) throws Exception {
        final Displayable d = current();
        // Keeps the emulator menu's order, with the put-back queued before the command's own
        // screen change.
        SheetShow.display.setCurrent(d);
        final Vector commands = (Vector)call(d, "getCommands");
        for (int k = 0; k < commands.size(); k++) {
            final Command c = (Command)commands.elementAt(k);
            // Labels match exactly and case-sensitively, and the first match wins.
            if (c.getLabel().equals(label)) {
                ((CommandListener)call(d, "getCommandListener")).commandAction(c, d);
                return;
            }
        }
        fail("no " + label + " on " + d);
    }

    /**
     * Picks an entry of the current list.
     */
    static void select(int index) throws Exception {
        final List l = (List)current();
        l.setSelectedIndex(index, true);
        ((CommandListener)call(l, "getCommandListener")).commandAction(List.SELECT_COMMAND, l);
    }

    static void type(SheetScreen sheet, String keys) {
        for (int k = 0; k < keys.length(); k++) {
            // Each char is sent as its own key code, so '1' is 49 and '\b' is 8.
            sheet.keyPressed(keys.charAt(k));
        }
    }

    static void key(SheetScreen sheet, int gameAction) {
        sheet.keyPressed(sheet.getKeyCode(gameAction));
    }

    /**
     * A cell's result, or its error text.
     */
    static String value(SheetScreen sheet, String name) {
        final Cell c = sheet.table.getByName(name);
        // An error text takes precedence over any result.
        return (c.errMsg != null) ? c.errMsg : Operand.getText(c.result);
    }

    private static Object call(Displayable d, String name) throws Exception {
        // Looked up on Displayable itself, and opened with setAccessible because these methods are
        // not public MIDP.
        final Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }

}
