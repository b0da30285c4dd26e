/*
 * Draws one board cell from the bit flags in its value, using the scaled mark images and simple
 * shapes. createCell returns a fresh instance, so any DrawnCell can serve as the factory for
 * BoardCanvas.cellFor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DrawnCell extends Cell
{

    public DrawnCell(int value)
    {
        super(value);
    }

    public final Cell createCell(int value)
    {
        return new DrawnCell(value);
    }

    public final void drawCell(Graphics g, int posX, int posY)
    {
        // Both marks can be drawn on the same cell, with blue over yellow.
        if ((value & 0x20) > 0)
        {
            g.drawImage(BoardImages.scaledYellowMark, posX, posY, g.TOP | g.LEFT);
        }
        if ((value & 0x10) > 0)
        {
            g.drawImage(BoardImages.scaledBlueMark, posX, posY, g.TOP | g.LEFT);
        }

        if ((value & 0x400) == 0)
        {
            g.setColor(0xFF0000);
        }
        else
        {
            g.setColor(0x00FF00);
        }

        // When bit 0x800 is clear, blue overrides the colour chosen above; only when it is set
        // does bit 0x400 choose green over red.
        if ((value & 0x800) == 0)
        {
            g.setColor(0x0000FF);
        }

        if ((value & 0x100) > 0)
        {
             g.drawRect(posX,posY,Cell.cellSize,Cell.cellSize);
        }

        if ((value & 0x200) > 0)
        {
            g.drawLine(posX, posY, posX + Cell.cellSize, posY + Cell.cellSize);
            g.drawLine(posX, posY + Cell.cellSize, posX + Cell.cellSize, posY);
        }

        if ((value & 0x80) > 0)
        {
             g.drawArc(posX, posY, Cell.cellSize, Cell.cellSize, 0, 360);
        }
    }

}
