package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

/**
 * A form with an optional icon and a text. Callers add the commands.
 */
public final class AlertScreen extends Form
{
    private StringItem textItem;

    public AlertScreen(String title, Image icon, String text)
    {
        super(title);
        if (icon != null)
        {
            append(icon);
        }
        textItem = new StringItem(null, text);
        append(textItem);
    }

    public final void setText(String text)
    {
        textItem.setText(text);
    }
}
