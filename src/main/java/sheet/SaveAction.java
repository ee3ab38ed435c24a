package sheet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Writes the sheet to the record store of the given name, replacing what it held: record 1 holds
 * the format's version, then one record a cell.
 */
class SaveAction
    implements Runnable
{
    static final byte VERSION = 1;
    private final SaveListener listener;
    private final String name;

    SaveAction(SaveListener listener, String name) {
        this.listener = listener;
        this.name = name;
    }

    /**
     * Goes on with the listener's action where it has one, else back to the sheet.
     */
    public void run() {
        final SheetShow owner = listener.owner;
        try {
            try {
                // The store is deleted first so that the new one starts empty and the version
                // lands at record id 1.
                RecordStore.deleteRecordStore(name);
            } catch (RecordStoreNotFoundException e) {
                // nothing to replace
            }
            final RecordStore rs = RecordStore.openRecordStore(name, true);
            try {
                // As the first record added, this takes id 1, which LoadAction reads as the
                // version.
                rs.addRecord(new byte[] {VERSION}, 0, 1);
                final Cell[][] cells = owner.screen.table.cells;
                for (int c = 0; c < cells.length; c++) {
                    for (int r = 0; r < cells[c].length; r++) {
                        // A cell that was never made, or whose serialize gives null, takes no
                        // record.
                        final byte[] data = (cells[c][r] == null) ? null : cells[c][r].serialize(VERSION);
                        if (data != null) {
                            rs.addRecord(data, 0, data.length);
                        }
                    }
                }
            } finally {
                // The store is closed even when a write fails.
                rs.closeRecordStore();
            }
            if (listener.action != null) {
                listener.action.run();
            } else {
                owner.show();
            }
        } catch (Exception e) {
            Alert a = new Alert("File error", e.getMessage(), null, AlertType.ERROR);
            // The alert returns to the sheet.
            SheetShow.display.setCurrent(a, owner.screen);
        }
    }

}
