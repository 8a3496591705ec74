/**
 * Holds the grid's size in cells for a stage number: stages 1 to 6 give 4x4 and stages 7 to 12
 * give 5x5. Any other stage number leaves both sizes at 0, so loops over the grid draw nothing.
 */
public class Grid {
	private int width;
	private int height;

	public Grid(final int stageGrid) {
		switch (stageGrid) {
		case 1:
			this.width = 4;
			this.height = 4;
			break;
		case 2:
			this.width = 4;
			this.height = 4;
			break;
		case 3:
			this.width = 4;
			this.height = 4;
			break;
		case 4:
			this.width = 4;
			this.height = 4;
			break;
		case 5:
			this.width = 4;
			this.height = 4;
			break;
		case 6:
			this.width = 4;
			this.height = 4;
			break;
		case 7:
			this.width = 5;
			this.height = 5;
			break;
		case 8:
			this.width = 5;
			this.height = 5;
			break;
		case 9:
			this.width = 5;
			this.height = 5;
			break;
		case 10:
			this.width = 5;
			this.height = 5;
			break;
		case 11:
			this.width = 5;
			this.height = 5;
			break;
		case 12:
			this.width = 5;
			this.height = 5;
			break;
		}
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}
}
