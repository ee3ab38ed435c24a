/*
 * Dispatches commands from the file list: open and delete run behind a progress message through
 * SheetShow.showMessage, and any other command returns to the owner.
 */
package sheet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class OpenListListener
    implements CommandListener
{
    final ListFilesAction files;
    private final Command deleteCommand;
    final Alert errAlert;

    OpenListListener(ListFilesAction files, Command deleteCommand, Alert errAlert) {
        this.files = files;
        this.deleteCommand = deleteCommand;
        this.errAlert = errAlert;
    }

    public void commandAction(Command cmd, Displayable disp) {
        List sel = (List)disp;
        // The index is read before dispatch, so the action works on the entry selected when the
        // command fired.
        int i = sel.getSelectedIndex();
        if ((cmd == SheetShow.okCommand)||(cmd == List.SELECT_COMMAND)) {
            SheetShow.showMessage(files.owner, "Loading...", new LoadAction(this, sel, i));
        } else if (cmd == deleteCommand) {
            SheetShow.showMessage(files.owner, "Deleting...", new DeleteFileAction(this, sel, i));
        } else {
            files.owner.show();
        }
    }

}
