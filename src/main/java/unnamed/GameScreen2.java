package unnamed;

import hu.allario.mobile.connection.Connection;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * An abstract class for a game screen
 */
public abstract class GameScreen2 extends BaseScreen implements
		ConnectionListener {

	/**
	 * The command to go back
	 */
	public Command backCommand = new Command("Back", Command.BACK, 1);

	/**
	 * The command for showing the feedback box
	 */
	public Command feedbackCommand = new Command("Feedback", Command.HELP, 2);

	/**
	 * The command to start a new game
	 */
	public Command newCommand = new Command("New", Command.SCREEN, 3);

	/**
	 * The command to send a message
	 */
	public Command sendCommand = new Command("Send", Command.SCREEN, 1);

	/**
	 * The confirm form for starting a new game
	 */
	public ConfirmForm newGameAlert = new ConfirmForm("New Game?",
			"Do you really want to start a new game?", this);

	/**
	 * The connection menu
	 */
	public ConnectionMenu connectionMenu;

	/**
	 * The connection
	 */
	public Connection connection;

	/**
	 * If the connection failed, an alert will be shown
	 */
	public AlertScreen connectionErrorAlert;

	/**
	 * The standard message for when the bluetooth stack could not initialize
	 */
	public String btErrorMessage = "The bluetooth cannot be initialized, please turn on bluetooth before connecting!\n Do you want to start a new game or do you want to exit?";

	/**
	 * The standard message for when the socket connection could not initialize
	 */
	public String socketErrorMessage = "The socket connection cannot be initialized!\n Do you want to start a new game or do you want to exit?";

	/**
	 * An alert to display version mismatch
	 */
	public AlertScreen wrongVersionAlert = new AlertScreen("Wrong version!",
			null, "");

	/**
	 * Builds and reads the game messages of the connection
	 */
	public Protocol protocol = null;

	/**
	 * The protocol type
	 */
	public int protocolType;

	/**
	 * The version string
	 */
	public String version = "0.0";

	/**
	 * The text box of the feedback
	 */
	public TextBox feedbackBox = new TextBox("Send feedback", "", 120,
			TextField.ANY);

	/**
	 * The constructor of this class
	 */
	public GameScreen2() {
		// these are created but not kept
		new Command("Effects", Command.SCREEN, 14);
		new OptionsForm("Effects properties");
		this.feedbackBox.addCommand(this.backCommand);
		// Both feedback commands come back through commandAction below.
		this.feedbackBox.addCommand(this.sendCommand);
		this.feedbackBox.setCommandListener(this);
		this.wrongVersionAlert.addCommand(this.exitCommand);
		// The version alert offers only the exit command, routed back to this screen.
		this.wrongVersionAlert.setCommandListener(this);
	}

	/**
	 * Returns the stored version string
	 * 
	 * @return The stored version string
	 */
	public final String getVersion() {
		return this.version;
	}

	/**
	 * Shows an alert with the passed in text, signalling a version mismatch
	 * 
	 * @param text
	 *            The server's text
	 */
	public final void showWrongVersion(final String text) {
		this.wrongVersionAlert.setText(text);
		ScreenManager.showScreen(this.wrongVersionAlert);
	}

	/**
	 * Lets the superclass initialize, then creates the connection error alert
	 */
	public void initScreens() {
		// onError and showConnectionError use connectionErrorAlert without a null check, so this
		// must run before either of them. Each call builds a fresh alert carrying the new and exit
		// commands.
		super.initScreens();

		// initiate the error alert
		this.connectionErrorAlert = new AlertScreen("Connection error",
				Images.errorIcon,
				"The connection with your opponent has been lost!\n Do you want to start a new game or do you want to exit?");

		// add the commands to the alert
		this.connectionErrorAlert.addCommand(this.newCommand);
		this.connectionErrorAlert.addCommand(this.exitCommand);

		// set the alert's command listener (itself)
		this.connectionErrorAlert.setCommandListener(this);
	}

	/**
	 * Creates the protocol to use
	 * 
	 * @param protocolKind
	 *            The type of the protocol to use
	 * @return The context of the protocol
	 */
	public ConnectionContext createProtocol(final int protocolKind) {
		// Kind 2 installs a ClassicProtocol and kind 3 a MessageHandler, both built from
		// protocolType narrowed to a byte. protocol must already be set, since both cases and
		// the return dereference it.
		switch (protocolKind) {
			case 2 :
				ClassicProtocol classic = new ClassicProtocol(this,
						(byte) this.protocolType);
				// set the context
				this.protocol.setContext(classic);
				// set the protocol listener
				classic.messageListener = this.protocol;
				break;
			case 3 :
				MessageHandler handler = new MessageHandler(this,
						(byte) this.protocolType);
				// set the context
				this.protocol.setContext(handler);
				// set the protocol listener
				handler.messageListener = this.protocol;
				break;
			default :
				// An unknown kind changes nothing, so the context that protocol already holds is
				// returned.
				Log.write("Unknown protocol requested");
		}
		return this.protocol.getContext();
	}

	/**
	 * Closes the application
	 * 
	 * @param unconditional
	 */
	public void destroyApp(final boolean unconditional) {
		// if the connection exists
		if (this.connection != null) {
			// send a surrender message to the server
			this.connection.send(this.protocol.buildSurrender());
			// close the connection
			this.connection.close();
		}
		// notify that this midlet has been destroyed
		this.notifyDestroyed();
	}

	/**
	 * Resets the state of the game
	 */
	public abstract void reset();

	/**
	 * Handles a command action
	 * 
	 * @param command
	 *            The command
	 * @param screen
	 *            The displayable the command came from
	 */
	public void commandAction(final Command command, final Displayable screen) {
		// let the superclass handle the command
		super.commandAction(command, screen);

		// if the user pushes back on the feedback box
		if (command == this.backCommand && screen == this.feedbackBox) {
			// go back to the previous screen
			ScreenManager.goBack(this.feedbackBox);
		} else if (command == this.feedbackCommand) {
			// show the feedback box
			ScreenManager.showScreen(this.feedbackBox);
		} else if (command == this.sendCommand && screen == this.feedbackBox) {
			// Empty text is not sent, but the box is still closed. The send casts the context
			// to MessageHandler, so feedback needs a protocol created with kind 3.
			if (this.feedbackBox.getString().length() > 0) {
				// send the message through the connection
				this.connection
						.send(((MessageHandler) this.protocol.getContext())
								.buildFeedback(this.feedbackBox.getString()));
				// set the text box's content to empty
				this.feedbackBox.setString("");
			}
			// go back to the previous screen
			ScreenManager.goBack(this.feedbackBox);
		} else if (command == this.newCommand) {
			// show the confirm alert
			ScreenManager.showScreen(this.newGameAlert);
		}
	}

	/**
	 * Handles dialog results
	 * 
	 * @param result
	 *            The result
	 * @param source
	 *            The source of the result
	 * @return <code>true</code> if the dialog result has been handled,
	 *         <code>false</code> otherwise
	 */
	public boolean onDialogResult(final boolean result,
			final ConfirmForm source) {
		// if the superclass handled this result
		if (super.onDialogResult(result, source)) {
			// stop further handling
			return true;
		}

		// handle the result
		if (result) {
			// if the source is the the new game alert
			if (source == this.newGameAlert) {
				// start a new game
				this.restartGame();
				// stop further handling
				return true;
			}
		} else if (source == this.newGameAlert) {
			// Declining the new game dialog counts as handled, without restarting anything.
			return true;
		}
		// false leaves a dialog this class does not own to the caller.
		return false;
	}

	/**
	 * Starts a new game
	 */
	public abstract void restartGame();

	/**
	 * Reacts to connection failures at a later phase
	 * 
	 * @param ioe
	 *            The reason of the failure
	 */
	public final void onError(final Exception ioe) {
		// The text set here replaces any failure text that close left on the alert.
		ioe.printStackTrace();
		// set the text to the error message
		this.connectionErrorAlert.setText("Connection has been lost!");
		// show the alert
		ScreenManager.showScreen(this.connectionErrorAlert);
		Log.write("Connection lost");
	}

	/**
	 * Reacts to failed connection initialization
	 */
	public final void showConnectionError() {
		// Type 2 shows the bluetooth text and type 3 the socket text. For any other type the alert
		// keeps whatever text it held before.
		Log.write("Connection init failed");
		// get the connection, if possible
		if (this.connection == null) {
			// Before the game has a connection of its own, it adopts the one the connection menu
			// opened, so connectionMenu must be set by then.
			this.connection = this.connectionMenu.connection;
		}
		// handle the failure based on the type of the connection
		if (this.connection.getType() == 2) {
			// set the alert's text to the bluetooth error message
			this.connectionErrorAlert.setText(this.btErrorMessage);
		} else if (this.connection.getType() == 3) {
			// set the alert's text to the socket error message
			this.connectionErrorAlert.setText(this.socketErrorMessage);
		}
		// show the failure alert
		ScreenManager.showScreen(this.connectionErrorAlert);
	}

	/**
	 * Tells whether no connection is held
	 * 
	 * @return <code>true</code> if there is no connection
	 */
	public final boolean isClosed() {
		return this.connection == null;
	}

	/**
	 * Event function for the connection menu to call when it is left with Back
	 */
	public abstract void onConnectionMenuBack();
}
