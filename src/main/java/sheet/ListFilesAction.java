/*
 * Builds the Open a sheet list from the record store names and hands its commands to
 * OpenListListener, or shows a no-files alert over the back screen.
 */
package sheet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

class ListFilesAction
    implements Runnable
{
    /**
     * Read by OpenListListener and DeleteFileAction to return to the owner or the calling screen.
     */
    final Displayable back;
    final SheetShow owner;

    ListFilesAction(SheetShow owner, Displayable back) {
        this.owner = owner;
        this.back = back;
    }

    public void run() {
        try {
            String[] lst = RecordStore.listRecordStores();
            // Made up front so the listener can reuse it once the last file is deleted;
            // listRecordStores gives null when there are none.
            Alert a = new Alert("Info", "No files to open", null, AlertType.ERROR);
            if (lst != null) {
                final List sel = new List("Open a sheet", List.IMPLICIT, lst, null);
                final Command delete = new Command("Delete", Command.SCREEN, 1);
                sel.setCommandListener(new OpenListListener(this, delete, a));
                sel.addCommand(SheetShow.okCommand);
                sel.addCommand(SheetShow.backCommand);
                sel.addCommand(delete);
                SheetShow.display.setCurrent(sel);
            } else {
                SheetShow.display.setCurrent(a, back);
            }
        } catch (Exception e) {
            Alert a = new Alert("File error", e.getMessage(), null, AlertType.ERROR);
            SheetShow.display.setCurrent(a, back);
        }
    }

}
