/*
 * Handles the save-name box: OK passes the entered name to SaveAction behind a Saving... message,
 * and any other command returns to the owner.
 */
package sheet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

class SaveListener
    implements CommandListener
{
    final Runnable action;
    final SheetShow owner;

    SaveListener(SheetShow owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == SheetShow.okCommand) {
            final TextBox t = (TextBox)disp;
            final String name = t.getString();
            SheetShow.showMessage(owner, "Saving...", new SaveAction(this, name));
        } else {
            owner.show();
        }
    }

}
