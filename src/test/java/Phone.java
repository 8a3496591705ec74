import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs GameMIDlet in MicroEmulator's Headless mode, with the Nokia stand-ins on the class path,
 * and presses keys on its canvas.
 */
class Phone {
	static final int SOFT1 = -6, SOFT2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static GameMIDlet midlet;

	static GameMIDlet start() {
		if (midlet == null) {
			// Only the first call boots the emulator; later calls reuse the running one.
			Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
		} else {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	/** The running MIDlet on its main menu: started, restarted after an exit, or sent back there. */
	static GameMIDlet menu() {
		// After an exit the manager's manager is null, so a new MIDlet is needed.
		if (midlet == null || midlet.manager.manager == null) {
			start();
		} else {
			// Otherwise the running MIDlet is reset: any dialog is closed, a pause is undone and
			// NEW GAME is chosen, so each test starts alike.
			midlet.manager.dialog.hide();
			midlet.manager.resume();
			midlet.manager.changeState(GameManager.STATE_MENU, GameManager.MENU_NEW_GAME);
		}
		waitFor(() -> midlet.manager.state == GameManager.STATE_MENU && midlet.manager.isShowMenu(), 8000);
		return midlet;
	}

	/** NEW GAME, then stage 1 from stage select, until play begins. */
	static GameClass play() {
		menu();
		press(SOFT1);
		waitFor(() -> midlet.manager.state == GameManager.STATE_WORLD_MAP, 4000);
		press(key(5));
		waitFor(() -> midlet.manager.state == GameManager.STATE_MAIN_PLAY, 3000);
		return midlet.manager.game;
	}

	static int key(int digit) {
		// key(5) is 53, the code of the 5 key.
		return '0' + digit;
	}

	static void press(int keyCode) {
		NokiaCloseableCanvas canvas = (NokiaCloseableCanvas) midlet.manager.canvas;
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	/** Presses a key in play and waits for the next tick to take it. */
	static void move(int digit) {
		press(key(digit));
		waitFor(() -> midlet.manager.game.dirMove == 0, 1000);
	}

	/** What the game and the stand-ins print while the action runs. */
	static String printed(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on, so everything printed is in the buffer before System.out is restored.
		System.setOut(new PrintStream(printed, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// Fails the test at the deadline instead of hanging; polls every 10 ms.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
