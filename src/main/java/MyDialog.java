/*
 * Animates a dialog frame centred on the manager's canvas, growing it after show and collapsing it
 * after shrink. It records its left and top for callers that draw the contents. size is a divisor
 * of the full width and height. During enlarge, each render halves it from 8 to 4 to 2 to 1, so
 * the frame is drawn at a quarter, then a half, then full size, at which point the dialog counts
 * as shown.
 */
import javax.microedition.lcdui.Graphics;

public class MyDialog {
    private GameManager manager = null;
    private boolean isEnlarge = false;
    private boolean isShrink = false;
    private boolean isShown = false;
    private int size;

    private int width;
    private int height;
    private int left;
    private int top;

    MyDialog(GameManager manager) {
        this.manager = manager;
    }

    public boolean isShown() {
        return isShown;
    }

    public boolean isEnlarge() {
        return isEnlarge;
    }

    public boolean isShrink() {
        return isShrink;
    }

    // Enlarge the dialog to the desired size
    public void show(int w, int h) {
        width = w;
        height = h;
        size = 8;
        isShown = false;
        isShrink = false;
        isEnlarge = true;
    }

    public void hide() {
        isShown = false;
        isShrink = false;
        isEnlarge = false;
    }

    // Shrink the dialog until it's invisible
    public void shrink() {
        isShown = false;
        size = 1;
        isShrink = true;
    }

    // Update the dialog for display
    public void update() {
        if (isEnlarge) {
            size = (size > 1) ? size / 2 : 1;
            if (size == 1) {
                isEnlarge = false;
                isShown = true;
            }
        } else if (isShrink) {
            // From 1 it doubles to 2, then to 4. Reaching 4 ends the shrink, and that last frame
            // is still drawn at a quarter size.
            size = (size < 4) ? size * 2 : 2;
            if (size == 4) {
                isShrink = false;
                isShown = false;
            }
        }
    }

    // Draw the dialog
    public void render(Graphics g) {
        int w = 0;
        int h = 0;

        if (isEnlarge || isShrink) {
            // Stepping before measuring means the new size is the one drawn, so the starting
            // divisor of 8 is never drawn.
            update();
            w = width / size;
            h = height / size;
        } else if (isShown) {
            w = width;
            h = height;
        }

        // With nothing visible, w and h are 0, so left and top fall on the canvas centre.
        left = (manager.getCanvas().getWidth() - w) / 2;
        top = (manager.getCanvas().getHeight() - h) / 2;

        if (w > 0 && h > 0) {
            g.setColor(GameManager.WHITE);
            // The outline appears only while the size is changing, not once the dialog is fully
            // shown.
            if (isEnlarge || isShrink) {
                g.drawRect(left - 1, top - 1, w + 2, h + 2);
            }

            if (isShown && manager.isBlink()) {
                g.setFont(manager.SMALL_FONT);
                g.setColor(GameManager.BLACK);
                g.drawString("Press any key", left + w / 2, top + h - 4, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
