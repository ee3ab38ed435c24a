package sheet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The sheet's cells, columns A..Z and rows 1..99, with the current cell and the sizes of the
 * columns and rows. A cell is made on first use.
 */
final class Table implements CellContainer {
    static final int COLUMNS = 26;
    static final int ROWS = 99;
    /**
     * Indexed [column][row], from 0. Column 0 is A and row 0 is row 1.
     */
    final Cell[][] cells = new Cell[COLUMNS][ROWS];
    private final short[] widths = new short[COLUMNS];
    private final short[] heights = new short[ROWS];
    private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // repainted on every change
    private final Canvas view;
    private int column;
    private int row;
    // the first column and row in view
    private int left;
    private int top;

    Table(Canvas view) {
        this.view = view;
        for (int c = 0; c < COLUMNS; c++) {
            // Every column starts 40 pixels wide.
            widths[c] = 40;
        }
        for (int r = 0; r < ROWS; r++) {
            // A row holds one line of the small font plus one pixel.
            heights[r] = (short)(font.getHeight() + 1);
        }
    }

    public Cell getCell(int col, int row) {
        // Asking for a cell makes it, while paint reads the array and makes none.
        if (cells[col][row] == null) {
            cells[col][row] = new Cell(this, (byte)col, (byte)row);
        }
        return cells[col][row];
    }

    public Cell getCurrent() {
        return getCell(column, row);
    }

    public int getCurrentColumn() {
        return column;
    }

    public int getCurrentRow() {
        return row;
    }

    /**
     * Moves the current cell, stopping at the sheet's edges.
     */
    public void move(int dcol, int drow) {
        // The move is clamped to the sheet. For example, column 0 moved by -1 stays 0.
        column = Math.max(0, Math.min(COLUMNS - 1, column + dcol));
        row = Math.max(0, Math.min(ROWS - 1, row + drow));
    }

    /**
     * The current cell and the sizes of columns and rows are kept.
     */
    public void clear() {
        for (int c = 0; c < COLUMNS; c++) {
            for (int r = 0; r < ROWS; r++) {
                cells[c][r] = null;
            }
        }
    }

    /**
     * "C5" and "c5" give that cell; a name that is no cell gives null.
     */
    public Cell getByName(String name) {
        final int l = name.length();
        // A name is one letter and one or two digits, so "A100" gives null.
        if ((l < 2) || (l > 3)) {
            return null;
        }
        // A first character that is not a letter falls outside 0..25. For example, "c7" gives
        // column 2 and row index 6.
        final int col = Character.toUpperCase(name.charAt(0)) - 'A';
        int r = 0;
        for (int k = 1; k < l; k++) {
            final char d = name.charAt(k);
            if (!Character.isDigit(d)) {
                return null;
            }
            // A leading zero is accepted, so "C05" is C5.
            r = r * 10 + d - '0';
        }
        if ((col < 0) || (col >= COLUMNS) || (r < 1) || (r > ROWS)) {
            return null;
        }
        // Names count rows from 1, while the array counts from 0.
        return getCell(col, r - 1);
    }

    public void notifyChanged() {
        view.repaint();
    }

    /**
     * Marks every cell not calculated, then goes over them in passes while a pass settles a cell
     * with a value or an error: a cell that refers to one not yet calculated fails without an
     * error and waits for the next pass.
     */
    public void calculate() {
        // Every cell is reset first, so old values count for nothing.
        for (int c = 0; c < COLUMNS; c++) {
            for (int r = 0; r < ROWS; r++) {
                if (cells[c][r] != null) {
                    cells[c][r].notCalculated();
                }
            }
        }
        boolean settled = true;
        // Each pass either settles a cell or ends the loop, so a circle of references stops
        // without values.
        while (settled) {
            settled = false;
            for (int c = 0; c < COLUMNS; c++) {
                for (int r = 0; r < ROWS; r++) {
                    final Cell cell = cells[c][r];
                    // A cell with an error is not tried again.
                    if ((cell != null) && !cell.isCalculated() && (cell.errMsg == null)) {
                        settled |= cell.calculate() || (cell.errMsg != null);
                    }
                }
            }
        }
    }

    public short getColumnWidth(int col) {
        return widths[col];
    }

    public short getRowHeight(int row) {
        return heights[row];
    }

    /**
     * The cells in this column are laid out again for the new width.
     */
    public void setColumnWidth(int col, short w) {
        widths[col] = w;
        for (int r = 0; r < ROWS; r++) {
            if (cells[col][r] != null) {
                cells[col][r].render();
            }
        }
    }

    public void setRowHeight(int row, short h) {
        heights[row] = h;
        for (int c = 0; c < COLUMNS; c++) {
            if (cells[c][row] != null) {
                cells[c][row].render();
            }
        }
    }

    /**
     * Draws the headers and the cells in view, scrolled so that the current cell shows, and frames
     * the current cell. Mode 1, while CellResize works, also marks the current column's and row's
     * headers.
     */
    public void paint(Graphics g, int w, int h, int mode) {
        // The row headers are as wide as "99", the widest row number, plus 4.
        final int hw = font.stringWidth("99") + 4;
        final int hh = font.getHeight() + 1;
        if (column < left) {
            left = column;
        }
        // Columns drop off the left until left..column fits. With hw 20 and widths 40 (41 each
        // with lines), column 4 on a 176-pixel screen needs 225 from left 0 and 184 from left 1,
        // and fits as 143 from left 2.
        while ((left < column) && (hw + span(widths, left, column) > w)) {
            left++;
        }
        if (row < top) {
            top = row;
        }
        while ((top < row) && (hh + span(heights, top, row) > h)) {
            top++;
        }
        g.setFont(font);
        int x = hw;
        // Drawing stops past the edge, so the last column may be partly cut off.
        for (int c = left; (c < COLUMNS) && (x < w); c++) {
            header(g, String.valueOf((char)('A' + c)), x, 0, widths[c], hh, (mode == 1) && (c == column));
            int y = hh;
            for (int r = top; (r < ROWS) && (y < h); r++) {
                // Row headers are drawn once, with the first column in view.
                if (c == left) {
                    header(g, String.valueOf(r + 1), 0, y, hw, heights[r], (mode == 1) && (r == row));
                }
                int color = 0x000000;
                if (cells[c][r] != null) {
                    // A cell gives back the colour to frame it in, and an empty one is framed in
                    // black.
                    color = cells[c][r].paint(g, x, y);
                }
                g.setColor(0x808080);
                // Each grid line takes the extra pixel that the +1 steps and span() count.
                g.drawLine(x + widths[c], y, x + widths[c], y + heights[r]);
                g.drawLine(x, y + heights[r], x + widths[c], y + heights[r]);
                if ((c == column) && (r == row)) {
                    g.setColor(color);
                    g.drawRect(x, y, widths[c] - 1, heights[r] - 1);
                }
                y += heights[r] + 1;
            }
            x += widths[c] + 1;
        }
    }

    // the size of items from up to and including to, with their grid lines
    private static int span(short[] sizes, int from, int to) {
        int s = 0;
        for (int k = from; k <= to; k++) {
            s += sizes[k] + 1;
        }
        return s;
    }

    private void header(Graphics g, String text, int x, int y, int w, int h, boolean marked) {
        g.setColor(marked ? 0x000000 : 0xe0e0e0);
        g.fillRect(x, y, w, h);
        g.setColor(marked ? 0xffffff : 0x000000);
        g.drawString(text, x + w / 2, y, Graphics.HCENTER | Graphics.TOP);
    }

}
