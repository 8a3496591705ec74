/*
 * Loads nine board images from one packed resource at construction and draws an isometric board
 * from them: a flat grid, a layered tile map with an optional ghost overlay, a character, a 3x3
 * preview of the next tile form, and start, ending and UI bar images. Before drawing, callers set
 * the tile and grid sizes, create the Grid and Map, and place a character with putCharacter,
 * because the draw methods read these fields directly.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Board {
	// Image indices in the board resource file.
	final short IMG_ENDING = 0;
	final short IMG_GREEN_PATH = 1;
	final short IMG_GRID = 2;
	final short IMG_RED_PATH = 3;
	final short IMG_REG_PATH = 4;
	final short IMG_SPACE_PATH = 5;
	final short IMG_START = 6;
	final short IMG_UIBAR = 7;
	final short IMG_X_PATH = 8;

	final short IMG_MAX = 9;

	// JPNG
	JPNGLoader jpng;
	/**
	 * Indexed by the IMG_* constants; each slot is filled once by createImage and then reused by
	 * every draw call.
	 */
	Image img[] = new Image[IMG_MAX];

	// Characters
	public MyCharacter MyChar;

	// Grid
	public Grid grid;

	// Map
	public Map map;
	/**
	 * Tile sizes from setTileSize drive the map, character and next-tile layouts, while grid sizes
	 * from setGridSize drive only drawGrid and drawGridScore; all four stay 0 until set, which
	 * stacks every cell on the same point.
	 */
	private int tileWidth;
	private int tileHeight;
	private int gridWidth;
	private int gridHeight;

	// TileSet
	public String tileSet = "";

	// Ghost Tile
	public boolean isGhostTileShow = true;

	// Next Tile Form
	public int nextTileForm[] = new int[9];

	// Constructor
	public Board() {
		// All nine images are loaded up front, so every img slot is filled before any draw call.
		createImage(IMG_ENDING);
		createImage(IMG_GREEN_PATH);
		createImage(IMG_GRID);
		createImage(IMG_RED_PATH);
		createImage(IMG_REG_PATH);
		createImage(IMG_SPACE_PATH);
		createImage(IMG_START);
		createImage(IMG_UIBAR);
		createImage(IMG_X_PATH);

		// Drops the loader once every image exists; createImage opens a new one only if it meets a
		// slot that is still null.
		jpng = null;
	}

	// Image
	void createImage(int type) {
		// An already filled slot is skipped; the loader is created on the first miss and shared by
		// later calls.
		if (img[type] == null) {
			if (jpng == null)
				try {
					jpng = new JPNGLoader(GameClass.BOARD_RESOURCE_NAME);
				} catch (Exception e) {
				}

			img[type] = jpng.createImage(type);
		}
	}

	/**
	 * Maps a stored cell value to an img index, where cell is row-major (map_y * map width +
	 * map_x). Real values 1 and 2 share the regular path image, ghost values 10 and 12 both give
	 * the space path, and any other value returns -1.
	 */
	private int getTileIndex(boolean isReal, int layer, int cell) {
		int index = -1;

		if (isReal) {
			switch (map.real[layer][cell]) {
			case 0:
				index = IMG_SPACE_PATH;
				break;
			case 1:
				index = IMG_REG_PATH;
				break;
			case 2:
				index = IMG_REG_PATH;
				break;
			case 3:
				index = IMG_X_PATH;
				break;
			}
		} else {
			switch (map.ghost[layer][cell]) {
			case 10:
				index = IMG_SPACE_PATH;
				break;
			case 11:
				index = IMG_GREEN_PATH;
				break;
			case 12:
				index = IMG_SPACE_PATH;
				break;
			case 13:
				index = IMG_RED_PATH;
				break;
			}
		}

		return index;
	}

	/**
	 * Reads one of the nine preview cells, numbered row-major as row * 3 + column; 10 gives the
	 * space path, 11 the regular path, and anything else returns -1.
	 */
	private int getNextTileFormIndex(int whichTileForm) {
		int index = -1;

		switch (nextTileForm[whichTileForm]) {
		case 10:
			index = IMG_SPACE_PATH;
			break;
		case 11:
			index = IMG_REG_PATH;
			break;
		}

		return index;
	}

	// Show
	public void putCharacter(MyCharacter c, int Tile_X, int Tile_Y, int height) {
		// Keeps the character for later moves and draws, so moveCharacter and the drawMyChar
		// methods need this call first; x and y are map cell coordinates and z is the layer.
		MyChar = c;
		c.x = Tile_X;
		c.y = Tile_Y;
		c.z = height;

		return;
	}

	public void moveCharacter(int Tile_X, int Tile_Y, int height) {
		MyChar.x = Tile_X;
		MyChar.y = Tile_Y;
		MyChar.z = height;

		return;
	}

	public void setTileSize(int width, int height) {
		this.tileWidth = width;
		this.tileHeight = height;

		return;
	}

	public void setGridSize(int width, int height) {
		this.gridWidth = width;
		this.gridHeight = height;

		return;
	}

	public void createGrid(int stageGrid) {
		grid = new Grid(stageGrid);

		return;
	}

	public void createMap(int stageGrid) {
		map = new Map(stageGrid);

		return;
	}

	public void setNextTileForm(int nextTileForm[]) {
		// The caller's array is kept, not copied, so later changes to it show up in the next
		// drawNextTileForm.
		this.nextTileForm = nextTileForm;

		return;
	}

	public void drawStart(int x, int y, Graphics g) {
		g.drawImage(img[IMG_START], x, y, Graphics.TOP | Graphics.LEFT);

		return;
	}

	/**
	 * Places each cell isometrically: cell (col, row) goes to x + (col - row) * gridWidth/2 and y
	 * + (col + row) * gridHeight. With gridWidth 32 and gridHeight 8, cell (2, 1) lands at (x +
	 * 16, y + 24).
	 */
	public void drawGrid(int x, int y, Graphics g) {
		int out_x = x;
		int out_y = y;
		int inner_x = out_x;
		int inner_y;
		for (int map_y = 0; map_y < grid.getHeight(); ++map_y) {
			inner_y = out_y + map_y * gridHeight;
			// Each row starts half a cell further left, so rows run down and to the left while
			// columns run down and to the right.
			inner_x = out_x - (map_y * (gridWidth / 2));
			for (int map_x = 0; map_x < grid.getWidth(); ++map_x) {

				int top_y = inner_y;
				for (int map_height = 0; map_height < 1; ++map_height) {
					top_y = inner_y - (map_height * gridHeight);
					// Subtracting the image height puts the image's bottom edge gridHeight above
					// the cell point; the height loop runs once, so the grid stays flat.
					g.drawImage(img[IMG_GRID], inner_x, top_y
							- img[IMG_GRID].getHeight() - gridHeight,
							Graphics.TOP | Graphics.LEFT);
				}

				inner_x = inner_x + (gridWidth / 2);
				inner_y = inner_y + gridHeight;
			}
		}

		return;
	}

	/**
	 * Uses the same layout as drawGrid. A Tile_X or Tile_Y outside the grid matches no cell, so
	 * every cell is drawn.
	 */
	public void drawGridScore(int x, int y, int Tile_X, int Tile_Y,
			boolean flag, Graphics g) {
		int out_x = x;
		int out_y = y;
		int inner_x = out_x;
		int inner_y;
		for (int map_y = 0; map_y < grid.getHeight(); ++map_y) {
			inner_y = out_y + map_y * gridHeight;
			inner_x = out_x - (map_y * (gridWidth / 2));
			for (int map_x = 0; map_x < grid.getWidth(); ++map_x) {

				int top_y = inner_y;
				for (int map_height = 0; map_height < 1; ++map_height) {
					top_y = inner_y - (map_height * gridHeight);

					// The picked cell is drawn only when flag is set.
					if (map_x == Tile_X && map_y == Tile_Y) {
						if (flag)
							g.drawImage(img[IMG_GRID], inner_x, top_y
									- img[IMG_GRID].getHeight() - gridHeight,
									Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawImage(img[IMG_GRID], inner_x, top_y
								- img[IMG_GRID].getHeight() - gridHeight,
								Graphics.TOP | Graphics.LEFT);
					}
				}

				inner_x = inner_x + (gridWidth / 2);
				inner_y = inner_y + gridHeight;
			}
		}

		return;
	}

	/**
	 * Draws every layer of every map cell, lowest layer first, and lifts each layer tileHeight
	 * pixels so that higher layers overlap lower ones. When ghost_flag is set, the ghost image for
	 * the same cell and layer is drawn right after the real one, on top of it.
	 */
	public void drawMap(int x, int y, boolean ghost_flag, Graphics g) {
		int out_x = x;
		int out_y = y;
		int inner_x = out_x;
		int inner_y;
		for (int map_y = 0; map_y < map.getHeight(); ++map_y) {
			inner_y = out_y + map_y * tileHeight;
			inner_x = out_x - (map_y * (tileWidth / 2));
			for (int map_x = 0; map_x < map.getWidth(); ++map_x) {

				int top_y = inner_y;
				for (int map_height = 0; map_height < map.numberOfLayers; ++map_height) {
					// For example, layer 2 of a cell is drawn 2 * tileHeight pixels above layer 0.
					top_y = inner_y - (map_height * tileHeight);
					g.drawImage(
							img[getTileIndex(true, map_height, map_y
									* map.getWidth() + map_x)],
							inner_x,
							top_y
									- img[getTileIndex(true, map_height, map_y
											* map.getWidth() + map_x)]
											.getHeight() - tileHeight,
							Graphics.TOP | Graphics.LEFT);
					if (ghost_flag)
						g.drawImage(
								img[getTileIndex(false, map_height, map_y
										* map.getWidth() + map_x)],
								inner_x,
								top_y
										- img[getTileIndex(false, map_height,
												map_y * map.getWidth() + map_x)]
												.getHeight() - tileHeight,
								Graphics.TOP | Graphics.LEFT);
				}

				inner_x = inner_x + (tileWidth / 2);
				inner_y = inner_y + tileHeight;
			}
		}

		return;
	}

	/**
	 * Uses the same layout as drawMap but draws no ghost pass. The block covers columns Tile_X to
	 * Tile_X + 2 and rows Tile_Y to Tile_Y + 2 on every layer, and any part of it beyond the map
	 * edge is never reached.
	 */
	public void drawMapScore(int x, int y, int Tile_X, int Tile_Y, boolean flag,
			Graphics g) {
		int out_x = x;
		int out_y = y;
		int inner_x = out_x;
		int inner_y;
		for (int map_y = 0; map_y < map.getHeight(); ++map_y) {
			inner_y = out_y + map_y * tileHeight;
			inner_x = out_x - (map_y * (tileWidth / 2));
			for (int map_x = 0; map_x < map.getWidth(); ++map_x) {

				int top_y = inner_y;
				for (int map_height = 0; map_height < map.numberOfLayers; ++map_height) {
					top_y = inner_y - (map_height * tileHeight);

					// Tiles of the picked 3x3 block are drawn only when flag is set.
					if ((map_x == Tile_X && map_y == Tile_Y)
							|| (map_x == Tile_X + 1 && map_y == Tile_Y)
							|| (map_x == Tile_X + 2 && map_y == Tile_Y)
							|| (map_x == Tile_X && map_y == Tile_Y + 1)
							|| (map_x == Tile_X + 1 && map_y == Tile_Y + 1)
							|| (map_x == Tile_X + 2 && map_y == Tile_Y + 1)
							|| (map_x == Tile_X && map_y == Tile_Y + 2)
							|| (map_x == Tile_X + 1 && map_y == Tile_Y + 2)
							|| (map_x == Tile_X + 2 && map_y == Tile_Y + 2)) {

						if (flag)
							g.drawImage(
									img[getTileIndex(true, map_height, map_y
											* map.getWidth() + map_x)],
									inner_x,
									top_y
											- img[getTileIndex(true,
													map_height, map_y
															* map.getWidth()
															+ map_x)]
													.getHeight() - tileHeight,
									Graphics.TOP | Graphics.LEFT);

					} else {
						g.drawImage(
								img[getTileIndex(true, map_height, map_y
										* map.getWidth() + map_x)],
								inner_x,
								top_y
										- img[getTileIndex(true, map_height,
												map_y * map.getWidth() + map_x)]
												.getHeight() - tileHeight,
								Graphics.TOP | Graphics.LEFT);
					}
				}

				inner_x = inner_x + (tileWidth / 2);
				inner_y = inner_y + tileHeight;
			}
		}

		return;
	}

	public void drawEnd(int x, int y, Graphics g) {
		g.drawImage(img[IMG_ENDING], x, y, Graphics.TOP | Graphics.LEFT);

		return;
	}

	/**
	 * Draws the character at a fixed screen point and ignores its stored map position;
	 * drawMyCharEnd does the same.
	 */
	public void drawMyCharStart(int x, int y, Graphics g) {
		MyChar.draw(x, y, g);

		return;
	}

	/**
	 * Walks the same projection as drawMap to find the screen point of the character's cell and
	 * layer, then passes that cell's base point, not a point offset by image height as tiles get.
	 * A position outside the map, or a layer at or beyond numberOfLayers, draws nothing.
	 */
	public void drawMyCharInMap(int x, int y, Graphics g) {
		int out_x = x;
		int out_y = y;
		int inner_x = out_x;
		int inner_y;
		for (int map_y = 0; map_y < map.getHeight(); ++map_y) {
			inner_y = out_y + map_y * tileHeight;
			inner_x = out_x - (map_y * (tileWidth / 2));
			for (int map_x = 0; map_x < map.getWidth(); ++map_x) {

				int top_y = inner_y;
				for (int map_height = 0; map_height < map.numberOfLayers; ++map_height) {
					top_y = inner_y - (map_height * tileHeight);

					if (MyChar.x == map_x && MyChar.y == map_y
							&& MyChar.z == map_height) {
						MyChar.draw(inner_x, top_y, g);
					}
				}

				inner_x = inner_x + (tileWidth / 2);
				inner_y = inner_y + tileHeight;
			}
		}

		return;
	}

	public void drawMyCharEnd(int x, int y, Graphics g) {
		MyChar.draw(x, y, g);

		return;
	}

	public void drawUI(int x, int y, Graphics g) {
		// The bar's bottom edge sits at y.
		g.drawImage(img[IMG_UIBAR], x, y - img[IMG_UIBAR].getHeight(),
				Graphics.TOP | Graphics.LEFT);

		return;
	}

	/**
	 * Lays out the 3x3 preview with the same tile projection and sizes as drawMap, as one flat
	 * layer.
	 */
	public void drawNextTileForm(int x, int y, Graphics g) {
		int out_x = x;
		int out_y = y;
		int inner_x = out_x;
		int inner_y;
		for (int map_y = 0; map_y < 3; ++map_y) {
			inner_y = out_y + map_y * tileHeight;
			inner_x = out_x - (map_y * (tileWidth / 2));
			for (int map_x = 0; map_x < 3; ++map_x) {
				int top_y = inner_y;
				for (int map_height = 0; map_height < 1; ++map_height) {
					top_y = inner_y - (map_height * tileHeight);
					g
							.drawImage(
									img[getNextTileFormIndex(map_y * 3 + map_x)],
									inner_x,
									top_y
											- img[getNextTileFormIndex(map_y * 3
													+ map_x)].getHeight()
											- tileHeight, Graphics.TOP
											| Graphics.LEFT);
				}

				inner_x = inner_x + (tileWidth / 2);
				inner_y = inner_y + tileHeight;
			}
		}

		return;
	}
}
