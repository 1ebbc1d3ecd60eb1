/*
 * Creates and starts a media player for a locator on its own thread, then forwards the player's
 * events to a MediaListener. run builds the player, registers this object as its listener, and
 * starts it. playerUpdate reports the start along with any metadata and closes the player at end
 * of media, while closePlayer stops it on request. Any failure while creating or starting reaches
 * onPlayerError.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MetaDataControl;

public final class MediaPlayerThread extends Thread implements PlayerListener
{
    private InputStream stream = null;

    private String source = null;

    Player player = null;

    private String locator = null;

    private MediaListener listener = null;

    public MediaPlayerThread(MediaListener listener, String locator) 
    {
        this.listener = listener;
        this.locator = locator;
    }

    public final void run() 
    {
        try
        {
            if (locator == null) 
            {
                player = Manager.createPlayer(null, null);
            } 
            else 
            {
                player = Manager.createPlayer(locator);
            }
            player.addPlayerListener(this);
            player.prefetch();
            player.realize();
            player.start();
        }
        catch (Throwable ex1) 
        {
            // The message is prefixed with "ERR"; a null message gives "ERRnull".
            listener.onPlayerError("ERR" + ex1.getMessage());
        }
    }
    
    public final void closePlayer()
    {
        try
        {
            this.player.close();
            // onStopped fires only if close did not throw; a player that is still null is skipped
            // silently by the catch.
            this.listener.onStopped();
        }
        catch(Exception ex1) 
        {
        }
    }
    
    public final void playerUpdate(Player player1, String event, Object obj) 
    {
        // Events are matched case-insensitively against the strings behind PlayerListener.STARTED
        // and END_OF_MEDIA.
        if (event.equalsIgnoreCase("started")) 
        {
            this.listener.onStarted();
            // getControl returns null when the player offers no metadata, and that null is passed
            // on as is.
            MetaDataControl meta = (MetaDataControl) player1.getControl ("MetaDataControl");
            this.listener.onMetaData(meta);
        }
        if (event.equalsIgnoreCase("endOfMedia"))
        {
            player1.close();
            this.listener.onStopped();
        }
    }
}
