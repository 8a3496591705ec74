/*
 * Plays through stage select and the main play with key presses on the running MIDlet, checking
 * GameClass, Map and GameManager after each press. Phone.play() reaches stage 1, and Phone.move
 * lets the asserts see the tick that took the key. On the keypad, 9 and 1 step the preview one
 * block forward and back along x, 7 steps it one block forward along y, and 5 places the current
 * form.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class PlayTest {
	/** Places the crossing form on the block under the preview. */
	static void place(GameClass game) {
		int placed = game.tileFormCount;
		game.tileForm = game.getTileForm(0);
		Phone.move(5);
		assertEquals(placed + 1, game.tileFormCount);
	}

	@Test
	public void stageSelectMovesOnUnlockedStagesOnlyAndPlaysTheChosenOne() {
		GameManager gm = Phone.menu().manager;
		for (int stage = 2; stage <= 12; stage++) {
			// Only stages 2 and 6 are unlocked, besides stage 1.
			gm.setValidStage(stage, stage == 2 || stage == 6 ? 1 : 0);
		}
		Phone.press(Phone.SOFT1);
		assertEquals(GameManager.STATE_MENU, gm.state);
		Phone.waitFor(() -> gm.state == GameManager.STATE_WORLD_MAP, 4000);
		GameClass game = gm.game;
		assertEquals(1, game.stage_selected);

		// Both the arrows and the digits 2, 4, 6 and 8 move the choice. A move onto a locked stage
		// or past an edge keeps the current stage, and 8 from stage 2 lands on stage 6, four
		// stages on.
		int[][] moves = {{Phone.DOWN, 1}, {Phone.key(6), 2}, {Phone.RIGHT, 2}, {Phone.key(8), 6},
				{Phone.key(6), 6}, {Phone.UP, 2}, {Phone.key(4), 1}, {Phone.key(2), 1}, {Phone.RIGHT, 2}};
		for (int[] move : moves) {
			Phone.press(move[0]);
			assertEquals(move[1], game.stage_selected);
		}
		Phone.press(Phone.key(5));
		assertEquals(GameManager.STATE_BEGIN_PLAY, gm.state);
		Phone.waitFor(() -> gm.state == GameManager.STATE_MAIN_PLAY, 3000);
		assertEquals(2, game.current_stage);
		assertEquals(12, game.board.map.getWidth());
	}

	@Test
	public void keysMoveThePreviewAndFivePlacesTheFormOnAnEmptyBlockOnly() throws Exception {
		GameClass game = Phone.play();
		Map map = game.board.map;
		int[] vibrations = new int[1];
		Phone.midlet.manager.rs.setValue(GameManager.RS_VIBRATE, 1);
		game.effect = new GameEffects() {
			void vibrate(int frequency, int duration) {
				vibrations[0]++;
			}
		};

		Phone.move(9);
		// player.x counts cells, so one block is 3. The preview's form sits in the ghost layer of
		// block (1,0), while block (0,0) keeps 10.
		assertEquals(3, game.player.x);
		assertEquals(-21, game.offsetX);
		assertEquals(10, map.ghost[0][0]);
		assertEquals(game.tileForm[0], map.ghost[0][3]);
		Phone.move(1);
		Phone.move(1);
		assertEquals(0, game.player.x);
		assertEquals(0, game.offsetX);

		int[] next = game.nextTileForm;
		int[] cross = game.getTileForm(0);
		// A placement writes the form minus 10 into the real cells and vibrates once. It then
		// makes NEXT the current form and draws a new NEXT.
		place(game);
		assertEquals(1, vibrations[0]);
		for (int i = 0; i < 9; i++) {
			assertEquals(cross[i] - 10, map.getRealCell(i % 3, i / 3));
		}
		assertSame(next, game.tileForm);
		assertNotSame(next, game.nextTileForm);
		assertFalse(game.isLastPick);

		// the block is taken: the preview turns red (13 on a path cell) and nothing is placed
		boolean red = false;
		for (int i = 0; i < 9; i++) {
			// On a taken block the ghost cells hold the form plus 2 instead of the form itself.
			// Stage 1's map is 12 cells wide, hence the row stride.
			assertEquals(game.tileForm[i] + 2, map.ghost[0][(i / 3) * 12 + i % 3]);
			red |= map.ghost[0][(i / 3) * 12 + i % 3] == 13;
		}
		assertTrue(red);
		Phone.move(5);
		assertEquals(1, game.tileFormCount);
		assertEquals(2, vibrations[0]);

		// with one form left the NEXT preview is hidden
		map.maxTileForm = 3;
		// One form is already placed and the limit is 3, so this placement leaves one form. That
		// turns isLastPick on while play goes on.
		Phone.move(9);
		place(game);
		assertTrue(game.isLastPick);
		assertTrue(game.isPlayTime);
	}

	@Test
	public void joiningEntranceAndExitWalksScoresSavesTheHighScoreAndUnlocksTheNextStage() {
		GameManager gm = Phone.menu().manager;
		gm.setValidStage(2, 0);
		gm.setHighScore(GameManager.RS_HIGHSCORE1, 0);
		GameClass game = Phone.play();

		// stage 1 has existing crossings on blocks (1,1) and (2,2)
		place(game);
		Phone.move(9);
		place(game);
		Phone.move(7);
		Phone.move(7);
		place(game);
		Phone.move(9);
		Phone.move(9);
		place(game);
		Phone.move(7);
		assertFalse(game.isWin);
		place(game);
		assertTrue(game.isWin);
		assertFalse(game.isPlayTime);

		// five placed blocks on the route, two existing ones, nine left empty
		assertEquals(5 * 150 + 2 * 1200 + 9 * 350, game.sum_score);
		// After the win the walk ends at win_state 3 with the player on cell 11, the last column
		// of the exit block.
		Phone.waitFor(() -> game.win_state == 3, 5000);
		assertEquals(11, game.player.x);
		Phone.waitFor(() -> gm.state == GameManager.STATE_STAGE_CLEAR, 4000);
		// The clear screen returns to stage select by itself. By then the score has been added and
		// saved as stage 1's high score, and stage 2 is unlocked, which isValidStage holds at
		// index 1.
		Phone.waitFor(() -> gm.state == GameManager.STATE_WORLD_MAP, 15000);
		assertEquals(game.sum_score, game.total_score);
		assertEquals(game.sum_score, gm.getHighScore(GameManager.RS_HIGHSCORE1));
		assertEquals(1, gm.getValidStage(2));
		assertEquals(1, game.isValidStage[1]);
	}

	@Test
	public void deadEndAtTheEntranceOrLastFormWithoutRouteLoses() {
		GameManager gm = Phone.menu().manager;
		GameClass game = Phone.play();
		// Form 6 on the entrance block is a dead end, so the first placement loses and play stops.
		// Game over then leads back to the main menu.
		game.tileForm = game.getTileForm(6);
		Phone.move(5);
		assertTrue(game.isLose);
		assertFalse(game.isPlayTime);
		Phone.waitFor(() -> gm.state == GameManager.STATE_GAME_OVER, 4000);
		Phone.waitFor(() -> gm.state == GameManager.STATE_MENU, 4000);

		game = Phone.play();
		game.board.map.maxTileForm = 1;
		place(game);
		assertTrue(game.isLose);
		assertFalse(game.isWin);
	}

	@Test
	public void softKey1PausesAndAnyKeyResumesAsDoHideNotifyAndPauseApp() {
		GameClass game = Phone.play();
		GameManager gm = Phone.midlet.manager;
		// SOFT1 in play pauses. The key that resumes is not taken as a move, since player.x stays
		// 0 once ticks run again.
		Phone.press(Phone.SOFT1);
		assertTrue(gm.isPaused());
		Phone.press(Phone.key(9));
		assertFalse(gm.isPaused());
		Phone.waitFor(() -> game.blink_count > 0, 1000);
		assertEquals(0, game.player.x);

		// hideNotify pauses and stops vibration, and SOFT2 then resumes without opening the
		// in-game menu.
		String phone = Phone.printed(((NokiaCloseableCanvas) gm.canvas)::hideNotify);
		assertTrue(gm.isPaused());
		assertTrue(phone.contains("DeviceControl: stop vibrating"));
		Phone.press(Phone.SOFT2);
		assertFalse(gm.isPaused());
		assertFalse(gm.isShowMenu());

		Phone.midlet.pauseApp();
		assertTrue(gm.isPaused());
		Phone.press(Phone.key(9));
		assertFalse(gm.isPaused());
		assertEquals(GameManager.STATE_MAIN_PLAY, gm.state);
	}

	@Test
	public void inGameMenuResumesAndComesBackFromHelpAndSettingThenExitsToTheMainMenu() {
		GameClass game = Phone.play();
		GameManager gm = Phone.midlet.manager;
		Board board = game.board;
		Phone.press(Phone.SOFT2);
		assertTrue(gm.isShowMenu());
		assertEquals(GameManager.MENU_RESUME, gm.menu_choice);
		Phone.press(Phone.SOFT1);
		assertFalse(gm.isShowMenu());
		assertSame(board, game.board);

		int[][] visits = {{Phone.DOWN, GameManager.MENU_HELP, GameManager.STATE_INSTRUCTIONS},
				{Phone.UP, GameManager.MENU_SETTING, GameManager.STATE_SETTING}};
		for (int[] visit : visits) {
			Phone.press(Phone.SOFT2);
			while (gm.menu_choice != visit[1]) {
				Phone.press(visit[0]);
			}
			Phone.press(Phone.SOFT1);
			assertEquals(visit[2], gm.state);
			Phone.press(Phone.SOFT2);
			assertEquals(GameManager.STATE_MAIN_PLAY, gm.state);
			assertSame(board, game.board);
		}

		Phone.press(Phone.SOFT2);
		Phone.press(Phone.UP);
		assertEquals(GameManager.MENU_EXIT, gm.menu_choice);
		// EXIT from the in-game menu leads to the main menu while the MIDlet keeps running, unlike
		// EXIT on the main menu.
		Phone.press(Phone.SOFT1);
		Phone.waitFor(() -> gm.state == GameManager.STATE_MENU, 4000);
		assertNotNull(Phone.midlet.manager.manager);
	}
}
