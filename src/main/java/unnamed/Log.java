package unnamed;

import javax.microedition.lcdui.Form;

/**
 * Collects debug lines on a form while enabled.
 */
public final class Log
{
    public static boolean enabled = true;
    public static Form screen = new Form("Log");

    public static void write(String text)
    {
        if (enabled)
        {
            screen.append(text + "\n");
        }
    }

    public static void log(String text)
    {
        write(text);
    }
}
