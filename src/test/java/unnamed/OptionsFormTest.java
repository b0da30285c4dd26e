/*
 * Checks that Apply on an options form saves its two flags as one record in the store named
 * EffectsProperties, and that a form built afterwards reads them back into its choice group.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsFormTest {

    @Test
    public void applyStoresTheFlagsAndTheNextFormShowsThem() throws Exception {
        Phone.start();
        OptionsForm form = new OptionsForm("Effects properties");
        // The form is shown directly because Phone.press only reaches the commands of the current
        // screen.
        ScreenManager.showScreen(form);
        Phone.waitFor("Effects properties");
        form.optionGroup.setSelectedFlags(new boolean[] {true, false});
        Phone.press("Apply");

        RecordStore store = RecordStore.openRecordStore("EffectsProperties", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        boolean[] shown = new boolean[2];
        new OptionsForm("Effects properties").optionGroup.getSelectedFlags(shown);
        assertArrayEquals(new boolean[] {true, false}, shown);
    }
}
