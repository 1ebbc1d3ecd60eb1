/*
 * Plays silent WAV files through the player screen and checks what it draws: elapsed and total
 * time, volume, the file name and equalizer levels. The play helper fills a folder, opens it and
 * starts the first file. Later steps press keys and poll for time strings, so the timing checks
 * rely on the player's clock advancing in real time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

public class PlayerTest
{
    /**
     * Opens a folder of WAV files of the given lengths, named a.wav, b.wav, ..., plays the first
     * with 5 and waits for its player to start.
     */
    private static void play(String folder, double[] seconds) throws Exception
    {
        Phone.start();
        for (int i = 0; i < seconds.length; i++)
        {
            Phone.file(folder + "/" + (char) ('a' + i) + ".wav", Phone.wav(seconds[i]));
        }
        Phone.open("/e/" + folder + "/", "");
        Phone.waitFor("a.wav");
        // In the list, 8 moves from ".." onto a.wav and 5 starts it.
        Phone.press('8');
        Phone.press('5');
        Phone.waitFor("a.wav", time(seconds[0]));
    }

    /** The total time that the player screen shows for a file of these seconds. */
    private static String time(double seconds)
    {
        // Whole seconds are truncated, e.g. 1.5 gives "00:01" and 25 gives "00:25"; the format
        // holds only below a minute.
        return String.format("00:%02d", (int) seconds);
    }

    @Test
    public void playsWithAutoplayUntilTheLeftSoftkeyStops() throws Exception
    {
        play("play", new double[] { 1.5, 2 });
        Vector screen = Phone.screen();
        assertEquals("/e/play/", screen.elementAt(0));
        // On the player screen index 0 is the folder, 1 the file name, 2 the elapsed time and 4
        // the volume.
        assertEquals("00:00", screen.elementAt(2));
        assertEquals("Volume: 50 %", screen.elementAt(4));
        // After a.wav's 1.5 seconds end, b.wav must start without any key press.
        Phone.waitFor("b.wav", "00:02");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("..");
        // This waits longer than b.wav lasts, so the player screen must not come back after the
        // stop.
        Thread.sleep(2500);
        assertFalse(Phone.screen().contains("Volume: 50 %"));
    }

    @Test
    public void pausesAndResumes() throws Exception
    {
        play("pause", new double[] { 4 });
        Phone.waitFor("00:01");
        Phone.press('5');
        Thread.sleep(1500);
        assertEquals("00:01", Phone.screen().elementAt(2));
        Phone.press('5');
        Phone.waitFor("00:02");
    }

    @Test
    public void volumeStepsByTenWithinZeroAndHundred() throws Exception
    {
        play("volume", new double[] { 6 });
        Phone.press('2');
        Phone.press(Phone.UP);
        Phone.waitFor("Volume: 70 %");
        // From 70, five steps would reach 120, but the level is capped at 100.
        for (int i = 0; i < 5; i++)
        {
            Phone.press('2');
        }
        Phone.waitFor("Volume: 100 %");
        // Nine steps down from 100 give 10, and two more would give -10 but stop at 0.
        for (int i = 0; i < 9; i++)
        {
            Phone.press('8');
        }
        Phone.waitFor("Volume: 10 %");
        assertEquals(10, level());
        Phone.press('8');
        Phone.press('8');
        Phone.waitFor("Volume: 0 %");
        assertEquals(0, level());
    }

    /** The level that the playing player's VolumeControl was given. */
    private static int level() throws Exception
    {
        Field field = MediaBrowser.class.getDeclaredField("musicPlayer");
        field.setAccessible(true);
        // Assumes the current displayable is the MediaBrowser holding the playing thread.
        MediaPlayerThread thread = (MediaPlayerThread) field.get(Phone.display().getCurrent());
        return ((VolumeControl) thread.player.getControl("VolumeControl")).getLevel();
    }

    @Test
    public void holdingSixSeeksTenSecondsOnAndReleasingResumes() throws Exception
    {
        play("seek", new double[] { 25, 1 });
        Phone.display().keyPressed('6');
        // keyRepeated marks the key as held, unlike Phone.press.
        Phone.display().keyRepeated('6');
        Phone.waitFor("00:10");
        Phone.display().keyReleased('6');
        Vector screen = Phone.waitFor("00:11");
        assertEquals("a.wav", screen.elementAt(1));
        // Holding 4 seeks back ten seconds, from about 00:11 to 00:01.
        Phone.display().keyPressed('4');
        Phone.display().keyRepeated('4');
        Phone.display().keyReleased('4');
        Phone.waitFor("00:01");
    }

    @Test
    public void releasingSixAndFourPlaysTheNextAndThePreviousFile() throws Exception
    {
        play("next", new double[] { 5.5, 5.5, 5.5 });
        // A short press, with no repeat, moves to the next file instead of seeking; the equal
        // lengths leave the file name as the only change.
        Phone.press('6');
        Phone.waitFor("b.wav", "00:05");
        Phone.press(Phone.RIGHT);
        Phone.waitFor("c.wav", "00:05");
        Phone.press('4');
        Phone.waitFor("b.wav", "00:05");
    }

    @Test
    public void equalizerChangesBassAndTrebleAndGoesBack() throws Exception
    {
        play("equalizer", new double[] { 6 });
        Phone.press('7');
        Vector screen = Phone.waitFor("Bass: 50 %");
        assertTrue(screen.contains("Treble: 50 %"));
        // The GlobalManager stub starts both levels at 50, and the absence of this message shows
        // the EqualizerControl was found.
        assertFalse(screen.contains("Ecualizador no soportado."));
        Phone.press('2');
        Phone.press('6');
        Phone.waitFor("Bass: 60 %");
        Phone.waitFor("Treble: 60 %");
        Phone.press('7');
        Phone.waitFor("Volume: 50 %");
    }

    @Test
    public void aFileThatCannotBePlayedShowsTheErrorUntilTheLeftSoftkey() throws Exception
    {
        Phone.start();
        Phone.file("error/bad.wav", "not a sound".getBytes());
        Phone.open("/e/error/", "");
        Phone.waitFor("bad.wav");
        Phone.press('8');
        Phone.press('5');
        Phone.waitFor("An error has occurred: ");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("bad.wav");
    }
}
