/*
 * Drives the media browser through the Phone harness and checks its listings only by the strings
 * it draws. One test walks from the root list into a folder on the c/ root and checks entry order
 * and filtering. The other checks that 9 and 1 jump to the ends of a long folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class BrowseTest
{
    @Test
    public void listsRootsThenFoldersAndMediaFilesInOrderAndGoesBackUp() throws Exception
    {
        Phone.start();
        Phone.open("/", "");
        for (int i = 0; i < 5; i++)
        {
            // Paths are relative to the e/ card, so "../c/" writes into the sibling c/ root.
            Phone.file("../c/browse/" + new String[] { "b.WAV", "notes.txt", "a.mp3", "Zeta/x.txt", "alpha/y.txt" }[i], new byte[0]);
        }
        Vector roots = Phone.waitFor("c/", "e/");
        assertTrue(roots.indexOf("/") < roots.indexOf("c/"));
        Phone.press('8');
        Phone.press('2');
        Phone.press('5');
        Phone.waitFor("browse/");
        Phone.press('9');
        Phone.press(Phone.SELECT);
        Vector list = Phone.waitFor("a.mp3");
        // Entries are checked relative to "..", so any header strings drawn above the list don't
        // shift the indices.
        int first = list.indexOf("..");
        assertEquals("..", list.elementAt(first));
        assertEquals("alpha/", list.elementAt(first + 1));
        assertEquals("Zeta/", list.elementAt(first + 2));
        assertEquals("a.mp3", list.elementAt(first + 3));
        assertEquals("b.WAV", list.elementAt(first + 4));
        assertTrue(!list.contains("notes.txt"));
        Phone.press(-11);
        Phone.waitFor("browse/");
        Phone.press('5');
        Phone.waitFor("a.mp3");
    }

    @Test
    public void scrollsToTheLastEntryAndBackToTheFirst() throws Exception
    {
        Phone.start();
        for (int i = 10; i < 40; i++)
        {
            // Two-digit numbers keep name order the same as numeric order, so f39.wav is last.
            Phone.file("long/f" + i + ".wav", new byte[0]);
        }
        Phone.open("/e/long/", "");
        Phone.waitFor("f10.wav");
        Phone.press('9');
        Phone.waitFor("f39.wav");
        Phone.waitWithout("..");
        Phone.press('1');
        Phone.waitFor("..", "f10.wav");
        Phone.waitWithout("f39.wav");
    }
}
