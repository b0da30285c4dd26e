/*
 * Holds the board images in static fields. The mark and table images load when the class
 * initialises, and the constructor fills the player icons in Images. rescaleImages sizes each cell
 * to fit the screen and builds the scaled copies that DrawnCell draws.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class BoardImages
{
    public static Image yellowMark;
    public static Image blueMark;
    public static Image scaledYellowMark;
    public static Image scaledBlueMark;
    public static Image tableImage;
    public static Image scaledTable;
    public static int reservedHeight;

    static
    {
        yellowMark = ImageUtils.loadImage("/images/yellow12.png");
        blueMark = ImageUtils.loadImage("/images/blue12.png");
        reservedHeight = 18;
        tableImage = ImageUtils.loadImage("/images/table113.png");
    }

    public BoardImages()
    {
        ImageUtils.loadImage("/images/opponent_reg.png");
        Images.friendOffImage = ImageUtils.loadImage("/images/friend_off.png");
        Images.friendOnImage = ImageUtils.loadImage("/images/friend_on.png");
        Images.opponentImage = ImageUtils.loadImage("/images/opponent.png");
        Images.friendOffImage2 = ImageUtils.loadImage("/images/friend_off.png");
        Images.defaultImage = Images.opponentImage;
    }

    public static void rescaleImages()
    {
        // A MainCanvas is created only to read the usable screen size.
        Displayable d = new MainCanvas();
        int screenWidth = d.getWidth();
        int boardHeight = d.getHeight() - reservedHeight;
        boardHeight--;

        // The cell size is the smaller of the width and height shares, after a 3-pixel allowance
        // and one gap per cell. For example, a width of 240 with 8 columns gives 237/8 - 1 = 28.
        // The result is never allowed below 5.
        int cellWidth = ((screenWidth - 3) / Board.width) - BoardCanvas.cellGap;
        int cellHeight = ((boardHeight - 3) / Board.height) - BoardCanvas.cellGap;
        int cellSize = (cellWidth > cellHeight) ? cellHeight : cellWidth;

        if (cellSize < 5)
        {
            cellSize = 5;
        }
        // The scaling calls below read Cell.cellSize, so it is assigned first.
        Cell.cellSize = cellSize;
        scaledTable = ImageUtils.scaleImage(tableImage, Board.width * Cell.cellSize, Board.height * Cell.cellSize, 0);
        scaledYellowMark = ImageUtils.scaleImage(yellowMark, Cell.cellSize, Cell.cellSize, 0);
        scaledBlueMark = ImageUtils.scaleImage(blueMark, Cell.cellSize, Cell.cellSize, 0);
    }
}
