/*
 * A Canvas that passes hiding, key presses and releases, painting and its two soft commands on to
 * the GameManager set through setDelegate. The delegate must be set before the canvas is shown,
 * since every callback uses it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

class CloseableCanvas extends Canvas implements CommandListener, SettableDelegate
{
    GameManager delegate;
    /**
     * Both commands have empty labels; commandAction tells them apart by reference and reports
     * them as softkeys 1 and 2.
     */
    Command cmdMenu = new Command("", Command.BACK, 1);
    Command cmdOther = new Command("", Command.EXIT, 2);

    CloseableCanvas(GameManager delegate)
    {
        addCommand(cmdMenu);
        addCommand(cmdOther);
        setCommandListener(this);
    }

    public void setDelegate(GameManager delegate)
    {
        this.delegate = delegate;
    }

    public void hideNotify()
    {
        delegate.pause();
    }

    public void keyPressed(int keyCode)
    {
        delegate.keyPressed(keyCode);
    }
    
    public void keyReleased(int keyCode)
    {
    		delegate.keyReleased(keyCode);
    }

    public void paint(Graphics g)
    {
    	delegate.paint(g);
    }

    public void commandAction(Command c, Displayable s)
    {       
        if (c == cmdMenu)
        {
        	delegate.softkeyPressed(1);
        }
        else if (c == cmdOther)
        {
        	delegate.softkeyPressed(2);
        }
    }
}
