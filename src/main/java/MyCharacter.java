/*
 * Holds a character's name and x, y, z position, and animates it with sixteen frame images loaded
 * from one resource. The no-argument constructor loads every frame through a JPNGLoader and then
 * drops the loader. setCurrentAction picks an action name and a last frame number. Each draw then
 * clamps the frame, paints its image and advances the frame until it rests on the last one. The
 * image is found by appending the frame number, when above zero, to the action name, so
 * setCurrentAction("win", 3) draws win, win1, win2, and then win3 on every later call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MyCharacter {

    /**
     * Every frame image is read from this one resource and picked out by its index.
     */
    static final String RESOURCE_NAME = "mycharacter.s40.jpng";

    /**
     * Each value is both a slot in img and the index handed to the loader, and IMG_MAX sizes the
     * array.
     */
    final short IMG_LOSE = 0;
    final short IMG_LOSE1 = 1;
    final short IMG_LOSE2 = 2;
    final short IMG_LOSE3 = 3;
    final short IMG_WALKNE = 4;
    final short IMG_WALKNE1 = 5;
    final short IMG_WALKNW = 6;
    final short IMG_WALKNW1 = 7;
    final short IMG_WALKSE = 8;
    final short IMG_WALKSE1 = 9;
    final short IMG_WALKSW = 10;
    final short IMG_WALKSW1 = 11;
    final short IMG_WIN = 12;
    final short IMG_WIN1 = 13;
    final short IMG_WIN2 = 14;
    final short IMG_WIN3 = 15;
    final short IMG_MAX = 16;

    JPNGLoader jpng;
    Image[] img = new Image[IMG_MAX];

    public boolean isMoving = false;
    public String name = "";
    public int x = 0;
    public int y = 0;
    public int z = 0;

    /**
     * Frame 0 stands for the bare action name, and higher frames add their number as a suffix.
     */
    private int frame = 0;
    /**
     * This is the last frame number for the current action, not a count of images: 1 gives two
     * images.
     */
    private int numberOfFrames;
    private String currentAction = null;

    public MyCharacter() {
        createImage(IMG_LOSE);
        createImage(IMG_LOSE1);
        createImage(IMG_LOSE2);
        createImage(IMG_LOSE3);
        createImage(IMG_WALKNE);
        createImage(IMG_WALKNE1);
        createImage(IMG_WALKNW);
        createImage(IMG_WALKNW1);
        createImage(IMG_WALKSE);
        createImage(IMG_WALKSE1);
        createImage(IMG_WALKSW);
        createImage(IMG_WALKSW1);
        createImage(IMG_WIN);
        createImage(IMG_WIN1);
        createImage(IMG_WIN2);
        createImage(IMG_WIN3);
        jpng = null;
    }

    /**
     * Sets only the name, and loads no frame images.
     */
    public MyCharacter(String name) {
        this.name = name;
    }

    public MyCharacter(String name, int x, int y, int z) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Skips a slot that already holds an image, and builds the loader only when it is first
     * needed.
     */
    void createImage(int index) {
        if (img[index] == null) {
            if (jpng == null)
                try {
                    jpng = new JPNGLoader(RESOURCE_NAME);
                } catch (Exception e) {
                }
            img[index] = jpng.createImage(index);
        }
    }

    private int getTileIndex(String action) {
        int tindex = -1;
        if (action.equals("lose")) {
            tindex = IMG_LOSE;
        } else if (action.equals("lose1")) {
            tindex = IMG_LOSE1;
        } else if (action.equals("lose2")) {
            tindex = IMG_LOSE2;
        } else if (action.equals("lose3")) {
            tindex = IMG_LOSE3;
        } else if (action.equals("walkNE")) {
            tindex = IMG_WALKNE;
        } else if (action.equals("walkNE1")) {
            tindex = IMG_WALKNE1;
        } else if (action.equals("walkNW")) {
            tindex = IMG_WALKNW;
        } else if (action.equals("walkNW1")) {
            tindex = IMG_WALKNW1;
        } else if (action.equals("walkSE")) {
            tindex = IMG_WALKSE;
        } else if (action.equals("walkSE1")) {
            tindex = IMG_WALKSE1;
        } else if (action.equals("walkSW")) {
            tindex = IMG_WALKSW;
        } else if (action.equals("walkSW1")) {
            tindex = IMG_WALKSW1;
        } else if (action.equals("win")) {
            tindex = IMG_WIN;
        } else if (action.equals("win1")) {
            tindex = IMG_WIN1;
        } else if (action.equals("win2")) {
            tindex = IMG_WIN2;
        } else if (action.equals("win3")) {
            tindex = IMG_WIN3;
        }
        // Stays -1 when the string matches none of the listed names.
        return tindex;
    }

    public void draw(final int x, final int y, final Graphics g) {
        if (frame > numberOfFrames) {
            frame = numberOfFrames;
        }
        Image i = getCurrentImage();
        // The image's bottom edge sits above y by a quarter of its height plus 2, so a
        // 20-pixel-high image has its top at y - 27.
        g.drawImage(i, x, y - i.getHeight() - (i.getHeight() / 4 + 2), Graphics.TOP | Graphics.LEFT);
        // Advancing after the paint makes the first draw after setCurrentAction show frame 0.
        changeFrame(numberOfFrames);
    }

    public String getCurrentAction() {
        return currentAction;
    }

    public void setCurrentAction(String action, int framesLength) {
        currentAction = action;
        numberOfFrames = framesLength;
        frame = 0;
    }

    public Image getCurrentImage() {
        return img[getTileIndex(currentAction + (frame > 0 ? frame + "" : ""))];
    }

    private void changeFrame(final int maxframe) {
        frame++;
        if (frame > maxframe) {
            frame = maxframe;
        }
    }

    public String toString() {
        return name;
    }
}
