package sheet;

/**
 * What a cell reports to and asks its sizes and neighbours of.
 */
interface CellContainer {

    /**
     * Called after a cell changes, before calculate(). Table repaints its view.
     */
    void notifyChanged();

    void calculate();

    short getColumnWidth(int col);

    short getRowHeight(int row);

    /**
     * Returns null for a name that is no cell.
     */
    Cell getByName(String name);

}
