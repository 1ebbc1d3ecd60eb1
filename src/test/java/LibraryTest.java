/*
 * Checks the library actions reachable from the browser list: deleting with 0 and a confirmation
 * prompt, the info page on #, and the background picture on 3. Each test sets the folder and
 * picture through Phone.open and then polls the drawn strings. Deletes are also checked against
 * the card's files, and the picture against the image that was drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LibraryTest
{
    @Test
    public void deletesAFileAndAFolderWithAllItHoldsAndCancels() throws Exception
    {
        File card = Phone.start();
        Phone.file("delete/a.wav", new byte[0]);
        Phone.file("delete/keep.wav", new byte[0]);
        // box/ holds a nested folder and a dot file, so deleting it must remove a whole non-empty
        // tree.
        Phone.file("delete/box/inner/x.wav", new byte[0]);
        Phone.file("delete/box/.hidden", new byte[0]);
        Phone.open("/e/delete/", "");
        Phone.waitFor("keep.wav");
        Phone.press('9');
        Phone.press('0');
        Phone.waitFor("Delete the file:", "keep.wav");
        // The left softkey cancels the prompt, and keep.wav must stay in the list.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitWithout("Delete the file:");
        Phone.press('2');
        Phone.press('0');
        Phone.waitFor("Delete the file:", "a.wav");
        Phone.press('5');
        Phone.waitWithout("a.wav");
        assertFalse(new File(card, "delete/a.wav").exists());
        Phone.press('2');
        Phone.press('0');
        Phone.waitFor("Delete the file:", "box/");
        Phone.press('5');
        Phone.waitWithout("box/");
        assertFalse(new File(card, "delete/box").exists());
        assertTrue(Phone.waitFor("..").contains("keep.wav"));
        assertTrue(new File(card, "delete/keep.wav").exists());
    }

    @Test
    public void poundShowsAndHidesTheInfoPage() throws Exception
    {
        Phone.open("/e/", "");
        Phone.press('#');
        Phone.waitFor("Supported files:");
        Phone.press('#');
        Phone.waitWithout("Supported files:");
        Phone.press('#');
        Phone.waitFor("Supported files:");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitWithout("Supported files:");
    }

    @Test
    public void threeShowsTheBackgroundPictureScaledToFitOrItsError() throws Exception
    {
        Phone.start();
        Phone.file("picture/bad.png", "no picture".getBytes());
        Phone.open("/e/picture/", "file:///e/picture/bad.png");
        Phone.waitFor("..");
        Phone.press('3');
        Phone.waitFor("An error has occurred: ");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("..");

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 20 image: once scaled to the screen width, its height must be half that width,
        // within one pixel for rounding.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        Phone.file("picture/wide.png", png.toByteArray());
        Phone.open("/e/picture/", "file:///e/picture/wide.png");
        Phone.waitFor("..");
        Phone.press('3');
        Phone.waitFor("Stop");
        assertFalse(Phone.screen().contains("An error has occurred: "));
        // images holds what the screen() call just above drew, and the picture is the first image
        // drawn.
        Image picture = (Image) Phone.images.elementAt(0);
        assertEquals(Phone.display().getCurrent().getWidth(), picture.getWidth());
        assertEquals(picture.getWidth() / 2, picture.getHeight(), 1);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("..");
    }
}
