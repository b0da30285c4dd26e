package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The icons shared by the screens. Those that nothing loads stay null.
 */
public final class Images
{
    public static Image friendOffImage;
    public static Image friendOnImage;
    public static Image friendOffImage2;
    public static Image opponentImage;
    public static Image defaultImage;
    public static Image deviceImage;
    public static Image infoIcon;
    public static Image errorIcon;
    public static Image wonImage;
    public static Image lostImage;

    /**
     * Scales to the best square size of the given Display element type. Null gives null, and a
     * display that names no best size keeps the image as it is.
     */
    public static Image scaled(Image image, int type)
    {
        int size = ScreenManager.bestImageSize(type);
        if (image == null || size <= 0)
        {
            return image;
        }
        return ImageUtils.scaleImage(image, size, size, 0);
    }

    public static Image prepare(Image image, int type)
    {
        return scaled(image, type);
    }
}
