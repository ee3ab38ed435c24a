/*
 * Deletes the record store named by one entry of the file list, removes that entry, and shows the
 * list again.
 */
package sheet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

class DeleteFileAction
    implements Runnable
{
    private final List list;
    private final int index;
    private final OpenListListener listener;

    DeleteFileAction(OpenListListener listener, List sel, int index) {
        this.listener = listener;
        this.list = sel;
        this.index = index;
    }

    public void run() {
        try {
            RecordStore.deleteRecordStore(list.getString(index));
            list.delete(index);
            if (list.size() > 0) {
                SheetShow.display.setCurrent(list);
            } else {
                // With no files left, shows the no-files alert and then the screen the file list
                // was opened from.
                SheetShow.display.setCurrent(listener.errAlert, listener.files.back);
            }
        } catch (Exception e) {
            Alert a = new Alert("File error", e.getMessage(), null, AlertType.ERROR);
            SheetShow.display.setCurrent(a, list);
        }
    }

}
