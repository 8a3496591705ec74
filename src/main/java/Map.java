/**
 * Stage map: Grid's blocks of 3x3 cells, one layer. Real cells are 0 empty, 1 a placed path, 2 a
 * path already on the map and 3 blocked; ghost cells hold the preview, 10 where there is none.
 * The entrance block is the top left one, the exit block the bottom right one.
 */
public class Map {
	// 3x3 cells of each kind of block, row by row: 0 empty, 1 crossing path, 2 path across,
	// 3 path down, 4 blocked.
	private static final int[][] BLOCKS = {
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 2, 0, 2, 2, 2, 0, 2, 0 },
		{ 0, 0, 0, 2, 2, 2, 0, 0, 0 },
		{ 0, 2, 0, 0, 2, 0, 0, 2, 0 },
		{ 3, 3, 3, 3, 3, 3, 3, 3, 3 } };

	public int numberOfLayers = 1;
	public int[][] real;
	public int[][] ghost;
	public int maxTileForm;
	public int gridW;
	public int gridH;
	public int[] gridNum;
	public int startBlock_posX;
	public int startBlock_posY;
	public int goalBlock_posX;
	public int goalBlock_posY;
	private int width;
	private int height;

	/**
	 * Stage must be 1 to 12: any other leaves blocks null and the cell loop below fails. Stages 1
	 * to 6 are 4x4 blocks, stages 7 to 12 are 5x5.
	 */
	public Map(final int stage) {
		int[] blocks = null;
		switch (stage) {
		case 1:
			blocks = new int[] {
				0, 0, 0, 0,
				0, 1, 0, 0,
				0, 0, 1, 0,
				0, 0, 0, 0 };
			this.maxTileForm = 12;
			break;
		case 2:
			blocks = new int[] {
				0, 0, 0, 0,
				0, 2, 2, 0,
				0, 0, 0, 3,
				0, 0, 0, 0 };
			this.maxTileForm = 11;
			break;
		case 3:
			blocks = new int[] {
				0, 0, 3, 0,
				0, 0, 1, 0,
				0, 1, 2, 0,
				0, 0, 0, 0 };
			this.maxTileForm = 10;
			break;
		case 4:
			blocks = new int[] {
				0, 0, 0, 0,
				0, 1, 4, 0,
				0, 3, 0, 0,
				4, 0, 0, 0 };
			this.maxTileForm = 9;
			break;
		case 5:
			blocks = new int[] {
				0, 0, 4, 0,
				0, 3, 0, 0,
				0, 1, 2, 0,
				0, 4, 0, 0 };
			this.maxTileForm = 8;
			break;
		case 6:
			blocks = new int[] {
				0, 0, 0, 4,
				4, 1, 0, 0,
				0, 3, 4, 0,
				0, 1, 0, 0 };
			this.maxTileForm = 7;
			break;
		case 7:
			blocks = new int[] {
				0, 0, 0, 0, 0,
				0, 1, 0, 0, 0,
				0, 0, 1, 0, 0,
				0, 0, 0, 1, 0,
				0, 0, 0, 0, 0 };
			this.maxTileForm = 16;
			break;
		case 8:
			blocks = new int[] {
				0, 0, 0, 0, 0,
				0, 2, 2, 1, 0,
				0, 0, 0, 3, 0,
				0, 4, 0, 3, 0,
				0, 0, 0, 0, 0 };
			this.maxTileForm = 15;
			break;
		case 9:
			blocks = new int[] {
				0, 0, 4, 0, 0,
				0, 1, 0, 0, 0,
				0, 3, 4, 1, 0,
				0, 1, 2, 1, 0,
				0, 0, 0, 0, 0 };
			this.maxTileForm = 14;
			break;
		case 10:
			blocks = new int[] {
				0, 0, 0, 4, 0,
				4, 3, 0, 0, 0,
				0, 1, 2, 1, 4,
				0, 4, 0, 3, 0,
				0, 0, 0, 1, 0 };
			this.maxTileForm = 13;
			break;
		case 11:
			blocks = new int[] {
				0, 2, 2, 1, 0,
				0, 4, 4, 3, 0,
				0, 0, 0, 1, 4,
				4, 4, 0, 3, 0,
				0, 0, 0, 1, 0 };
			this.maxTileForm = 12;
			break;
		case 12:
			blocks = new int[] {
				0, 0, 4, 0, 0,
				0, 4, 1, 2, 1,
				0, 0, 3, 4, 3,
				4, 1, 1, 0, 1,
				0, 0, 4, 4, 0 };
			this.maxTileForm = 11;
			break;
		}

		// Grid's width times height must equal the layout's length, because the layout is read row
		// by row with gridW as its row length.
		Grid grid = new Grid(stage);
		this.gridW = grid.getWidth();
		this.gridH = grid.getHeight();
		this.gridNum = new int[gridW * gridH];
		// The exit block of a 5x5 stage lies one block (12 + 12 px) lower than on a 4x4 stage.
		this.goalBlock_posY = (gridH - 4) * 24;

		this.width = gridW * 3;
		this.height = gridH * 3;
		// Only layer 0 is ever filled or read.
		this.real = new int[numberOfLayers][width * height];
		this.ghost = new int[numberOfLayers][width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Each cell takes its block's kind, then that kind's 3x3 pattern. On stage 1, cell
				// (4,5) lies in block (1,1), which is kind 1; its pattern index is 2*3+1 = 7, so
				// the cell is 2. Real cells therefore start at 0, 2 or 3, and 1 comes only from
				// placing.
				real[0][y * width + x] = BLOCKS[blocks[(y / 3) * gridW + x / 3]][(y % 3) * 3 + x % 3];
				ghost[0][y * width + x] = 10;
			}
		}
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	/**
	 * No bounds check: an x past the width reads a cell of the next row.
	 */
	public int getRealCell(int x, int y) {
		return real[0][y * width + x];
	}

	public void setRealCell(int x, int y, int value) {
		real[0][y * width + x] = value;
	}

	public void setGhostCell(int x, int y, int value) {
		ghost[0][y * width + x] = value;
	}
}
