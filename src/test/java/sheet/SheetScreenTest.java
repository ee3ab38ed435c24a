/*
 * Tests that each start a fresh sheet MIDlet in the emulator and act as a user would, through key
 * presses, menu commands and list picks. The helpers in Phone trigger commands by calling the
 * screen's listener directly, and use waitFor to let queued display events run before checking
 * which screen is shown. Results are read back from the cell table, from a cell's serialized
 * bytes, or from pixels of a painted off-screen image.
 */
package sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sheet.Phone.command;
import static sheet.Phone.key;
import static sheet.Phone.select;
import static sheet.Phone.type;
import static sheet.Phone.value;
import static sheet.Phone.waitFor;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class SheetScreenTest {
    private SheetScreen sheet;

    /**
     * Runs before every test, so each test begins with empty in-memory record stores and the sheet
     * screen showing.
     */
    @Before
    public void start() {
        sheet = Phone.start();
    }

    private Cell cell(String name) {
        return sheet.table.getByName(name);
    }

    // the color of a pixel at the top left corner of cell (col, row), as the sheet paints it
    private int corner(int col, int row) {
        final Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        final Image img = Image.createImage(sheet.getWidth(), sheet.getHeight());
        sheet.paint(img.getGraphics());
        final int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, f.stringWidth("99") + 4 + col * 41, f.getHeight() + 1 + row * (f.getHeight() + 2), 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void opensOnTheGridWithTheFirstCellMarked() {
        assertNotNull(cell("A1"));
        assertNotNull(cell("z99"));
        // Names outside columns A to Z or rows 1 to 99 give null, and lower-case names such as z99
        // are accepted.
        assertNull(cell("A100"));
        assertNull(cell("AA1"));
        assertNull(cell("A0"));
        assertEquals(0x000000, corner(0, 0));
        assertEquals(0xffffff, corner(1, 0));
    }

    @Test
    public void arrowKeysMoveTheCurrentCellWithinTheSheet() {
        key(sheet, Canvas.UP);
        key(sheet, Canvas.LEFT);
        assertEquals("A1", sheet.table.getCurrent().getName());
        key(sheet, Canvas.RIGHT);
        key(sheet, Canvas.DOWN);
        assertEquals("B2", sheet.table.getCurrent().getName());
        assertEquals(0x000000, corner(1, 1));
        assertEquals(0xffffff, corner(0, 0));
        // 120 presses go past both the 24 columns and the 97 rows left after B2, so landing on Z99
        // shows that movement stops at the last column and row.
        for (int k = 0; k < 120; k++) {
            key(sheet, Canvas.RIGHT);
            key(sheet, Canvas.DOWN);
        }
        assertEquals("Z99", sheet.table.getCurrent().getName());
    }

    @Test
    public void keysReplaceThenAppendAndClearDeletes() {
        type(sheet, "12");
        assertEquals("12", cell("A1").formula);
        key(sheet, Canvas.DOWN);
        type(sheet, "=a1*2");
        assertEquals("24", value(sheet, "A2"));
        key(sheet, Canvas.UP);
        // Typing on a cell that already has a formula replaces it, and A2 recomputes from 7 to 14.
        type(sheet, "7");
        assertEquals("7", cell("A1").formula);
        assertEquals("14", value(sheet, "A2"));
        // A backspace character followed by key code -8 leaves A1 with no formula, and A2 then
        // evaluates the empty cell as 0.
        type(sheet, "\b");
        sheet.keyPressed(-8);
        assertNull(cell("A1").formula);
        assertEquals("0", value(sheet, "A2"));
    }

    @Test
    public void editorStoresOnOkKeepsOnCancelAndShowsHelp() throws Exception {
        type(sheet, "4");
        key(sheet, Canvas.RIGHT);
        key(sheet, Canvas.FIRE);
        TextBox box = (TextBox)waitFor(TextBox.class);
        assertEquals("B1", box.getTitle());
        box.setString("=a1*2");
        command("Ok");
        waitFor(SheetScreen.class);
        assertEquals("8", value(sheet, "B1"));
        command("Edit");
        box = (TextBox)waitFor(TextBox.class);
        assertEquals("=a1*2", box.getString());
        box.setString("1");
        // Cancel must leave the stored formula unchanged even after the box text was edited.
        command("Cancel");
        waitFor(SheetScreen.class);
        assertEquals("=a1*2", cell("B1").formula);
        command("Edit");
        waitFor(TextBox.class);
        command("Help");
        assertEquals("Formula help", waitFor(Alert.class).getTitle());
        ((Backable)MIDletBridge.getCurrentMIDlet()).show();
        waitFor(SheetScreen.class);
        command("Edit");
        ((TextBox)waitFor(TextBox.class)).setString("");
        command("Ok");
        waitFor(SheetScreen.class);
        assertNull(cell("B1").formula);
    }

    @Test
    public void detailsShowFormulaAndResultOrError() throws Exception {
        key(sheet, Canvas.RIGHT);
        type(sheet, "=foo(1)");
        // getDetails can be read directly without opening a screen; an unknown function yields an
        // error line in place of a result line.
        assertEquals("Formula: =foo(1)\nError: foo() doesn't exist", cell("B1").getDetails());
        key(sheet, Canvas.LEFT);
        type(sheet, "=1+2");
        command("Details");
        final Alert details = (Alert)waitFor(Alert.class);
        assertEquals("A1", details.getTitle());
        assertEquals("Formula: =1+2\nResult: 3", details.getString());
    }

    @Test
    public void colorAndAlignComeFromLists() throws Exception {
        type(sheet, "x");
        command("Color");
        assertEquals(Cell.colors.length, ((List)waitFor(List.class)).size());
        select(Cell.BG_BLACK);
        waitFor(SheetScreen.class);
        command("Align");
        waitFor(List.class);
        select(Cell.AL_CENTER);
        waitFor(SheetScreen.class);
        command("Align");
        waitFor(List.class);
        command("Back");
        waitFor(SheetScreen.class);
        // The test reads byte 2 of serialize(1)'s output as the color index and byte 3 as the
        // alignment index.
        final byte[] data = cell("A1").serialize(1);
        assertEquals(Cell.BG_BLACK, data[2]);
        assertEquals(Cell.AL_CENTER, data[3]);
        // With A1's background set to black, this pixel reads white, not the black seen on a
        // freshly marked cell.
        assertEquals(0xffffff, corner(0, 0));
    }

    @Test
    public void pasteCopiesFormulaColorAndAlign() throws Exception {
        type(sheet, "=1+1");
        command("Color");
        waitFor(List.class);
        select(Cell.BG_LGRAY);
        waitFor(SheetScreen.class);
        command("Copy");
        key(sheet, Canvas.RIGHT);
        // Copy and Paste are checked with no waitFor in between, so both are expected to act at
        // once.
        command("Paste");
        assertEquals("=1+1", cell("B1").formula);
        assertEquals("2", value(sheet, "B1"));
        assertEquals(Cell.BG_LGRAY, cell("B1").serialize(1)[2]);
    }

    @Test
    public void resizeChangesTheCurrentColumnAndRowDownToOne() throws Exception {
        key(sheet, Canvas.RIGHT);
        key(sheet, Canvas.DOWN);
        command("Resize");
        final CellResize resize = (CellResize)waitFor(CellResize.class);
        // B2 is column 1 and row 1 counted from zero; the height is kept so the DOWN press can be
        // checked as one step.
        final short h = sheet.table.getRowHeight(1);
        resize.keyPressed(resize.getKeyCode(Canvas.RIGHT));
        resize.keyPressed(resize.getKeyCode(Canvas.DOWN));
        assertEquals(41, sheet.table.getColumnWidth(1));
        assertEquals(h + 1, sheet.table.getRowHeight(1));
        // Column A keeps its width of 40, so resizing touches only the current column.
        assertEquals(40, sheet.table.getColumnWidth(0));
        // Sixty LEFT and UP presses take width and height well below 1, so the checks that follow
        // prove both stop at 1.
        for (int k = 0; k < 60; k++) {
            resize.keyPressed(resize.getKeyCode(Canvas.LEFT));
            resize.keyPressed(resize.getKeyCode(Canvas.UP));
        }
        assertEquals(1, sheet.table.getColumnWidth(1));
        assertEquals(1, sheet.table.getRowHeight(1));
        resize.keyPressed(resize.getKeyCode(Canvas.FIRE));
        waitFor(SheetScreen.class);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof SheetShow);
        command("Exit");
        // After Exit, the emulator's current MIDlet is no longer a SheetShow.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof SheetShow);
    }

}
