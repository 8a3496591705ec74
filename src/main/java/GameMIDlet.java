/*
 * Runs the game's MIDlet lifecycle: the first startApp builds and wires everything, and pause and
 * destroy are passed to the GameManager once it exists.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
	GameManager manager;
	GameEffects effect = makeGameEffects();
	Display display;

	public void startApp()
	{
		// Only the first start builds the game; a start after pauseApp skips this block.
		if (manager == null)
		{
			System.out.println("GameMIDlet start...");

			Canvas canvas = makeCloseableCanvas();
						
			manager = new GameManager(this, canvas, effect);

			((SettableDelegate)canvas).setDelegate(manager);
			Display.getDisplay(this).setCurrent(canvas);

			manager.start();
		}

		display = Display.getDisplay(this);
		
		return;
	}

	public void pauseApp()
	{
		if (manager != null)
			manager.pause();

		return;
	}

	public void destroyApp(boolean unconditional)
	{
		if (manager != null)
			manager.stop();

		return;
	}

	public void close()
	{
		destroyApp(false);
		notifyDestroyed();

		return;
	}

	protected Canvas makeCloseableCanvas()
	{
		try
		{
			// Checks for device-specific classes; any failure, whether a missing class or a bad
			// cast, falls back to the plain implementation.
			Class.forName("com.nokia.mid.ui.FullCanvas");
			return (Canvas)Class.forName("NokiaCloseableCanvas").newInstance();
		}
		catch (Exception e)
		{
		}

		return new CloseableCanvas(manager);
	}

	protected GameEffects makeGameEffects()
	{
		try
		{
			Class.forName("com.nokia.mid.sound.Sound");
			Class.forName("com.nokia.mid.ui.DeviceControl");

			return (GameEffects)Class.forName("NokiaGameEffects").newInstance();
		}
		catch (Exception e)
		{
		}

		return new GameEffects();
	}
}
