/*
 * Full-screen canvas that resizes the current column and row of a Table. Arrow keys adjust local
 * copies of the width and height, write them back to the table and repaint, and FIRE returns to
 * the previous window.
 */
package sheet;

import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class CellResize extends FullCn {
    private Table data;
    private int w;
    private int h;
    private int col;
    private int row;
    private short cw;
    private short rh;
    private Backable winBack;

    /**
     * Sizes are read once here, so later key presses work from these copies.
     */
    public CellResize(Table data, Backable winBack) {
        this.data = data;
        this.winBack = winBack;
        w = super.getWidth();
        h = super.getHeight();
        col = this.data.getCurrentColumn();
        row = this.data.getCurrentRow();
        cw = this.data.getColumnWidth(col);
        rh = this.data.getRowHeight(row);
    }

    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        data.paint(g, w, h, 1);
    }

    protected void keyPressed(int keyCode) {
        final int a = super.getGameAction(keyCode);
        switch (a) {
        case Canvas.LEFT: {
            // Sizes never drop below 1; growing has no upper bound here.
            if (cw > 1) {
                cw--;
                data.setColumnWidth(col, cw);
            }
            break;
        }
        case Canvas.RIGHT: {
            cw++;
            data.setColumnWidth(col, cw);
            break;
        }
        case Canvas.UP: {
            if (rh > 1) {
                rh--;
                data.setRowHeight(row, rh);
            }
            break;
        }
        case Canvas.DOWN: {
            rh++;
            data.setRowHeight(row, rh);
            break;
        }
        case Canvas.FIRE: {
            winBack.show();
            return;
        }
        default:
            // Key code -12 also leaves; other keys just repaint.
            if (keyCode == -12) {
                winBack.show();
                return;
            }
        }
        super.repaint();
    }

}
