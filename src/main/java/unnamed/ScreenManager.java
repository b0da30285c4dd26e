/*
 * Mirrors navigation in a stack of Displayables and keeps the display showing its top. initDisplay
 * must run before any other call, since display starts unset.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class ScreenManager
{
    // <editor-fold defaultstate="collapsed" desc=" Fields ">
    public static Display display;
    public static Stack screenStack;
    // </editor-fold>

    static
    {
        screenStack = new Stack();
    }

    public static void initDisplay(MIDlet midlet)
    {
        display = Display.getDisplay(midlet);
    }

    public static void showScreen(Displayable s)
    {
        // Removing the screen first keeps each screen on the stack only once and moves a re-shown
        // screen to the top.
        screenStack.removeElement(s);
        screenStack.push(s);
        display.setCurrent(s);

      
    }

    public static void goBack(Displayable screen)
    {
        // The screen is removed wherever it sits. If it was not on top, the current screen is
        // shown again, and an empty stack leaves the display unchanged.
        screenStack.removeElement(screen);
        if (!screenStack.empty())
        {
            Displayable forward = (Displayable) screenStack.peek();
            display.setCurrent(forward);
        }
    }

    public static int bestImageSize(int s)
    {
        return Math.min(display.getBestImageHeight(s), display.getBestImageWidth(s));
    }


   
}
