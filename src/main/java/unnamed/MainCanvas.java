package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Only made to read the screen size.
 */
public final class MainCanvas extends Canvas
{
    protected void paint(Graphics g)
    {
    }
}
