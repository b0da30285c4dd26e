/*
 * Chat form whose last item is always the input field; said lines go above it, and reset removes
 * everything but it.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The lines said so far, above the field for the next one.
 */
public final class ChatForm extends Form
{
    private TextField input = new TextField("", "", 100, TextField.ANY);

    public ChatForm(String title)
    {
        super(title);
        append(input);
    }

    public final void addLine(String who, String text)
    {
        // Inserting at size() - 1 puts the line just above the field: with the field alone, size()
        // is 1 and the line goes to index 0.
        insert(size() - 1, new StringItem(who + ": ", text));
    }

    public final String getText()
    {
        return input.getString();
    }

    public final void setText(String text)
    {
        input.setString(text);
    }

    public final void reset()
    {
        while (size() > 1)
        {
            delete(0);
        }
    }

    public final void show(String prompt)
    {
        input.setLabel(prompt);
    }
}
