import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest {
	@Test
	public void showsLoadScreenAndSplashThenMainMenuOnNokiaPhone() {
		long begin = System.currentTimeMillis();
		GameMIDlet m = Phone.start();
		GameManager gm = m.manager;
		assertTrue(gm.canvas instanceof NokiaCloseableCanvas);
		assertTrue(m.effect instanceof NokiaGameEffects);
		assertEquals(GameManager.STATE_LOAD_APP, gm.state);

		Phone.waitFor(() -> gm.state == GameManager.STATE_SPLASH, 5000);
		long splash = System.currentTimeMillis();
		// The load screen and the splash each stay at least 2.5 s. The splash and logo images are
		// loaded within a second of the menu showing.
		assertTrue(splash - begin >= 2500);
		Phone.waitFor(() -> gm.state == GameManager.STATE_MENU && gm.isShowMenu(), 5000);
		assertTrue(System.currentTimeMillis() - splash >= 2500);
		assertEquals(GameManager.MENU_NEW_GAME, gm.menu_choice);
		Phone.waitFor(() -> gm.img[GameManager.IMG_SPLASH] != null && gm.img[GameManager.IMG_GAME_LOGO] != null, 1000);
	}

	@Test
	public void closeableCanvasTurnsItsCommandsIntoSoftKeys() {
		GameManager gm = Phone.menu().manager;
		CloseableCanvas canvas = new CloseableCanvas(null);
		canvas.setDelegate(gm);
		Phone.press(Phone.DOWN);
		assertEquals(GameManager.MENU_HELP, gm.menu_choice);

		// cmdMenu acts as SOFT1 and opens help, and cmdOther acts as SOFT2 and goes back with HELP
		// still selected.
		canvas.commandAction(canvas.cmdMenu, canvas);
		assertEquals(GameManager.STATE_INSTRUCTIONS, gm.state);
		canvas.commandAction(canvas.cmdOther, canvas);
		assertEquals(GameManager.STATE_MENU, gm.state);
		assertEquals(GameManager.MENU_HELP, gm.menu_choice);
	}
}
