import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Sprite
{
    // draw coordinates
    protected int xPosition;
    protected int yPosition;
    protected int width;
    protected int height;
    protected boolean isVisible = true;  // visibility
    // Sprite image
    private Image image;
    // Animation
    private int frameSequenceIndex;    // current index in frame_sequence[]
    private int[] frameSequence;       // NOTE: used for animation sequences
    private int frameHeight;           // of single frame within img
    private int frameWidth;            // of single frame within img
    private int rawFrameCount;         // Number of frames in image
    private int numberOfColumns;       // of columns
    private int column;                // of current frame
    private int row;                   // of current frame

    public Sprite(Image image)
    // Constructor for Sprite
    // Parameters:
    //  - Image | image | The spirte sheet to be associated with the Sprite object
    {
        // Constructor
        // Call setImage() to  setup remaining data
        setImage(image,
                 image.getWidth
        (),
                 image.getHeight
        ());
    }

    public Sprite(Image image,
                  int width,
                  int height)
    // Constructor for the sprite
    // Parameters:
    //  - image | Image | The spritesheet
    //  - width | int | The width of each frame
    //  - height | int | The height of each frame
    {
        // Call setImage() to  setup remaining data
        setImage(image,
                 width,
                 height);
    }

    public void setFrame(int sequenceIndex)
    // Sets the current sprite frame per tile width, height and such
    // Parameters:
    //  - sequenceIndex | int | The index number as an independent reference to the sprite frame within the sprite sheet.
    {
        // Set frame by index
        this.frameSequenceIndex = sequenceIndex;
        updateFrame();
    }

    public int getFrameWidth()
    {
        // Return the width of each frame
        return frameWidth;
    }

    public int getFrameHeight()
    {
        // Return the height of each frame
        return frameHeight;
    }

    public final int getFrame()
    {
        return frameSequenceIndex;
    }

    public final int getCell()
    {
        // Returns the sheet cell index stored at the current sequence position, not the position
        // itself; getFrame() returns the position.
        return frameSequence[frameSequenceIndex];
    }

    public int getFrameSequenceLength()
    {
        // Returns the length of the frame_sequence array.
        return frameSequence.length;
    }

    public void nextFrame()
    // Used to increment frame; used for animation
    {
        // Set frame loop to Zero
        frameSequenceIndex++;
        // Wraps to the start, so the animation loops forever.
        if (frameSequenceIndex >= frameSequence.length )
        {
            frameSequenceIndex = 0;
        }
        // execute
        updateFrame();
    }

    public void prevFrame()
    // Used to "de" increment the previous frame; used for animation
    {
        // Set frame loop to the last frame
        frameSequenceIndex--;
        // Wraps to the last entry, so stepping backward also loops.
        if (frameSequenceIndex < 0)
        {
            frameSequenceIndex = frameSequence.length - 1;
        }
        //execute
        updateFrame();
    }

    private void updateFrame()
    // Gets information regarding the current frame and it's column and row index.
    // Used internally
    {
        // Cells are numbered row by row across the sheet, so with 4 columns cell 6 is column 2,
        // row 1.
        int framePointer = frameSequence[frameSequenceIndex];
        column = framePointer % numberOfColumns;
        row = framePointer / numberOfColumns;
    }

    void paint(Graphics graphics)
    // Paint the Sprite
    {
        // Sprite is a single frame?
        if (rawFrameCount == 1)
        {
            graphics.drawImage(image, xPosition, yPosition, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            // Store current position to save time
            int drawX = xPosition;
            int drawY = yPosition;

            // Set SpriteSheet clip to sprite's clip
            graphics.setClip(drawX, drawY, width, height);
            // Determine draw position of SpriteSheet
            drawX -= column * width;
            drawY -= row * height;
            // Draw SpriteSheet
            graphics.drawImage(image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            // Reset clip to the full screen
            graphics.setClip(0,
                             0,
                             GameClass.CANVAS_WIDTH,
                             GameClass.CANVAS_HEIGHT);
        }
    }

    void drawFrame(Graphics graphics,
                   int frame,
                   int drawX,
                   int drawY)
    {
        // Changes the sprite's stored frame and position as a side effect, not only for this one
        // draw.
        setFrame(frame);
        setPosition(drawX, drawY);
        paint(graphics);
    }

    public void setFrameSequence(int[] sequence)
    // Set the sequence array; used for animation
    // Parameters:
    // - sequence | array of int | The index at which to set the starting frame of a given sequence.
    {
        // The caller's array is copied, so later changes to it do not alter the running animation.
        frameSequence = new int[sequence.length];
        System.arraycopy(sequence, 0, frameSequence, 0, sequence.length);
        frameSequenceIndex = 0;
        // Shows cell sequence[0] right away; each entry must be below rawFrameCount or the sheet
        // is drawn outside the wanted cell. An empty array throws here.
        int framePointer = frameSequence[frameSequenceIndex];
        column = framePointer % numberOfColumns;
        row = framePointer / numberOfColumns;
    }

    public void setImage(Image image, int frameWidth, int frameHeight)
    // Set the spriteImg, size, rows, columns, and raw_frame_count for statically defined tiles
    // Parameters:
    //  - image | Image | The sprite sheet used
    //  - frameWidth | int | The width of the sprite
    //  - frameHeight | int | The height of the sprite
    {
        this.image = image;

        // Set size
        this.frameWidth = frameWidth;
        this.width = frameWidth;
        this.frameHeight = frameHeight;
        this.height = frameHeight;

        // Compute number of rows and columns
        numberOfColumns = image.getWidth() / frameWidth;
        int rows = image.getHeight() / frameHeight;
        rawFrameCount = numberOfColumns * rows;

        frameSequenceIndex = 0;

        // When no sequence is set, use default sequence [ 0 .. raw_frame_count ]
        if (frameSequence == null)
        {
            frameSequence = new int[rawFrameCount];
            for (int i = 0; i < frameSequence.length; i++)
            {
                frameSequence[i] = i;
            }
        }

        // Column and row are reset to cell 0 directly, without reading frameSequence[0].
        column = 0;
        row = 0;
    }

    public void setPosition(int xPosition,
                            int yPosition)
    // Set the position of the icon
    // Parameters:
    //  - xPosition | int | The x position
    //  - yPosition | int | The y position
    {
        this.xPosition = xPosition;
        this.yPosition = yPosition;
    }

    public void move(int x,
                     int y)
    // Move the Sprite
    // Paramteres:
    //  - x | int | The amount of pixels to move by x
    //  - y | int | The amount of pixels to move by y
    {
        xPosition += x;
        yPosition += y;
    }

    public final int getX()
    // Return Sprite x
    {
        return xPosition;
    }

    public final int getY()
    // Return Sprite y
    {
        return yPosition;
    }

    public void setVisible(boolean visible)
    // Set visibility
    // Visibility - when false, this Sprite is not drawn
    {
        isVisible = visible;
    }

    public final boolean isVisible()
    // Visibility - when false, this Sprite is not drawn
    {
        return isVisible;
    }
}
