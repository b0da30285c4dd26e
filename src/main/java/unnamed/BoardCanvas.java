/*
 * Renders a grid of cells into an off-screen image and copies that image onto the canvas,
 * scrolling it around the board cursor when it is larger than the space below the header. paint
 * clears the canvas, calls the drawOverlay hook, rebuilds the image with renderBoard and then
 * picks one of four placements, drawing a scrollbar for each axis that overflows. Cells come from
 * a static cache that cellFor fills lazily through a factory cell installed by the constructor;
 * the layout constants, font and cache are static, so all instances share them. Key presses are
 * reduced to game actions and forwarded to empty hooks that subclasses override.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the canvas that will draw our board to the screen.
 */
public abstract class BoardCanvas extends Canvas
{
    // <editor-fold defaultstate="collapsed" desc=" FIELDS ">
    public Board board;
    /**
     * Canvas size is captured once in the constructor, and paint works from these stored values
     * rather than calling getWidth or getHeight again.
     */
    public int canvasWidth = 0;
    public int canvasHeight = 0;
    public Image boardImage = null;
    /**
     * Pixels kept free along the right and bottom edges for the scrollbars when the board image
     * overflows.
     */
    public int margin = 4;

    public static int cellGap;

    public static int boardOffsetX;
    public static int boardOffsetY;
    public static Font font;
    public static int headerHeight;
    public static Image backgroundImage;
    /**
     * Maps a cell value, boxed as an Integer, to the Cell drawn for it; it is shared by every
     * canvas and filled only by cellFor.
     */
    public static Hashtable cellCache;

    public static Cell cellFactory;  //Cell used as a factory

    public int bgColor;
    public int borderColor;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" STATIC members ">
    static
    {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        cellCache = new Hashtable();
    }

    static
    {
        // Static blocks run in source order, so font is already set here; the header is one line
        // of text plus two pixels.
        headerHeight = font.getHeight() + 2;
    }

    static
    {
        cellFactory = null;
    }

    static
    {
        boardOffsetX = 2;
        boardOffsetY = 2;
        cellGap = 1;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" BoardCanvas">
    public BoardCanvas(Board board, Cell cellFactory, Image backgroundImage, int width, int height)
    {
        bgColor = 0xFFFFFF;
        borderColor = 0x000000;
        this.board = board;
        // The factory goes into a static field, so the newest canvas sets it for all of them;
        // cells already in the cache stay as they were built.
        BoardCanvas.cellFactory = cellFactory;
        BoardCanvas.backgroundImage = backgroundImage;

        canvasWidth = getWidth();
        canvasHeight = getHeight();

      // The board image takes the caller's size, which is independent of the canvas size; MIDP
      // rejects a zero or negative width or height here.
      boardImage = Image.createImage(width, height);
    }
    // </editor-fold>

    public static Cell cellFor(int value)
    {
        // Each distinct value gets one Cell, built on first request and reused after that, so
        // cellFactory must be set before the first cache miss.
        Cell c = (Cell) cellCache.get(new Integer(value));
        if (c == null)
        {
            c = cellFactory.createCell(value);
            cellCache.put(new Integer(value), c);
        }
        return c;
    }

    // <editor-fold defaultstate="collapsed" desc=" RENDERING ">

 
    public void drawOverlay(Graphics g)
    {
    }

    public final void renderBoard()
    {
        // The whole image is redrawn from scratch on each call, starting with a background fill so
        // that nothing from an earlier frame shows through.
        Graphics g = boardImage.getGraphics();
      
        // Paint background

        g.setColor(bgColor);
        g.fillRect(0, 0, boardImage.getWidth(), boardImage.getHeight());

        if (backgroundImage != null)
        {
            g.drawImage(backgroundImage, 0, 0, g.TOP | g.LEFT);
        }

        g.setColor(borderColor);
        // drawRect covers width plus one pixels, so the minus one keeps the border inside the
        // image.
        g.drawRect(0, 0, boardImage.getWidth() - 1, boardImage.getHeight() - 1);
        Cell c = null;

        // Paint board
        int x = boardOffsetX;
        int y = boardOffsetY;
        int ax = -1;
        int ay = -1;
        // Rows form the outer loop: x restarts at boardOffsetX for each row while y advances by
        // one cell plus the gap. With cellSize 10 and a gap of 1, cell (3,2) lands at (35,24).
        for (int iy = 0; iy < Board.height; iy++)
        {
            for (int ix = 0; ix < Board.width; ix++)
            {
                // A cell that shares any bit with board.value is skipped in the loop, and its
                // position is kept so it can be painted last, over its neighbours.
                if ((board.cells[ix][iy] & board.value) > 0)
                {
                    ax = ix;
                    ay = iy;
                }
                else
                {
                    c = cellFor(board.cells[ix][iy]);
                    c.drawCell(g, x, y);
                }
                x += (Cell.cellSize + cellGap);
            }
            y += (Cell.cellSize + cellGap);
            x = boardOffsetX;
        }

        // ax and ay hold the last matching cell in row-major order, and -1 means no cell matched.
        // Its position is rebuilt from the same pitch the loop uses.
        if (ax > -1 && ay > -1)
        {
            c = cellFor(board.cells[ax][ay]);
            c.drawCell(g, boardOffsetX + ax * (Cell.cellSize + cellGap),
                       boardOffsetY + ay * (Cell.cellSize + cellGap));

        }
    }


    public void paint(Graphics g)
    {

        // Paint the background
        g.setColor(bgColor);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        // The overlay is drawn after the clear and before the board image is copied, so the image
        // covers the overlay wherever the two overlap.
        drawOverlay(g);
        renderBoard();

        // If the image fits in the area under the header, it is centred there. For example, a
        // 176x208 canvas with a 15-pixel header gives the anchor (88, 111).
        if (boardImage.getWidth() <= canvasWidth &&
        	boardImage.getHeight() <= (canvasHeight - headerHeight))
        {
        	g.setClip(0, headerHeight, canvasWidth, canvasHeight - headerHeight);
        	g.drawImage(boardImage, canvasWidth / 2,
        	(canvasHeight - headerHeight) / 2 + headerHeight, g.HCENTER | g.VCENTER);
        }
        else if (boardImage.getWidth() > canvasWidth  - margin &&
                 boardImage.getHeight() > canvasHeight - margin - headerHeight)
        {
            // If the image overflows both axes, the offset places the cursor cell's corner at the
            // middle of the viewport, and the checks below then clamp it so no blank space shows
            // past either edge.
            int x = (canvasWidth - margin) / 2 - board.cursorX * (Cell.cellSize + cellGap);
            int y = (canvasHeight - margin - headerHeight) / 2 - board.cursorY * (Cell.cellSize + cellGap);
            if (x > 0)
            {
                x = 0;
            }

            // y is capped at headerHeight so the top of the image never drops below the header.
            if (y > headerHeight)
            {
                y = headerHeight;
            }

            // Example: with a viewport width of 172, an image width of 300, a pitch of 11 and
            // cursorX 20, x = 86 - 220 = -134. Since -134 + 300 < 172, x becomes 176 - 300 - 4 =
            // -128, and the right edge meets the margin.
            if (x + boardImage.getWidth() < canvasWidth - margin)
            {
                x = canvasWidth - boardImage.getWidth() - margin;
            }

            if (y + boardImage.getHeight() < canvasHeight - margin)
            {
                y = canvasHeight - boardImage.getHeight() - margin;
            }

           
            // Clipping to the viewport keeps the image off the header and off the margin strips
            // where the scrollbars are drawn.
            g.setClip(0, headerHeight, canvasWidth  - margin,
                      canvasHeight - headerHeight - margin);

            g.drawImage(boardImage, x, y, g.TOP | g.LEFT);
          
            drawVerticalScrollbar(g,y);
            drawHorizontalScrollbar(g,x);
           
        }
        else if (boardImage.getWidth() > canvasWidth - margin)
        {
            // If only the width overflows, x is computed and clamped as in the case above, and the
            // top of the image stays at the header.
            int x = (canvasWidth - margin) / 2 - board.cursorX * (Cell.cellSize + cellGap);
            
            if (x > 0)
            {
                x = 0;
            }

            if (x + boardImage.getWidth() < canvasWidth - margin)
            {
                x = canvasWidth - boardImage.getWidth() - margin;
            }

            g.setClip(0, headerHeight, canvasWidth,
                      canvasHeight - headerHeight - margin);
            g.drawImage(boardImage, x, headerHeight, g.TOP | g.LEFT);
            drawHorizontalScrollbar(g,x);

        }
        else if (boardImage.getHeight() > canvasHeight - margin - headerHeight)
        {
            // If only the height overflows, the image is centred horizontally and scrolled
            // vertically around the cursor row.
            int y = (canvasHeight - margin - headerHeight) / 2 - board.cursorY * (Cell.cellSize + cellGap);
            if (y > headerHeight)
            {
                y = headerHeight;
            }

            if (y + boardImage.getHeight() < canvasHeight - margin)
            {
                y = canvasHeight - boardImage.getHeight() - margin;
            }

           
            g.setClip(0, headerHeight, canvasWidth - margin, canvasHeight - headerHeight);
            g.drawImage(boardImage, canvasWidth / 2, y, g.HCENTER | g.TOP);
            drawVerticalScrollbar(g,y);
            }
    }

    /**
     * Draws a track line two pixels in from the right edge and a thumb 3 pixels wide whose length
     * is the visible share of the image. paint calls this only when the image height exceeds
     * pageH, so the divisor is positive. Example: pageH 189 and an image of 378 give a 94-pixel
     * thumb. When y equals headerHeight the thumb sits at the top; at the lowest clamp,
     * |headerHeight - y| equals the image height minus pageH, so the thumb ends at canvasHeight -
     * 1.
     */
    private void drawVerticalScrollbar(Graphics g ,int y)
    {

             int pageH = (canvasHeight - headerHeight - margin);
             int pageX = canvasWidth - 2;
                          int dx;
                          int dy;
                          int width =3;
                          int height = pageH*pageH/boardImage.getHeight();

                          
                          int start = headerHeight + Math.abs(headerHeight -y)
                                  *(canvasHeight-1-headerHeight -height)/
                                    (boardImage.getHeight() - pageH);
                          dx = pageX;
                          dy = start;

                          // The clip is widened back to the full area under the header, because
                          // paint left out the margin column where the bar goes.
                          g.setClip(0, headerHeight, canvasWidth,   canvasHeight-headerHeight);
                          g.drawLine(canvasWidth-2, headerHeight, canvasWidth-2, canvasHeight-1);
                          g.fillRect(dx-1,dy,width, height);
    }

    /**
     * Mirrors the vertical bar along the bottom edge, and paint calls it only when the image width
     * exceeds pageW. Multiplying before dividing keeps integer precision. At the rightmost clamp,
     * x = pageW - image width, so start becomes canvasWidth - 1 - width and the thumb ends at the
     * last column.
     */
    private void drawHorizontalScrollbar(Graphics g, int x)
    {
           int pageW = canvasWidth - margin;
                int pageY =  canvasHeight - 2;

                int dx;
                int dy;
                int height = 3;
                int width = pageW*pageW/boardImage.getWidth();

                int start =   Math.abs(x)
                              *(canvasWidth-1-width)/
                                (boardImage.getWidth() - pageW);
                dy = pageY;
                dx = start;
                g.setClip(0, headerHeight, canvasWidth ,   canvasHeight-headerHeight);
                g.drawLine(0, canvasHeight-2, canvasWidth-1 , canvasHeight-2);
                g.fillRect(dx, dy - 1 , width, height);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" INPUT HANDLING  ">
    public void keyRepeated(int i)
    {
        // A repeat is treated as a fresh press, so holding a direction key keeps moving.
        keyPressed(i);
    }

    public void keyPressed(int key)
    {
        
            // Device key codes are mapped to game actions so that the same hooks work on any
            // keypad.
            switch (this.getGameAction(key))
            {
                case UP:
                    onUp();
                    break;

                case DOWN:
                    onDown();
                    break;

                case LEFT:
                    onLeft();
                    break;

                case RIGHT:
                    onRight();
                    break;

                case FIRE:
                    onFire();
                    break;

                default:
                    break;
            }
            // The pound test checks the raw key code after the switch, so a key that also maps to
            // a game action fires both hooks.
            if (key == KEY_POUND)
            {
                onHash();
            }
        
    }

    /**
     * Empty default hooks; a subclass overrides the ones it needs.
     */
    public void onRight()
    {
    }

    public void onLeft()
    {
    }

    // <editor-fold defaultstate="collapsed" desc=" Touchscreen input ">
    public void pointerDragged(int x, int y)
    {
    }

    /**
     * Touch events do nothing unless a subclass overrides these methods.
     */
    public void pointerReleased(int x, int y)
    {
    }

    public void pointerPressed(int x, int y)
    {
    }

    public void onHash()
    {
    }

    public void onDown()
    {
    }

    public void onUp()
    {
    }

    public void onFire()
    {
    }

    /**
     * showNotify and hideNotify do nothing here.
     */
    public void showNotify()
    {

    }

    public void hideNotify()
    {

    }
    // </editor-fold>
    // </editor-fold>
}
