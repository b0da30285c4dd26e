/*
 * Sets up a mill board game on top of GameScreen. The constructor fills in settings, sprite image
 * paths, the alert screens and the board geometry, then builds the board, its canvas and the
 * protocol before calling initScreens. The other methods hook into GameScreen's game flow: they
 * forward piece moves to the canvas and add or remove the end-of-game commands as games finish,
 * restart or are declined. restartGame and showWaiting lead back to a ConnectionMenu, which is
 * built on first use and then kept.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class MillGame extends GameScreen {
    public BoardGame board;
    public GameCanvas canvas;

    public MillGame() {
        version = "1.0";
        Log.enabled = false;

        // SocketClient.openSession reads these host and port values when it connects.
        Settings.set("host", "gameserver.example");
        Settings.set("port", "8765");

        Sprite.defaultImage = null;
        Sprite.imagePaths[0] = null;
        Sprite.imagePaths[1] = "/images/opponent.png";
        Sprite.imagePaths[2] = null;
        Sprite.imagePaths[3] = "/images/opponent_reg.png";
        Sprite.imagePaths[4] = "/images/friend_off.png";
        Sprite.imagePaths[5] = "/images/friend_on.png";
        Sprite.imagePaths[6] = "/images/friend_off.png";
        Sprite.imagePaths[7] = "/images/friend_on.png";
        Sprite.imagePaths[8] = "";
        protocolType = 2; 

        aboutScreen = new AlertScreen(
                "About",
                ImageUtils.loadImage("/images/logo.png"),
                "MillGame\nWritten by\nJane Doe\ne-mail: jane.doe@mail.example and\nJohn Roe\ne-mail: john.roe@mail.example\nwith the help of Sam Poe\ne-mail: sam.poe@mail.example"
        );

        helpScreen = new AlertScreen(
                "Help",
                ImageUtils.loadImage("/images/opponent.png"),
                "The game is a classical mill game, but you cannot remove an opponent's piece if it is in a mill, even if no other pieces are available for removal.\n"
                        + "The cursor can be moved along the lines with the following keys:\n"
                        + "2 - up\n"
                        + "8 - down\n"
                        + "4 - left\n"
                        + "6 - right\n\n"
                        + "Other keys:\n"
                        + "5 - pick up/place/remove\n# - Chat with opponent\n"
                        + "If the cursor is red you cannot do anything on that place.\n If it is green then you can.\nBlue cursor means that it is not your turn.\nX cursor means removal.\nSquare cursor is used in placing phase and when you pick up and move a piece.\nCircle cursor is used in moving and jumping phase.\n\n"
                        + "Select the connection type:\n"
                        + "* Bluetooth server: wait for client to connect\n"
                        + "* Bluetooth client: search for games and select opponent\n"
                        + "* Internet: login to the server, get users, and select opponent or wait for others to invite you to a game. Registered users can add/remove other registered users as friends. Friends are shown everytime with their status, when you log in.\n\n"
                        + "Have fun and send me feedback via Feedback command (only available in Internet mode) or via e-mail: sam.poe@mail.example, visit http://web.site.example with web browser or http://wap.site.example/games.wml with wap browser for more games.\n\n"
                        + "If you have problems with the game please report them or check the web site for solution.\n\n"
                        + "The games are for free, but if you like them please donate through the web page to help developing other games and you can get a dedicated version for yourself!;-)\nTHANK YOU!"
        );
        wonForm = new AlertScreen("Won", Images.wonImage,
                "You have won the match!");
        lostForm = new AlertScreen("Lost", Images.lostImage,
                "You have lost the match!");

        // The board offsets and cell gap are zeroed before the images are rescaled.
        BoardCanvas.boardOffsetX = 0;
        BoardCanvas.boardOffsetY = 0;
        BoardCanvas.cellGap = 0;

        BoardImages.rescaleImages();

        new BoardImages();

        board = new BoardGame();
        canvas = new GameCanvas(this, board);

        // The canvas gets the exit and menu commands, with this screen as their listener.
        canvas.addCommand(exitCommand);
        canvas.addCommand(menuCommand);
        canvas.setCommandListener(this);

        protocol = new Protocol(this);

        initScreens();
    }

    public final void placePiece(byte x, byte y) {
        // Board updates go straight to the canvas.
        canvas.placePiece(x, y);
    }

    public final void removePiece(byte x, byte y) {
        canvas.removePiece(x, y);
    }

    public final void movePiece(byte fromX, byte fromY, byte toX, byte toY) {
        canvas.movePiece(fromX, fromY, toX, toY);
    }

    public final void reset() {
        super.reset();

        // The side whose connection reports isReady true sees a flipped board and waits; the other
        // side moves first.
        canvas.flipped = connection.isReady();
        if (!connection.isReady()) {
            canvas.setTurnActive(true);
        } else {
            canvas.setTurnActive(false);
        }
        // Feedback is offered only on connections of type 3, the type SocketClient reports.
        if (connection.getType() == 3) {
            canvas.addCommand(feedbackCommand);
        }

        ScreenManager.showScreen(canvas);
    }

    public final void restartGame() {
        restartPending = false;

        if (canvas != null) {
            canvas.removeCommand(restartCommand);
            canvas.removeCommand(newCommand);
            canvas.removeCommand(otherOpponentCommand);
            canvas.removeCommand(feedbackCommand);
        }

        if (connection != null) {
            // The refusal goes out only while the game has not ended. It must be sent before
            // close(), because close() clears the output stream and send() would then only log.
            if (!gameEnded) {
                connection.send(protocol.buildRefusal());
            }

            connection.close();
            // connection is cleared after closing, so a second restartGame skips both the refusal
            // and the close.
            connection = null;
        }

        resetGame();

        if (connectionMenu == null) {
            // Built once with this screen and 3, then reused by later restarts and by showWaiting.
            connectionMenu = new ConnectionMenu(this, 3);
        }

        ScreenManager.showScreen(connectionMenu);
    }

    public final void onConnectionMenuBack() {
        ScreenManager.showScreen(connectionMenu);
        ScreenManager.showScreen(startScreen);
    }

    public final void showWaiting() {
        if (connectionMenu == null) {
            connectionMenu = new ConnectionMenu(this, 3);
        }

        ScreenManager.showScreen(connectionMenu);
    }

    public void commandAction(Command command, Displayable screen) {
        super.commandAction(command, screen);
        if (command == okCommand) {
            // Once the superclass has handled OK, dismissing the won, lost or restarting alert
            // returns to the board.
            if (screen == wonForm || screen == lostForm || screen == restartingForm) {
                ScreenManager.showScreen(canvas);
            }
        }
    }

    public final void resetGame() {
        super.resetGame();
        
        // The cursor and canvas are reset after the shared game state.
        board.resetCursor();
        canvas.reset();
    }

    public final void declineOpponent() {
        super.declineOpponent();
        // Declining removes all three end-of-game commands that addGameOverCommands adds.
        canvas.removeCommand(restartCommand);
        canvas.removeCommand(newCommand);
        canvas.removeCommand(otherOpponentCommand);
    }

    /**
     * Only restartCommand is removed here. In this class, newCommand and otherOpponentCommand stay
     * until startRematch, declineOpponent or restartGame.
     */
    public final void requestRestart(boolean wait) {
        super.requestRestart(wait);
        
        if (canvas != null) {
            canvas.removeCommand(restartCommand);
        }
    }

    public final void addGameOverCommands() {
        canvas.addCommand(restartCommand);
        canvas.addCommand(newCommand);
        canvas.addCommand(otherOpponentCommand);
    }

    public final void startRematch() {
        super.startRematch();
        
        canvas.removeCommand(newCommand);
        canvas.removeCommand(otherOpponentCommand);
    }
}
