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
        for (int i = 0; i < 5; i++)
        {
            Phone.file("browse/" + new String[] { "b.WAV", "notes.txt", "a.mp3", "Zeta/x.txt", "alpha/y.txt" }[i], new byte[0]);
        }
        Vector roots = Phone.waitFor("e/");
        assertTrue(roots.indexOf("/") < roots.indexOf("c/"));
        Phone.press('8');
        Phone.press('5');
        Phone.waitFor("browse/");
        Phone.press('9');
        Phone.press(Phone.SELECT);
        Vector list = Phone.waitFor("a.mp3");
        int first = list.indexOf("..");
        assertEquals("..", list.elementAt(first));
        assertEquals("alpha/", list.elementAt(first + 1));
        assertEquals("Zeta/", list.elementAt(first + 2));
        assertEquals("a.mp3", list.elementAt(first + 3));
        assertEquals("b.WAV", list.elementAt(first + 4));
        assertTrue(!list.contains("notes.txt"));
        Phone.press('5');
        Phone.waitFor("browse/");
        Phone.press('5');
        Phone.waitFor("a.mp3");
    }
}
