/*
 * Drives the main menu, the help pages, the settings and the pop-up dialog with key presses
 * through Phone, and checks GameManager's public fields after each press. Every test begins at
 * Phone.menu(). That call reuses the running MIDlet with NEW GAME selected, or starts a new one
 * once a test has exited it.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class MenuTest {
	@Test
	public void mainMenuWrapsAndSoftKey2Exits() {
		GameMIDlet m = Phone.menu();
		GameManager gm = m.manager;
		// UP from NEW GAME wraps round to EXIT, and DOWN from EXIT wraps back to NEW GAME, so the
		// choices form a ring.
		Phone.press(Phone.UP);
		assertEquals(GameManager.MENU_EXIT, gm.menu_choice);
		Phone.press(Phone.DOWN);
		assertEquals(GameManager.MENU_NEW_GAME, gm.menu_choice);
		Phone.press(Phone.DOWN);
		assertEquals(GameManager.MENU_HELP, gm.menu_choice);

		Phone.press(Phone.SOFT2);
		assertEquals(GameManager.MENU_EXIT, gm.menu_choice);
		assertTrue(gm.isSelecingMenu);
		// The manager's own manager field turns null only once the emulator has left this MIDlet.
		// That null is what makes the next Phone.menu() start afresh.
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != m, 3000);
		assertNull(gm.manager);
	}

	@Test
	public void helpPagesWrapWithNextAndStopAtTheEndsWithArrows() {
		GameManager gm = Phone.menu().manager;
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SOFT1);
		assertEquals(GameManager.STATE_INSTRUCTIONS, gm.state);
		assertEquals(1, gm.help_current_page);
		assertEquals(4, gm.help_last_page);

		for (int page : new int[] {2, 3, 4, 1}) {
			Phone.press(Phone.SOFT1);
			assertEquals(page, gm.help_current_page);
		}
		// The arrows do not wrap: LEFT stays on page 1, RIGHT stops at page 4, and UP steps back
		// one page as LEFT does.
		Phone.press(Phone.LEFT);
		assertEquals(1, gm.help_current_page);
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals(4, gm.help_current_page);
		Phone.press(Phone.UP);
		assertEquals(3, gm.help_current_page);

		Phone.press(Phone.SOFT2);
		assertEquals(GameManager.STATE_MENU, gm.state);
		assertEquals(GameManager.MENU_HELP, gm.menu_choice);
	}

	@Test
	public void settingsToggleWithEffectsAndSurviveARestart() throws Exception {
		GameMIDlet m = Phone.menu();
		GameManager gm = m.manager;
		// Both settings start off, so the toggles below turn them on whatever an earlier run
		// stored.
		gm.rs.setValue(GameManager.RS_SOUND, 0);
		gm.rs.setValue(GameManager.RS_VIBRATE, 0);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.SOFT1);
		assertEquals(GameManager.STATE_SETTING, gm.state);

		String phone = Phone.printed(() -> {
			Phone.press(Phone.SOFT1);
			Phone.press(Phone.DOWN);
			Phone.press(Phone.SOFT1);
		});
		assertTrue(gm.isSoundEnable());
		assertTrue(gm.isVibrationEnable());
		assertTrue(phone.contains("Sound: play"));
		assertTrue(phone.contains("DeviceControl: vibrate"));

		Phone.press(Phone.DOWN);
		Phone.press(Phone.SOFT1);
		assertEquals(GameManager.STATE_MENU, gm.state);
		assertEquals(GameManager.MENU_SETTING, gm.menu_choice);

		m.close();
		GameManager again = Phone.menu().manager;
		assertNotSame(gm, again);
		// The values come back from the record store in a new manager. rs_value counts from 0
		// while the RS_ keys count from 1, hence the minus one.
		assertEquals(1, again.rs_value[GameManager.RS_SOUND - 1]);
		assertEquals(1, again.rs_value[GameManager.RS_VIBRATE - 1]);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.SOFT1);
		Phone.press(Phone.SOFT1);
		assertFalse(again.isSoundEnable());
		Phone.press(Phone.SOFT2);
		assertEquals(GameManager.STATE_MENU, again.state);
		assertEquals(GameManager.MENU_SETTING, again.menu_choice);
	}

	@Test
	public void dialogGrowsShowsItsPromptAndShrinksOnAKey() {
		GameManager gm = Phone.menu().manager;
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SOFT1);
		gm.showDialog();
		assertTrue(gm.dialog.isEnlarge());
		Phone.waitFor(() -> gm.isDialogShown(), 1000);

		// "Press any key" is black on the dialog's frame when the blink shows it.
		int w = gm.getDialogWidth(), h = gm.getDialogHeight();
		int[] rgb = new int[w * h];
		// The prompt blinks, so the screen is painted again on each try until a black pixel shows
		// more than 8 px inside the dialog's edges.
		Phone.waitFor(() -> {
			Image screen = Image.createImage(gm.canvaswidth, gm.canvasheight);
			gm.paint(screen.getGraphics());
			screen.getRGB(rgb, 0, w, gm.getDialogLeft(), gm.getDialogTop(), w, h);
			for (int y = 8; y < h - 8; y++) {
				for (int x = 8; x < w - 8; x++) {
					if ((rgb[y * w + x] & 0xffffff) == 0) {
						return true;
					}
				}
			}
			return false;
		}, 1000);

		// A key pressed while the dialog is shown only closes it, so the page stays at 1. Once the
		// dialog has shrunk away, the same key turns the page.
		Phone.press(Phone.RIGHT);
		assertEquals(1, gm.help_current_page);
		Phone.waitFor(() -> !gm.dialog.isShrink() && !gm.isDialogShown(), 1000);
		Phone.press(Phone.RIGHT);
		assertEquals(2, gm.help_current_page);

		gm.showDialog();
		Phone.waitFor(() -> gm.isDialogShown(), 1000);
		Phone.press(Phone.SOFT1);
		Phone.waitFor(() -> !gm.dialog.isShrink() && !gm.isDialogShown(), 1000);
		assertEquals(2, gm.help_current_page);
	}
}
