package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One board cell, drawn from its value. cellSize is shared by all cells.
 */
public abstract class Cell
{
    public static int cellSize;
    public int value;

    public Cell(int value)
    {
        this.value = value;
    }

    public abstract Cell createCell(int value);

    public abstract void drawCell(Graphics g, int posX, int posY);
}
