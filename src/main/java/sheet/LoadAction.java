/*
 * Loads the sheet stored under the name at the chosen list index. It opens that record store
 * without creating it, reads the format version from the first byte of record 1, empties the table
 * and puts each later record's cell at that cell's own column and row. It then recalculates and
 * shows the sheet, and any exception instead shows an error alert that returns to the list.
 */
package sheet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * Replaces the sheet's cells with those of the record store named at the list's index, as
 * SaveAction wrote them.
 */
class LoadAction
    implements Runnable
{
    private final OpenListListener listener;
    private final List list;
    private final int index;

    LoadAction(OpenListListener listener, List list, int index) {
        this.listener = listener;
        this.list = list;
        this.index = index;
    }

    public void run() {
        final SheetShow owner = listener.files.owner;
        try {
            final RecordStore rs = RecordStore.openRecordStore(list.getString(index), false);
            final Table table = owner.screen.table;
            try {
                final int version = rs.getRecord(1)[0];
                table.clear();
                // Cell records start at id 2, after the version record, and run up to the store's
                // next free id.
                for (int id = 2; id < rs.getNextRecordID(); id++) {
                    final Cell cell = Cell.deserialize(rs.getRecord(id), table, version);
                    table.cells[cell.getColumn()][cell.getRow()] = cell;
                }
            } finally {
                // Closing in finally releases the store even when reading a record throws.
                rs.closeRecordStore();
            }
            // Calculation waits until every cell is placed, since a formula may refer to a cell
            // loaded after it.
            table.calculate();
            owner.show();
        } catch (Exception e) {
            Alert a = new Alert("File error", e.getMessage(), null, AlertType.ERROR);
            SheetShow.display.setCurrent(a, list);
        }
    }

}
