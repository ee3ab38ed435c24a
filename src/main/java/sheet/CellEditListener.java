package sheet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * The cell editor's commands: Ok stores the text as the formula, Help shows the formula help, and
 * any other command goes back with nothing changed.
 */
class CellEditListener
    implements CommandListener
{
    private final Cell cell;
    private final Command helpCommand;
    private final Display display;
    private final Command okCommand;
    private final Backable back;

    CellEditListener(Cell cell, Command helpCommand, Display display, Command okCommand,
                     Backable back) {
        this.cell = cell;
        this.helpCommand = helpCommand;
        this.display = display;
        this.okCommand = okCommand;
        this.back = back;
    }

    /**
     * Empty text clears the formula.
     */
    public void commandAction(Command cmd, Displayable disp) {
        // Only Ok changes the cell.
        if (cmd == okCommand) {
            final String s = ((TextBox)disp).getString();
            cell.formula = (s.length() > 0) ? s : null;
            // The whole sheet is repainted and recalculated, since other cells may refer to this
            // one.
            Cell.parent.notifyChanged();
            Cell.parent.calculate();
            back.show();
        } else if (cmd == helpCommand) {
            // shown once the events queued so far have run, as a menu putting the editor back
            final Displayable editor = disp;
            display.callSerially(new Runnable() {
                public void run() {
                    Cell.calc.showHelp(editor, display);
                }
            });
        } else {
            back.show();
        }
    }

}
