/*
 * Base MIDlet for the game: a subclass creates aboutScreen and helpScreen, calls initScreens, and
 * supplies the waiting, closed-check, restart and destroy steps. startApp shows the main menu only
 * on the first start, and commandAction maps the menu picks and the Exit, Menu and Play commands
 * onto those steps and onto ScreenManager.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet with its main menu: Play, Help, About and Exit.
 */
public abstract class BaseScreen extends MIDlet implements CommandListener
{
    public Command exitCommand = new Command("Exit", Command.EXIT, 1);
    /**
     * Added to the help and about screens so they lead back to the main menu.
     */
    public Command menuCommand = new Command("Menu", Command.BACK, 1);
    public Command playCommand = new Command("Play", Command.OK, 1);
    public List startScreen;
    public AlertScreen aboutScreen;
    public AlertScreen helpScreen;
    /**
     * Keeps a later startApp, as after a pause, from setting up the display and the menu again.
     */
    private boolean started = false;

    /**
     * Builds the main menu. aboutScreen and helpScreen must exist by then.
     */
    public void initScreens()
    {
        startScreen = new List("MillGame", Choice.IMPLICIT);
        startScreen.append("Play", null);
        startScreen.append("Help", null);
        startScreen.append("About", null);
        startScreen.append("Exit", null);
        // The list is IMPLICIT, so picking an item reports List.SELECT_COMMAND to commandAction.
        startScreen.setCommandListener(this);

        helpScreen.addCommand(menuCommand);
        helpScreen.setCommandListener(this);
        aboutScreen.addCommand(menuCommand);
        aboutScreen.setCommandListener(this);
    }

    public abstract void showWaiting();

    public abstract boolean isClosed();

    public abstract void restartGame();

    public abstract void destroyApp(boolean unconditional);

    protected void startApp()
    {
        if (!started)
        {
            started = true;
            ScreenManager.initDisplay(this);
            ScreenManager.showScreen(startScreen);
        }
    }

    protected void pauseApp()
    {
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == exitCommand)
        {
            destroyApp(true);
        }
        else if (c == menuCommand)
        {
            ScreenManager.showScreen(startScreen);
        }
        else if (c == playCommand && d instanceof AlertScreen)
        {
            ScreenManager.goBack(d);
        }
        else if (c == List.SELECT_COMMAND && d == startScreen)
        {
            // Indexes follow the append order in initScreens; any index past About, which is Exit,
            // ends the app.
            switch (startScreen.getSelectedIndex())
            {
                case 0:
                    // A game that still holds a connection is left the way New leaves it.
                    if (isClosed())
                    {
                        showWaiting();
                    }
                    else
                    {
                        restartGame();
                    }
                    break;
                case 1:
                    ScreenManager.showScreen(helpScreen);
                    break;
                case 2:
                    ScreenManager.showScreen(aboutScreen);
                    break;
                default:
                    destroyApp(true);
                    break;
            }
        }
    }

    /**
     * Handles no confirm result unless a subclass overrides it; false is returned for every
     * result.
     */
    public boolean onDialogResult(boolean result, ConfirmForm source)
    {
        return false;
    }
}
