/*
 * Holds one spreadsheet cell: its formula, its computed result or error text, its background color
 * and alignment, and a cached image of what it shows. Content edits through appendChar and paste
 * notify the shared container and ask it to recalculate, which leads back to calculate; calculate
 * evaluates the formula and re-renders. Color and alignment changes re-render directly. paint only
 * draws the cached image, so render must run after any change to what is shown. serialize and
 * deserialize turn a cell into a compact record and back.
 */
package sheet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class Cell {
    // available cell colors
    static final String colors[] = {"White", "Light Gray", "Black"};
    static final int BG_WHITE = 0;
    static final int BG_LGRAY = 1;
    static final int BG_BLACK = 2;
    // available cell align
    static final String aligns[] = {"Default", "Right", "Center", "Left"};
    static final int AL_DEFAULT = 0;
    static final int AL_RIGHT = 1;
    static final int AL_CENTER = 2;
    static final int AL_LEFT = 3;
    /**
     * Static, so all cells share one container, and every constructor overwrites it. CellCalculate
     * resolves cell references through it.
     */
    static CellContainer parent;
    static CellCalculate calc = new CellCalculate();
    private byte column;
    private byte row;
    private short colorIdx = BG_WHITE;
    private short alignIdx = AL_DEFAULT;
    String formula;
    Operand result;
    /**
     * False after notCalculated or deserialize, and after a failed evaluation, until calculate
     * succeeds.
     */
    boolean calculated;
    String errMsg;
    private Image image;

    public Cell(CellContainer cc, byte column, byte row) {
        Cell.parent = cc;
        this.column = column;
        this.row = row;
        calculated = true;
        render();
    }

    /**
     * A cell holds data if it is colored or has a formula; empty white cells get no image and are
     * not serialized.
     */
    public boolean isData() {
        return colorIdx != BG_WHITE || formula != null;
    }

    public byte getRow() {
        return row;
    }

    public byte getColumn() {
        return column;
    }

    /**
     * Only a real change notifies the container and re-renders; formula and result are untouched,
     * so no recalculation is requested.
     */
    public void setColor(short idx) {
        if (colorIdx != idx) {
            colorIdx = idx;
            parent.notifyChanged();
            render();
        }
    }

    public void setAlign(short idx) {
        if (alignIdx != idx) {
            alignIdx = idx;
            parent.notifyChanged();
            render();
        }
    }

    /**
     * Draws the error text, else the result text, else nothing, into a fresh image sized to the
     * cell's column and row, with the text on the bottom edge.
     */
    public void render() {
        // 1. form image in memory
        if (isData()) {
            // full cell
            short w = parent.getColumnWidth(column);
            short h = parent.getRowHeight(row);
            // text
            final Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            final int y = h - f.getHeight();
            final String s =
                (errMsg != null) ? errMsg : ((result == null) ? "" :
                                             Operand.getText(result));
            int x = 1;
            int l = f.stringWidth(s);
            if (l > 0) {
                // The width used for alignment is capped at w - 3; the string itself is still
                // drawn whole and clipped by the image.
                int avail = w - 3;
                short al = alignIdx;
                if (l > avail) {
                    l = avail;
                }
                // Default alignment puts number results on the right and text or error messages on
                // the left.
                if (al == AL_DEFAULT) {
                    al = (short)(((result != null) && Operand.isNumber(result)) ? AL_RIGHT : AL_LEFT);
                }
                // Example: a 40 pixel cell gives avail 37, so a 20 pixel string lands at x 17 when
                // right aligned and x 8 when centered; left keeps x 1.
                switch (al) {
                case AL_RIGHT: {
                    x = avail - l;
                    break;
                }
                case AL_CENTER: {
                    x = (avail - l) / 2;
                    break;
                }
                }
            }
            // form image
            image = Image.createImage(w, h);
            // render
            Graphics g = image.getGraphics();
            g.setColor(0x000000);
            g.setFont(f);
            // cell color
            switch (colorIdx) {
            case BG_LGRAY: {
                // diagonal lines
                final int i = 1 - (w % 2);
                for (int k = 1; k < h; k += 2) {
                    g.drawLine(0, k, h - 1 - k, h - 1);
                    g.drawLine(w - 1, k - i, w - 1 - k + i, 0);
                }
                for (int k = 1; k <= w - h; k += 2) {
                    g.drawLine(k, 0, k + h - 1, h - 1);
                }
                // text
                g.setColor(0xffffff);
                g.drawString(s, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x000000);
                break;
            }
            case BG_BLACK: {
                g.fillRect(0, 0, w, h);
                g.setColor(0xffffff);
                break;
            }
            }
            // text
            g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
        } else {
            image = null;
        }
    }

    public int paint(Graphics g, int x, int y) {
        if (image != null) {
            g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
        }
        // return color, we should clear all background line to this color!
        return (colorIdx == BG_BLACK) ? 0xffffff : 0x000000;
    }

    /**
     * The column index becomes a letter and the row is one-based: column 2, row 9 gives C10.
     */
    public String getName() {
        final char col = (char)('A' + column);
        return String.valueOf(col) + String.valueOf(row + 1);
    }

    public String getDetails() {
        StringBuffer sb = new StringBuffer();
        if (formula != null) {
            sb.append("Formula: ");
            sb.append(formula);
            sb.append("\n");
            if (errMsg != null) {
                sb.append("Error: ");
                sb.append(errMsg);
            } else if (result != null) {
                sb.append("Result: ");
                sb.append(Operand.getText(result));
            } else {
                sb.append("No result");
            }
        }
        return sb.toString();
    }

    public void notCalculated() {
        result = null;
        errMsg = null;
        calculated = false;
    }

    public boolean isCalculated() {
        return calculated;
    }

    /**
     * Copies formula, color and alignment but not position; a null source does nothing. The result
     * comes from the container's recalculation.
     */
    public void paste(Cell sc) {
        if (sc != null) {
            formula = sc.formula;
            colorIdx = sc.colorIdx;
            alignIdx = sc.alignIdx;
            parent.notifyChanged();
            parent.calculate();
        }
    }

    /**
     * A formula of '=' plus more text is evaluated from index 1 to its end. A leading apostrophe
     * stores the rest as text. Anything else, including a lone '=', becomes a number if it parses
     * and text otherwise.
     */
    public boolean calculate() {
        calculated = true;
        errMsg = null;
        if (formula != null) {
            CellCalc cc = new CellCalc(calc);
            final char cmd = formula.charAt(0);
            if ((cmd == '=') && (formula.length() > 1)) {
                try {
                    result = cc.calculate(formula, (short)1, (short)formula.length());
                } catch (IllegalArgumentException e) {
                    // A message-less exception, as checkOperand throws for an uncalculated
                    // reference, leaves errMsg null and calculated false, so the cell reads as
                    // pending rather than failed.
                    calculated = false;
                    result = null;
                    errMsg = e.getMessage();
                }
            } else if (cmd == '\'') {
                result = new Operand(formula.substring(1), false);
            } else {
                result = new Operand(formula, true);
            }
        }
        render();
        return calculated;
    }

    /**
     * A null initial edits the existing formula; typed input replaces it and switches the box to
     * numeric input when it starts with a digit. Input is capped at 50 characters.
     */
    public void edit(String initial, Backable back, Display disp) {
        String s = initial;
        int c = TextField.ANY;
        if (s == null) {
            s = formula;
        } else if ((s.length() > 0) && Character.isDigit(s.charAt(0))) {
            // typed input starting with a digit gets a numeric editor
            c = TextField.NUMERIC;
        }
        final Command okCommand = new Command("Ok", Command.OK, 0);
        final Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);
        final Command helpCommand = new Command("Help", Command.HELP, 0);
        TextBox editor = new TextBox(getName(), s, 50, c);
        editor.setCommandListener(new CellEditListener(this, helpCommand, disp, okCommand, back));
        editor.addCommand(okCommand);
        editor.addCommand(cancelCommand);
        editor.addCommand(helpCommand);
        disp.setCurrent(editor);
    }

    /**
     * Backspace drops the last character and turns a one-character formula into null. In insert
     * mode the character starts a new formula; otherwise it is appended. Returns whether a formula
     * remains.
     */
    public boolean appendChar(char c, boolean insMode) {
        if (c == '\b') {
            int l = (formula == null) ? 0 : formula.length();
            if (l > 1) {
                formula = formula.substring(0, l - 1);
            } else {
                formula = null;
            }
        } else {
            if (!insMode && (formula != null)) {
                formula += c;
            } else {
                formula = String.valueOf(c);
            }
        }
        parent.notifyChanged();
        parent.calculate();
        return ((formula != null) && (formula.length() != 0));
    }

    /**
     * Version 1 layout: column, row, color, alignment, then the formula bytes in the platform
     * default encoding. Cells without data, or any other version, give null.
     */
    public byte[] serialize(int version) {
        byte[] res;
        if (isData() && (version == 1)) {
            byte[] f = (formula == null)? new byte[0] : formula.getBytes();
            res = new byte[4 + f.length];
            res[0] = column;
            res[1] = row;
            res[2] = (byte)colorIdx;
            res[3] = (byte)alignIdx;
            System.arraycopy(f, 0, res, 4, f.length);
        } else {
            res = null;
        }
        return res;
    }

    /**
     * Reverses serialize, reading an empty formula part back as null. The cell is left
     * uncalculated with no image, so a calculate pass must follow.
     */
    public static Cell deserialize(byte[] data, CellContainer cc, int version) {
        Cell cell;
        if ((version == 1)&&(data != null)) {
            cell = new Cell(cc, data[0], data[1]);
            cell.colorIdx = data[2];
            cell.alignIdx = data[3];
            cell.formula = new String(data, 4, data.length-4);
            if (cell.formula.length() == 0) cell.formula = null;
            cell.calculated = false; // every operation forces everything to recalculate
        } else {
            cell = null;
        }
        return cell;
    }

}
