/*
 * Stand-in for the phone's media player (JSR-135 Manager), used in place of MicroEmulator's,
 * whose createPlayer(String) has no players for file locators. Its players make no sound:
 * see SilentPlayer.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

public final class Manager
{
    public static Player createPlayer(String locator) throws IOException, MediaException
    {
        InputStream stream = Connector.openInputStream(locator);
        try
        {
            return createPlayer(stream, null);
        }
        finally
        {
            stream.close();
        }
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
    {
        if (stream == null)
        {
            throw new IllegalArgumentException("stream is null");
        }
        return new SilentPlayer(stream);
    }
}
