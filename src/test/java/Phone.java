/*
 * Test harness that boots the VideoPlayer MIDlet once in MicroEmulator's headless mode, with
 * user.home pointed at a temporary folder, so the emulated memory card lives on disk where tests
 * can write files. Tests call start or open first, then write files, press keys and poll the
 * screen. The screen is read by painting the current displayable into a Graphics that only records
 * strings and images. waitFor and waitWithout repeat this until a text appears or goes, failing
 * after ten seconds. The card, images and the running MIDlet are shared by all tests in the JVM.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs VideoPlayer in MicroEmulator's headless phone, with the memory card in a temporary
 * user.home, presses its keys and reads its screen.
 */
final class Phone
{
    /**
     * Negative key codes are sent as given, while digit and # keys are sent as their char codes
     * instead, e.g. '5' as 53.
     */
    static final int UP = -1, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Null until the first start(); file() resolves its paths against it, so callers start the
     * phone first.
     */
    static File card;

    /** Starts the MIDlet once per test JVM; the memory card root e/ is returned. */
    static synchronized File start() throws Exception
    {
        if (card == null)
        {
            // The temp file is deleted only to reuse its unique name as the home directory.
            File home = File.createTempFile("phone", "");
            home.delete();
            card = new File(home, ".microemulator/filesystem/e");
            card.mkdirs();
            new File(home, ".microemulator/filesystem/c").mkdirs();
            // Set before Headless.main so that the emulator's file system roots c/ and e/ resolve
            // under the temporary home.
            System.setProperty("user.home", home.getPath());
            Headless.main(new String[] { "--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "VideoPlayer" });
            // Returns only after the root list, which shows e/, has been drawn.
            waitFor("e/");
        }
        return card;
    }

    /**
     * Restarts the MIDlet as the phone does (pauseApp, startApp) with settings that open the
     * folder, select nothing, set the volume to 50 % and name the background picture.
     */
    static void open(String folder, String picture) throws Exception
    {
        start();
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        // Captured before the pause so that the loop below waits for the displayable set by
        // startApp.
        Object before = display().getCurrent();
        midlet.pauseApp();
        // These five slots are all overwritten, so their values from an earlier test don't carry
        // over.
        RecordStorage.open();
        RecordStorage.WriteRMS(RecordStorage.PATH_SLOT, folder);
        RecordStorage.WriteRMS(RecordStorage.FILE_SLOT, "");
        RecordStorage.WriteRMS(RecordStorage.VOLUME_SLOT, "50");
        RecordStorage.WriteRMS(RecordStorage.AUTOPLAY_SLOT, "N");
        RecordStorage.WriteRMS(RecordStorage.BACKGROUND_SLOT, picture);
        RecordStorage.close();
        midlet.startApp();
        while (display().getCurrent() == before)
        {
            Thread.sleep(20);
        }
    }

    static void file(String path, byte[] data) throws IOException
    {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    /** A silent mono WAV of the given length. */
    static byte[] wav(double seconds) throws IOException
    {
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        // One signed byte per sample at 8000 Hz, e.g. 1.5 seconds gives 12000 zero bytes, which is
        // silence.
        byte[] samples = new byte[(int) (8000 * seconds)];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length), AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key)
    {
        // A press without keyRepeated, so held-key behaviour has to be driven through
        // DisplayAccess directly.
        display().keyPressed(key);
        display().keyReleased(key);
    }

    static void press(char key)
    {
        press((int) key);
    }

    /** The images that the last screen() drew. */
    static Vector images = new Vector();

    /** The strings that the current screen draws, in order. */
    static Vector screen()
    {
        final Vector drawn = new Vector();
        final Vector drawnImages = new Vector();
        // Only drawString and drawImage record anything, and the other overrides ignore drawing,
        // so strings come back in paint order and tests can index them.
        display().paint(new Graphics()
        {
            public void drawString(String s, int x, int y, int anchor)
            {
                drawn.addElement(s);
            }

            public void drawImage(Image image, int x, int y, int anchor)
            {
                drawnImages.addElement(image);
            }

            public void setColor(int rgb)
            {
            }

            public void setFont(Font font)
            {
            }

            public void drawLine(int x1, int y1, int x2, int y2)
            {
            }

            public void drawRect(int x, int y, int width, int height)
            {
            }

            public void fillRect(int x, int y, int width, int height)
            {
            }
        });
        // Replaced on every call, including each poll inside waitFor.
        images = drawnImages;
        return drawn;
    }

    /** Polls the screen until it no longer shows the text. */
    static Vector waitWithout(String text) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        Vector s = screen();
        while (s.contains(text))
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("\"" + text + "\" stays on the screen: " + s);
            }
            Thread.sleep(20);
            s = screen();
        }
        return s;
    }

    static Vector waitFor(String text) throws InterruptedException
    {
        return waitFor(text, text);
    }

    /** Polls the screen until it shows both texts. */
    static Vector waitFor(String text, String other) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        Vector s = screen();
        // Both texts must be present in the same snapshot of the screen.
        while (!s.contains(text) || !s.contains(other))
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("no \"" + text + "\" and \"" + other + "\" on the screen: " + s);
            }
            Thread.sleep(20);
            s = screen();
        }
        return s;
    }
}
