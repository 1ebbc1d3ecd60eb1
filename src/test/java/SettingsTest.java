/*
 * Checks that settings survive a pause and restart, and that they are in the record store once the
 * right softkey ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class SettingsTest
{
    @Test
    public void pauseAndRightSoftkeySaveTheFolderFileVolumeAndAutoplay() throws Exception
    {
        Phone.start();
        Phone.file("settings/a.wav", Phone.wav(4));
        Phone.file("settings/b.wav", Phone.wav(4));
        Phone.open("/e/settings/", "");
        Phone.waitFor("b.wav");
        Phone.press('9');
        Phone.press('5');
        Phone.waitFor("b.wav", "00:04");
        Phone.press('2');
        Phone.waitFor("Volume: 60 %");
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        // Calling pauseApp and startApp directly, not through Phone.open, leaves the record store
        // untouched by the test, so what comes back is what the MIDlet kept itself.
        midlet.pauseApp();
        midlet.startApp();
        Phone.waitFor("/e/settings/", "Volume: 60 %");
        Phone.waitFor("b.wav", "00:04");
        Phone.press('2');
        Phone.waitFor("Volume: 70 %");
        // Only pressed; the loop then waits until getDisplayAccess returns null before the store
        // is read.
        Phone.display().keyPressed(Phone.RIGHT_SOFT);
        while (midlet.getDisplayAccess() != null)
        {
            Thread.sleep(20);
        }
        RecordStorage.open();
        assertEquals("/e/settings/", RecordStorage.ReadRMS(RecordStorage.PATH_SLOT));
        assertEquals("b.wav", RecordStorage.ReadRMS(RecordStorage.FILE_SLOT));
        assertEquals("70", RecordStorage.ReadRMS(RecordStorage.VOLUME_SLOT));
        // Phone.open wrote "N", so "S" here comes from the MIDlet's own save.
        assertEquals("S", RecordStorage.ReadRMS(RecordStorage.AUTOPLAY_SLOT));
    }
}
