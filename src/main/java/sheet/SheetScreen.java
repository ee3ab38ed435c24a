package sheet;

import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The sheet: paints the Table, moves the current cell with the arrow keys, types character keys
 * into it, and holds the cell and file commands.
 */
final class SheetScreen extends FullCn
    implements CommandListener, Runnable
{
    final Table table;
    private final SheetShow owner;
    private final Command editCommand = new Command("Edit", Command.SCREEN, 1);
    private final Command detailsCommand = new Command("Details", Command.SCREEN, 2);
    private final Command colorCommand = new Command("Color", Command.SCREEN, 3);
    private final Command alignCommand = new Command("Align", Command.SCREEN, 4);
    private final Command copyCommand = new Command("Copy", Command.SCREEN, 5);
    private final Command pasteCommand = new Command("Paste", Command.SCREEN, 6);
    private final Command resizeCommand = new Command("Resize", Command.SCREEN, 7);
    private final Command saveCommand = new Command("Save", Command.SCREEN, 8);
    private final Command openCommand = new Command("Open", Command.SCREEN, 9);
    private final Command exitCommand = new Command("Exit", Command.EXIT, 10);
    /**
     * The item index chosen from either list is used as the colour or alignment code.
     */
    private final List colorList = new List("Color", List.IMPLICIT, Cell.colors, null);
    private final List alignList = new List("Align", List.IMPLICIT, Cell.aligns, null);
    /**
     * Holds the cell object itself, not a copy of it.
     */
    private Cell copied;
    // the first key after moving onto a cell replaces its formula, later keys append
    private boolean insMode = true;

    SheetScreen(SheetShow owner) {
        this.owner = owner;
        // The table repaints this screen whenever it changes.
        table = new Table(this);
        // the commands need the soft keys, which a full-screen canvas gets as plain keys
        setFullScreenMode(false);
        addCommand(editCommand);
        addCommand(detailsCommand);
        addCommand(colorCommand);
        addCommand(alignCommand);
        addCommand(copyCommand);
        addCommand(pasteCommand);
        addCommand(resizeCommand);
        addCommand(saveCommand);
        addCommand(openCommand);
        addCommand(exitCommand);
        setCommandListener(this);
        colorList.addCommand(SheetShow.okCommand);
        colorList.addCommand(SheetShow.backCommand);
        colorList.setCommandListener(this);
        alignList.addCommand(SheetShow.okCommand);
        alignList.addCommand(SheetShow.backCommand);
        alignList.setCommandListener(this);
    }

    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        table.paint(g, getWidth(), getHeight(), 0);
    }

    /**
     * A key with a character code (the keypad's 0-9, * and #, a keyboard's characters, 8 for
     * backspace) goes into the current cell, and so does the clear key (-8, which the emulator
     * sends for backspace) as backspace; the other keys are read as game actions.
     */
    protected void keyPressed(int keyCode) {
        final int c = (keyCode == -8) ? '\b' : keyCode;
        if (c > 0) {
            table.getCurrent().appendChar((char)c, insMode);
            // Later keys append until the current cell changes.
            insMode = false;
            return;
        }
        switch (getGameAction(keyCode)) {
        case UP: {
            table.move(0, -1);
            break;
        }
        case DOWN: {
            table.move(0, 1);
            break;
        }
        case LEFT: {
            table.move(-1, 0);
            break;
        }
        case RIGHT: {
            table.move(1, 0);
            break;
        }
        case FIRE: {
            // The editor takes the display, so there is no repaint and insMode stays as it is.
            table.getCurrent().edit(null, owner, SheetShow.display);
            return;
        }
        default:
            // Other keys leave insMode and the view as they are.
            return;
        }
        // After a move, the next typed key replaces the new cell's formula.
        insMode = true;
        repaint();
    }

    /**
     * Shows the current cell's details.
     */
    public void run() {
        final Cell cell = table.getCurrent();
        final Alert a = new Alert(cell.getName(), cell.getDetails(), null, null);
        // The alert stays until it is dismissed, then this screen returns.
        a.setTimeout(Alert.FOREVER);
        SheetShow.display.setCurrent(a, this);
    }

    public void commandAction(Command cmd, Displayable disp) {
        final Cell cell = table.getCurrent();
        if ((disp == colorList) || (disp == alignList)) {
            // An IMPLICIT list sends SELECT_COMMAND when an item is picked, so it counts as Ok.
            // Back changes nothing.
            if ((cmd == SheetShow.okCommand) || (cmd == List.SELECT_COMMAND)) {
                // The index is passed as the code, so each list's order must match the codes.
                final short i = (short)((List)disp).getSelectedIndex();
                if (disp == colorList) {
                    cell.setColor(i);
                } else {
                    cell.setAlign(i);
                }
            }
            // Goes back to the sheet whether or not a value was set.
            owner.show();
        } else if (cmd == editCommand) {
            cell.edit(null, owner, SheetShow.display);
        } else if (cmd == detailsCommand) {
            // shown once the events queued so far have run, as a menu putting this screen back
            SheetShow.display.callSerially(this);
        } else if (cmd == colorCommand) {
            SheetShow.display.setCurrent(colorList);
        } else if (cmd == alignCommand) {
            SheetShow.display.setCurrent(alignList);
        } else if (cmd == copyCommand) {
            copied = cell;
        } else if (cmd == pasteCommand) {
            cell.paste(copied);
        } else if (cmd == resizeCommand) {
            SheetShow.display.setCurrent(new CellResize(table, owner));
        } else if (cmd == saveCommand) {
            // A record store name holds at most 32 characters, so the box allows no more.
            final TextBox t = new TextBox("Save as", null, 32, TextField.ANY);
            t.addCommand(SheetShow.okCommand);
            t.addCommand(SheetShow.backCommand);
            // With a null action, SaveAction goes back to the sheet when it is done.
            t.setCommandListener(new SaveListener(owner, null));
            SheetShow.display.setCurrent(t);
        } else if (cmd == openCommand) {
            // ListFilesAction runs only once "Reading..." has been painted.
            SheetShow.showMessage(owner, "Reading...", new ListFilesAction(owner, this));
        } else if (cmd == exitCommand) {
            owner.exit();
        }
    }

}
