/*
 * A yes/no dialog that shows a message and reports the choice to a BaseScreen listener through
 * onDialogResult, passing itself as the second argument.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class ConfirmForm
    extends Form
    implements CommandListener {
    public Command yesCommand = new Command("Yes", Command.SCREEN, 1);
    public Command noCommand = new Command("No", Command.CANCEL, 1);
    public BaseScreen listener;
    public StringItem messageItem = new StringItem("", "");

    public ConfirmForm(String title, String message, BaseScreen listener) {
        super(title);
        this.listener = listener;
        this.append(this.messageItem);
        this.messageItem.setText(message);

        this.addCommand(this.yesCommand);
        this.addCommand(this.noCommand);
        this.setCommandListener(this);
    }

    public final void setMessage(String text) {
        this.messageItem.setText(text);
    }

    /**
     * Only yesCommand yields true; noCommand and any other command added to the form yield false.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == this.yesCommand) {
            this.listener.onDialogResult(true, this);
        } else {
            this.listener.onDialogResult(false, this);
        }
    }
}
