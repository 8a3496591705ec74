import java.util.Random;

import javax.microedition.lcdui.Graphics;

// Utils class
// Provides commonly repeated procedures
class Utils
{
    private long seed;  // Used as the seed for random values
    Utils(long seedValue)
    // Constructor
    {
        seed = seedValue;
    }

    int restrictInteger(int value,
                        int minimum,
                        int maximum)
    // Restricts a value to a minimum and maximum;
    // Returns the new integer (returns modified value)
    // Parameters:
    //  - value | int | The value which we are restricting
    //  - minimum | int | The minimum value the variable can be. If less than the minimum, it will be set to the minimum.
    //  - maximum | int | The maximum value the variable can be. If greater than the maximum, it will be set to the maximum.
    {
        // Below minimum?
        if (value < minimum)
        {
            value = minimum;
        }
        // Greater than Maximum?
        else if (value > maximum)
        {
            value = maximum;
        }
        // Return modified value
        return value;
    }

    boolean isIntersect(int x_one,
                        int y_one,
                        int length1,
                        int height1,
                        int x_two,
                        int y_two,
                        int length2,
                        int height2)
    // Determines whether two objects are overlapping (in collision or not).
    // Parameters:
    //  - (All integers)
    //  - x_one | int | The x1 variable
    //  - y_one | int | The y1 variable
    //  - length1 | int | The width of the first object
    //  - height1 | int | the height of the first object
    //  - x_two | int | The x2 variable
    //  - y_two | int | The y2 variable
    //  - length2 | int | The width of the second object
    //  - height2 | int | The height of the second object
    {
        // Edges that only touch count as intersecting, because the tests use strict less and
        // greater than.
        if ((x_one + length1) < x_two)
        {
            return false;
        }
        if (x_one > (x_two + length2))
        {
            return false;
        }
        if ((y_one + height1) < y_two)
        {
            return false;
        }
        if (y_one > (y_two + height2))
        {
            return false;
        }
        return true;
    }

    // Return absolute value of integer
    // Parameters:
    //  - Integer (See the return statement of the method):
    int abs(int absoluteInteger)
    {
        if (absoluteInteger < 0)
        {
            // Integer.MIN_VALUE has no positive counterpart and is returned unchanged.
            absoluteInteger = -absoluteInteger;
        }
        return absoluteInteger;
    }

    int random(int minimum,
               int maximum)
    // Return value between min and max
    // Parameters:
    //  - minimum | int | The minimum value
    //  - maximum | int | The maximum value
    {
        // Bumping the seed before each call gives a fresh, reproducible Random per call; the same
        // starting seed replays the same values.
        seed++;
        Random r = new Random(seed);
        // Math.abs of Integer.MIN_VALUE stays negative, which can give a result below minimum.
        // maximum must not be below minimum; equal bounds return minimum.
        return minimum + (Math.abs(r.nextInt()) % (maximum - minimum + 1));
    }

    boolean randomChance(int n,
                         int d)
    // Chance of being true:  n/d
    // Paramaters:
    //  - n | int | Numerator
    //  - d | int | Denominator
    {
        // Draws 1..d and succeeds when the value is at most n, so n = 1, d = 4 is true for one
        // value in four.
        return (random(1, d) <= n);
    }

    void drawString(Graphics g,
                    String string,
                    int x,
                    int y,
                    int anchor,
                    int color)
    // Paint a drop shadow string
    // Parameters:
    //  - g | Graphics | The Graphics object to draw with
    //  - string | String | the string object which needs to be drawn
    //  - x | int | The x coordinate to draw the string
    //  - y | int | The y coordinate to draw the string
    //  - anchor | int | The alignment value based on the x and y coordinates
    //  - color | int | The color of the string drawn over the black shadow
    {
        // A black copy drawn one pixel lower first, then the colored string on top, gives the
        // shadow.
        g.setColor(0);
        g.drawString(string,
                     x + 0,
                     y + 1,
                     anchor);
        g.setColor(color);
        g.drawString(string, x, y, anchor);
    }
}
