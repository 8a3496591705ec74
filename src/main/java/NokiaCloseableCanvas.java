import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

// NokiaCloseableCanvas is the delegate class for handling keyboard & display.

class NokiaCloseableCanvas extends FullCanvas implements SettableDelegate {
    GameManager delegate = null;

    public void setDelegate(GameManager delegate) {
        this.delegate = delegate;
    }

    /**
     * Losing the screen pauses the game; setDelegate must have run before any event arrives.
     */
    public void hideNotify() {
        delegate.pause();
    }

    // Nokia raw soft key codes are mapped to soft key numbers 1..3
    public void keyPressed(int keyCode) {
        // -6, -7 and -5 are the raw codes this canvas treats as left soft, right soft and select.
        if (keyCode == -6) {
            delegate.softkeyPressed(1);
        } else if (keyCode == -7) {
            delegate.softkeyPressed(2);
        } else if (keyCode == -5) {
            delegate.softkeyPressed(3);
        } else {
            delegate.keyPressed(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        // Codes 1, 2 and 3 are not forwarded on release.
        if (keyCode == 1 || keyCode == 2 || keyCode == 3) {
        } else {
            delegate.keyReleased(keyCode);
        }
    }

    public void paint(Graphics g) {
        delegate.paint(g);
    }
}
