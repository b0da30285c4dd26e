/*
 * Adds chat, rematch negotiation and end-of-game alerts to the base game screen. Three flags track
 * the exchange: restartPending while our own restart request is outstanding, askingAgain while the
 * play-again prompt is up, and gameEnded once a refusal or decline has closed the game, which
 * stops declineOpponent from sending a second refusal. commandAction lets the superclass handle
 * each command first, then routes the rest to the restart, cancel, chat and dismiss actions.
 * Screens are shown and removed through ScreenManager's stack, so several methods pair showScreen
 * with goBack in a fixed order.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public abstract class GameScreen extends GameScreen2 implements GameListener
{

    public Command cancelCommand;
    public Command restartCommand;
    public Command otherOpponentCommand;
    public Command okCommand;

    public ConfirmForm anotherGameAlert;

    public boolean restartPending;
    public boolean gameEnded;
    public boolean askingAgain;

    public AlertScreen wonForm;
    public AlertScreen lostForm;
    public AlertScreen restartingForm;
    public AlertScreen agreedForm;
    public AlertScreen declinedForm;
    public AlertScreen closedForm;
    

    public ChatForm chatForm;


    public GameScreen()
    {
        super();
        new Command("Select", Command.OK, 1);
        cancelCommand = new Command("Cancel",Command.CANCEL,1);
        restartCommand = new Command("Restart",Command.SCREEN,2);
        otherOpponentCommand = new Command("Other opponent",Command.SCREEN,3);
        okCommand=new Command("Ok",Command.OK,1);
        // The title and message start empty and are filled in by askPlayAgain before the form is
        // shown.
        anotherGameAlert = new ConfirmForm("", "", this);
        restartPending = false;
        gameEnded=false;
        askingAgain=false;
        restartingForm = new AlertScreen("Restarting", Images.infoIcon, "Waiting for the opponent to answer for your restart request!");
        agreedForm = new AlertScreen("Notification", Images.infoIcon, "Opponent has agreed to play with you!");
        declinedForm = new AlertScreen("Notification", null, "Opponent doesn't want to play with you again!");
        closedForm = new AlertScreen("Notification", null, "Opponent has closed the connection!");
        chatForm = new ChatForm("Chat with opponent!");
    }



    /**
     * The super call comes first, then commands are wired to each form. wonForm and
     * lostForm are not created here, so they must be assigned before this runs or addCommand
     * throws NullPointerException.
     */
    public final void initScreens()
    {
        super.initScreens();
        chatForm.addCommand(super.backCommand);
        chatForm.addCommand(super.sendCommand);
        chatForm.setCommandListener(this);

        this.wonForm.addCommand(this.playCommand);
        this.wonForm.setCommandListener(this);
        this.lostForm.addCommand(this.playCommand);
        this.lostForm.setCommandListener(this);
        this.restartingForm.addCommand(this.cancelCommand);
        this.restartingForm.setCommandListener(this);
        this.agreedForm.addCommand(playCommand);
        this.agreedForm.setCommandListener(this);
        this.declinedForm.setCommandListener(this);
        this.declinedForm.addCommand(this.okCommand);
        this.closedForm.setCommandListener(this);
        this.closedForm.addCommand(this.okCommand);
    }

    

    /**
     * The switch tests the argument, but the handler is built with super.protocolType. For an
     * unknown type this logs and returns whatever protocol already holds.
     */
    public final ConnectionContext createProtocol(int protocolType)
    {
        switch (protocolType)
        {
            case 2:
                BaseMessageHandler messages = new InviteMessage(this, (byte) super.protocolType);
                // The handler and the protocol are linked both ways: the handler becomes the
                // protocol's context, and the protocol receives, through handleResult, any message
                // the handler does not dispatch itself.
                super.protocol.setContext(messages);
                messages.messageListener = super.protocol;
                break;

            case 3:
                MessageHandler classic = new NameMessage(this, (byte) super.protocolType);
                super.protocol.setContext(classic);
                classic.messageListener = super.protocol;
                break;

            default:
                Log.log("Unknown protocol requested");
                break;
        }
        return super.protocol.getContext();
    }


    public final ChatForm getChatForm()
    {
        return this.chatForm;
    }

  

   
    public final void showOpponentClosed()
    {
        ScreenManager.showScreen(closedForm);
    }

    public void reset()
    {
        // The connection is re-read from the connection menu only when no restart of our own is
        // pending. All three flags are then cleared.
        if(!restartPending)
            super.connection = super.connectionMenu.connection;
        restartPending=false;
        gameEnded=false;
        askingAgain=false;
    }




    public void commandAction(Command c, Displayable s)
    {
        super.commandAction(c, s);

        if ((c == super.sendCommand) && (s == chatForm))
        {
            // Empty input is ignored. Otherwise the text is encoded by the protocol and sent, then
            // echoed locally under "Me", and the field is cleared.
            if (chatForm.getText().length() > 0)
            {
                super.connection.send(super.protocol.encode(chatForm.getText()));
                chatForm.addLine("Me", chatForm.getText());
                chatForm.setText("");
            }
        }

        else if(c == restartCommand)
        {
            requestRestart(true);
        }
        else if(c==otherOpponentCommand)
        {
            declineOpponent();
        }
        else if(c==cancelCommand)
        {
            // cancel restart request
            ScreenManager.goBack(restartingForm);
            // goBack removes the waiting screen first; cancelRestart then also removes the
            // play-again prompt, sends a refusal and restarts the connection.
            cancelRestart();
            restartPending=false;
        }
        else if(c==okCommand)
        {
            // Ok dismisses only the declined and closed notices; on any other screen this class
            // does nothing with it.
            if(s==declinedForm)
                ScreenManager.goBack(declinedForm);
            else if(s==closedForm)
                ScreenManager.goBack(closedForm);
        }
        else if(c==playCommand && s == agreedForm)
        {
            // Accepting the opponent's agreement starts the rematch at once; on other screens this
            // class does nothing further with playCommand.
            startRematch();
        }
        else if(c == super.backCommand)
        {
            if(s==chatForm)
                ScreenManager.goBack(chatForm);
        }
    }

    public final void showWon()
    {
        // The subclass adds its game-over commands before the result screen is shown.
        addGameOverCommands();
        ScreenManager.showScreen(wonForm);
    }

    public final void showLost()
    {
        addGameOverCommands();
        ScreenManager.showScreen(lostForm);
    }

    public void resetGame()
    {
        chatForm.reset();
        Log.log("reseted");
    }

    public final void askPlayAgain()
    {
        Form s;
        // If we already asked for a restart, the opponent's own request means agreement, so the
        // agreed notice is shown instead of a question.
        if(!restartPending)
        {
            s=anotherGameAlert;
            anotherGameAlert.setMessage("Do you want to play another game with the current opponent? ((S)He would like to!)");
            anotherGameAlert.setTitle("Another game?");
        }
        else
        {
            s=agreedForm;
        }
        ScreenManager.showScreen(s);
        // declineAgain reads this flag to know that the prompt has to be removed.
        askingAgain=true;
    }

    public final void declineAgain()
    {
        gameEnded=true;
        // With a restart pending, declinedForm is pushed first; goBack then drops restartingForm
        // from beneath it and shows the top of the stack, which is still declinedForm. Otherwise
        // the prompt is removed before the notice is pushed.
        if(restartPending)
        {
            ScreenManager.showScreen(declinedForm);
            ScreenManager.goBack(restartingForm);
        }
        else
        {
            if(askingAgain)
                ScreenManager.goBack(anotherGameAlert);
            ScreenManager.showScreen(declinedForm);
        }
        restartPending=false;
        askingAgain=false;
        super.connection.restart(false);
    }

    public final void cancelRestart()
    {
       ScreenManager.goBack(anotherGameAlert);
       restartPending=false;
       // gameEnded is set after the refusal goes out, so a later declineOpponent sends no second
       // one.
       super.connection.send(super.protocol.buildRefusal());
       gameEnded=true;
       super.connection.restart(false);
    }


    public final boolean onDialogResult(boolean yes, ConfirmForm form)
    {
        // The superclass sees each dialog result first. Only a result it leaves unclaimed for
        // anotherGameAlert is handled here, and anything else returns false.
        if(super.onDialogResult(yes, form))
            return true;

        if(yes)
        {
            if(form == anotherGameAlert)
            {
                // Yes sends a restart request without showing the waiting screen, then starts the
                // rematch. Because restartPending is now true, reset keeps the current connection
                // before clearing the flags.
                requestRestart(false);
                startRematch();
                return true;
            }
        }
        else
        {
            if(form == anotherGameAlert)
            {
                cancelRestart();     
                return true;
            }
        }
        return false;
    }

    public void declineOpponent()
    {
        // The refusal is sent only if the game has not already ended, so a decline or cancel is
        // not followed by a second one.
        resetGame();
        if(!gameEnded)
            super.connection.send(super.protocol.buildRefusal());
        super.connection.restart(true);
    }

    public void requestRestart(boolean showForm)
    {
        // The flag is set first so that askPlayAgain and declineAgain treat the opponent's next
        // answer as a reply to this request.
        restartPending=true;
        if(showForm)
            ScreenManager.showScreen(restartingForm);
         super.connection.send(super.protocol.buildRestartRequest());
    }

    public abstract void addGameOverCommands();

    public void startRematch()
    {
        // When restartingForm is not on the stack, goBack only shows the current top again. The
        // chat is cleared before the flags are reset.
        ScreenManager.goBack(restartingForm);
        resetGame();
        reset();
    }

    public final void notifyOpponentLoggedOut()
    {
        // This is only logged; no screen changes.
        Log.log("OpponentLoggedOut");
    }

}
