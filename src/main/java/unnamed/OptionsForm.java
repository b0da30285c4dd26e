/*
 * Shows two checkboxes, backlight and vibra, and stores them in a record store as four booleans
 * together with two flags the form never displays, so those two keep their stored values. The
 * constructor loads the saved values before mirroring them into the choice group. Apply copies the
 * checkboxes into the fields, saves and goes back. Back only goes back, and other commands are
 * ignored.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class OptionsForm extends Form implements CommandListener
{
    /**
     * These defaults stay in effect until a saved record replaces them.
     */
    public boolean backlightOn;
    public boolean flagB;
    public boolean vibraOn;
    public boolean flagD;

    public Command applyCommand;
    public Command backCommand;
    public String[] optionLabels;
    public ChoiceGroup optionGroup;
    private RecordStore store;
    private String storeName;

    public OptionsForm(String title)
    {
        super(title);
        backlightOn = false;
        flagB = false;
        vibraOn = true;
        flagD = false;
        store = null;
        applyCommand = new Command("Apply", Command.OK, 1);
        backCommand = new Command("Back", Command.BACK, 1);
        storeName = "EffectsProperties";
        optionLabels = new String[]{"Backlight", "Vibra"};
        // Index 0 is backlight and index 1 is vibra, and both readSelection and showSelection rely
        // on this order.
        optionGroup = new ChoiceGroup("Global properties", Choice.MULTIPLE, optionLabels, null);
        // Loading comes before showSelection so that the checkboxes show the saved values.
        loadSettings();
        showSelection();
        append(optionGroup);
        addCommand(applyCommand);
        addCommand(backCommand);

        setCommandListener(this);
    }

    // <editor-fold defaultstate="collapsed" desc="Private Section">
    private void readSelection()
    {
        // The array length matches the choice group's size of two.
        boolean[] result = new boolean[2];
        optionGroup.getSelectedFlags(result);
        backlightOn = result[0];
        vibraOn = result[1];
    }

    private void saveSettings()
    {
        try
        {

            store = RecordStore.openRecordStore(storeName, true);
            byte[] data = serializeSettings();
            System.out.println("save" + data.length);
            // The first record added to a store gets id 1, which is the id setRecord overwrites
            // here and loadSettings reads back.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (RecordStoreException ex)
        {
            Log.log(ex.toString());
            ex.printStackTrace();
        }
    }

    private void loadSettings()
    {
        try
        {
            // Opening with create=true makes an empty store on first run. The early return then
            // closes it and keeps the defaults: backlight off, vibra on.
            store = RecordStore.openRecordStore(storeName, true);
            int count = store.getNumRecords();

            if (count == 0)
            {
                store.closeRecordStore();
                return;
            }

            byte[] bytes = store.getRecord(1);
            parseSettings(bytes);
            store.closeRecordStore();
        }
        catch (RecordStoreException ex)
        {
            Log.log(ex.toString());
            ex.printStackTrace();
        }
    }

    private void parseSettings(byte[] bytes)
    {
        System.out.println("load" + bytes.length);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream din = new DataInputStream(bais);
        try
        {

            // Fields are read in the order serializeSettings writes them. If the record is
            // shorter, the fields read before the IOException keep their new values and the rest
            // keep their old ones.
            backlightOn = din.readBoolean();
            flagB = din.readBoolean();
            vibraOn = din.readBoolean();
            flagD = din.readBoolean();
        }
        catch (IOException ex)
        {
            Log.log(ex.toString());
            ex.printStackTrace();
        }

    }

    private byte[] serializeSettings()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(baos);
        try
        {
            // writeBoolean writes one byte, 1 or 0, so backlight and vibra on give 1, 0, 1, 0.
            // This four-byte layout must match parseSettings.
            dout.writeBoolean(this.backlightOn);
            dout.writeBoolean(this.flagB);
            dout.writeBoolean(this.vibraOn);
            dout.writeBoolean(this.flagD);
        }
        catch (IOException ex)
        {
            Log.log(ex.toString());
            ex.printStackTrace();
        }
        return baos.toByteArray();
    }

    private void showSelection()
    {
        optionGroup.setSelectedIndex(0, backlightOn);
        optionGroup.setSelectedIndex(1, vibraOn);
    }
    // </editor-fold>

    public final void commandAction(Command c, Displayable s)
    {
        // After saving, Apply falls through to goBack. A command other than Apply or Back returns
        // without leaving the form.
        if (c == applyCommand)
        {
            readSelection();
            saveSettings();
        }
        else
        {
            if (c != backCommand)
            {
                return;
            }
        }
        ScreenManager.goBack(this);
        
    }
  
}
