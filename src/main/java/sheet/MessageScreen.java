package sheet;

import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Graphics;

/**
 * Shows a message and queues the action through callSerially, so it runs once, after the message
 * has first been painted.
 */
class MessageScreen extends FullCn {
    private final String message;
    private final Runnable action;
    private final SheetShow owner;
    private boolean queued;

    MessageScreen(SheetShow owner, String message, Runnable action) {
        this.owner = owner;
        this.message = message;
        this.action = action;
    }

    protected void paint(Graphics g) {
        g.drawString(message,
                     super.getWidth()/2, super.getHeight()/2,
                     Graphics.HCENTER | Graphics.TOP);
        if (!queued) {
            queued = true;
            SheetShow.display.callSerially(action);
        }
    }

}
