/*
 * Checks the rule classes directly, without key presses. It covers path finding, the win and
 * dead-end tests, scoring, the record store, the image pack and the dialog's steps. The MIDlet is
 * started once, only to get a GameManager, and stage() builds a new GameClass on it for each test.
 */
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class RulesTest {
	static GameManager manager;

	@BeforeClass
	public static void startPhone() {
		manager = Phone.start().manager;
	}

	static GameClass stage(int stage) {
		GameClass game = new GameClass(manager, manager.effect);
		game.initStage(stage);
		return game;
	}

	/** Writes a path form on a block as a placement does: 10 and 11 become 0 and 1. */
	static void place(GameClass game, int form, int blockX, int blockY) {
		int[] cells = game.getTileForm(form);
		for (int i = 0; i < 9; i++) {
			game.board.map.setRealCell(blockX * 3 + i % 3, blockY * 3 + i / 3, cells[i] - 10);
		}
	}

	/**
	 * Rows of digits become one flat array, row by row. Every row must be as long as the first.
	 */
	static int[] grid(String... rows) {
		int[] cells = new int[rows.length * rows[0].length()];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = rows[i / rows[0].length()].charAt(i % rows[0].length()) - '0';
		}
		return cells;
	}

	@Test
	public void pathFindingFindsTheShortestRouteEachTimeAndNoneAcrossAGapOrToAnEmptyGoal() {
		PathFinding finder = new PathFinding();
		// A 1 is open and a 0 is blocked. The ten entries end at cell 35, which is (5,5) in a grid
		// 6 wide, and -1 follows them.
		finder.setMapData(grid("111111", "111011", "100111", "101011", "111101", "111001"), 6, 6);
		assertTrue(finder.findPath(0, 0, 5, 5));
		int[] path = new int[36];
		assertEquals(10, finder.getPath(path));
		assertEquals(35, path[9]);
		assertEquals(-1, path[10]);
		assertTrue(finder.findPath(5, 5, 0, 0));
		assertEquals(10, finder.getPath(path));
		assertEquals(0, path[9]);

		// A column of 0 cuts every route, and getPath then answers -1. A goal on a 0 cell is not
		// reached either.
		finder.setMapData(grid("11011", "11011", "11011"), 5, 3);
		assertFalse(finder.findPath(0, 0, 4, 2));
		assertEquals(-1, finder.getPath(path));
		finder.setMapData(grid("11111", "11110"), 5, 2);
		assertFalse(finder.findPath(0, 0, 4, 1));
	}

	@Test
	public void winNeedsARouteFromTheEntranceRowsToTheExitRows() {
		GameClass game = stage(1);
		Map map = game.board.map;
		assertFalse(game.isWin());
		// Stage 1's map is 12 cells a side. A win needs path cells, 1 or 2, linking a cell of the
		// entrance block (cells 0 to 2) to a cell of the exit block (cells 9 to 11). Row 3 lies
		// just outside the entrance block, so (0,2) is what joins the route to it.
		for (int x = 0; x < 12; x++) {
			map.setRealCell(x, 3, 1);
		}
		for (int y = 3; y < 12; y++) {
			map.setRealCell(11, y, 1);
		}
		assertFalse(game.isWin());
		map.setRealCell(0, 2, 1);
		assertTrue(game.isWin());
		map.setRealCell(5, 3, 0);
		assertFalse(game.isWin());
		map.setRealCell(5, 3, 2);
		map.setRealCell(11, 11, 0);
		map.setRealCell(11, 10, 0);
		assertTrue(game.isWin());
		map.setRealCell(11, 9, 0);
		assertFalse(game.isWin());
	}

	@Test
	public void deadEndPatternsAtTheEntranceAndExitBlocks() {
		GameClass game = stage(7);
		place(game, 0, 0, 0);
		place(game, 0, 4, 4);
		assertFalse(game.isDeadWay());

		// Form 6 makes the exit block a dead end, and form 7 does the same for the entrance block.
		place(game, 6, 4, 4);
		assertTrue(game.isDeadWay());
		place(game, 0, 4, 4);
		place(game, 7, 0, 0);
		assertTrue(game.isDeadWay());
	}

	@Test
	public void scoreOfEachKindOfBlock() {
		// stage 5: blocked (2,0) and (1,3), existing path down (1,1), crossing (1,2), across (2,2)
		GameClass game = stage(5);
		Map map = game.board.map;
		int[][] placed = {{0, 0}, {0, 1}, {0, 2}, {3, 2}, {3, 3}, {3, 0}};
		for (int[] block : placed) {
			place(game, 0, block[0], block[1]);
		}
		assertTrue(game.isWin());
		// takePathWhenWin runs before calcScore. gridNum then gives 150 for a placed block on the
		// route and -200 for one off it. An existing path scores 1200 on the route and -1500 off
		// it, an empty block 350, and a blocked block 0.
		game.takePathWhenWin();
		game.calcScore();
		assertArrayEquals(new int[] {
			150, 350, 0, -200,
			150, -1500, 350, 350,
			150, 1200, 1200, 150,
			350, 0, 350, 150 }, map.gridNum);
		assertEquals(5 * 150 + 5 * 350 - 200 - 1500 + 2 * 1200, game.sum_score);
	}

	@Test
	public void recordStoreKeepsValuesAndResetsAStoreOfTheWrongSize() throws Exception {
		try {
			new MyRecordStore("Rules", 3);
			int[] values = {12345, -4321, 99999999};
			for (int i = 0; i < 3; i++) {
				MyRecordStore.setValue(i + 1, values[i]);
			}
			for (int i = 0; i < 3; i++) {
				assertEquals(values[i], MyRecordStore.getValue(i + 1));
			}
			// Opening the same name for four values resets every value to 0. The finally block
			// reopens Bunny with GameManager.RS_MAX values for the tests that follow.
			new MyRecordStore("Rules", 4);
			assertEquals(0, MyRecordStore.getValue(1));
			assertEquals(0, MyRecordStore.getValue(4));
		} finally {
			new MyRecordStore("Bunny", GameManager.RS_MAX);
		}
	}

	@Test
	public void jpngLoaderReadsThePackTable() {
		JPNGLoader board = new JPNGLoader("board.s60.jpng");
		// The pack holds 9 images, numbered 0 to 8. An index outside that range, or a missing
		// pack, gives null.
		assertEquals(9, board.getFileNums());
		Image grid = board.createImage(2);
		assertEquals(43, grid.getWidth());
		assertEquals(24, grid.getHeight());
		assertEquals(15, board.createImage(8).getWidth());
		assertNull(board.createImage(9));
		assertNull(board.createImage(-1));

		JPNGLoader missing = new JPNGLoader("missing.jpng");
		assertEquals(0, missing.getFileNums());
		assertNull(missing.createImage(0));
	}

	@Test
	public void dialogEnlargesInThreeStepsAndShrinksInTwo() {
		MyDialog dialog = new MyDialog(manager);
		dialog.show(128, 96);
		// Enlarging takes three updates before the dialog is shown. shrink hides it at once and
		// takes two more updates to finish.
		for (int i = 0; i < 2; i++) {
			dialog.update();
			assertTrue(dialog.isEnlarge());
			assertFalse(dialog.isShown());
		}
		dialog.update();
		assertFalse(dialog.isEnlarge());
		assertTrue(dialog.isShown());

		dialog.shrink();
		assertFalse(dialog.isShown());
		dialog.update();
		assertTrue(dialog.isShrink());
		dialog.update();
		assertFalse(dialog.isShrink());
		assertFalse(dialog.isShown());
	}
}
