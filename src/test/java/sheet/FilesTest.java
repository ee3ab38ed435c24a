/*
 * Checks the file commands through the phone helpers, starting each test from a fresh sheet.
 * Saving must write one record store per name, and opening one must bring back its values,
 * colours, alignments and formulas and recalculate them. Deleting must shrink the list and the
 * stores until the empty case shows an alert. A message screen must run its action only once.
 */
package sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static sheet.Phone.command;
import static sheet.Phone.key;
import static sheet.Phone.select;
import static sheet.Phone.type;
import static sheet.Phone.value;
import static sheet.Phone.waitFor;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.Test;

public class FilesTest {
    private SheetScreen sheet;

    @Before
    public void start() {
        sheet = Phone.start();
    }

    private void save(String name) throws Exception {
        command("Save");
        ((TextBox)waitFor(TextBox.class)).setString(name);
        command("Ok");
        waitFor(SheetScreen.class);
    }

    private List open() throws Exception {
        command("Open");
        return (List)waitFor(List.class);
    }

    @Test
    public void savedSheetOpensAgainRecalculated() throws Exception {
        type(sheet, "12");
        key(sheet, Canvas.DOWN);
        type(sheet, "=a1*2");
        key(sheet, Canvas.RIGHT);
        command("Color");
        waitFor(List.class);
        select(Cell.BG_BLACK);
        waitFor(SheetScreen.class);
        key(sheet, Canvas.RIGHT);
        type(sheet, "x");
        command("Align");
        waitFor(List.class);
        select(Cell.AL_RIGHT);
        waitFor(SheetScreen.class);
        save("first");
        // the version, then a record a cell with data
        final RecordStore rs = RecordStore.openRecordStore("first", false);
        // These are the version record plus one each for A1, A2, B2 (colour only) and C2 (text and
        // alignment).
        assertEquals(5, rs.getNumRecords());
        rs.closeRecordStore();
        // Saving under the same name again replaces the store, so the open list later still shows
        // a single "first".
        save("first");
        // These edits come after the save, so opening must discard them: A1 becomes 5, A2 shows
        // 10, and C2 gets "y".
        type(sheet, "y");
        key(sheet, Canvas.UP);
        key(sheet, Canvas.LEFT);
        key(sheet, Canvas.LEFT);
        type(sheet, "5");
        assertEquals("10", value(sheet, "A2"));

        // With A1 back to 12, the loaded A2 formula is recalculated to 24 instead of keeping the
        // shown 10.
        assertEquals("first", open().getString(0));
        select(0);
        waitFor(SheetScreen.class);
        assertEquals("12", value(sheet, "A1"));
        assertEquals("24", value(sheet, "A2"));
        assertEquals("x", value(sheet, "C2"));
        // The test reads the colour from byte 2 and the alignment from byte 3 of a cell's version
        // 1 record.
        assertEquals(Cell.BG_BLACK, sheet.table.getByName("B2").serialize(1)[2]);
        assertEquals(Cell.AL_RIGHT, sheet.table.getByName("C2").serialize(1)[3]);
        // B2 only had its colour set, so after loading it still has no formula.
        assertNull(sheet.table.getByName("B2").formula);
    }

    @Test
    public void openWithNoSheetSaysSo() throws Exception {
        // With no record store present, Open ends in an alert instead of a list.
        command("Open");
        assertEquals("No files to open", ((Alert)waitFor(Alert.class)).getString());
    }

    @Test
    public void deleteRemovesFromListAndStoresUntilNoneIsLeft() throws Exception {
        type(sheet, "1");
        save("first");
        save("second");
        List list = open();
        assertEquals(2, list.size());
        // The list's order isn't assumed, so "first" is selected wherever it stands.
        list.setSelectedIndex(list.getString(0).equals("first") ? 0 : 1, true);
        command("Delete");
        list = (List)waitFor(List.class);
        assertEquals(1, list.size());
        assertEquals("second", list.getString(0));
        assertEquals("second", RecordStore.listRecordStores()[0]);
        command("Delete");
        assertEquals("No files to open", ((Alert)waitFor(Alert.class)).getString());
        // listRecordStores returns null, not an empty array, once no store is left.
        assertNull(RecordStore.listRecordStores());
    }

    @Test
    public void messageRunsItsActionOnceWhenPaintedAgain() {
        final int[] runs = {0};
        SheetShow.showMessage(null, "Deleting...", () -> runs[0]++);
        final MessageScreen message = (MessageScreen)waitFor(MessageScreen.class);
        // A second paint of the same message screen must not run the action again, so the count
        // stays at 1.
        message.repaint();
        message.serviceRepaints();
        waitFor(MessageScreen.class);
        assertEquals(1, runs[0]);
    }

}
