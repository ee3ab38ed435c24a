package sheet;

/**
 * A screen that a child screen returns to.
 */
interface Backable {

    /**
     * Puts this screen back on the display when a child screen leaves.
     */
    void show();

}
