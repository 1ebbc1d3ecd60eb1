import javax.microedition.media.control.MetaDataControl;

/**
 * A listener interface to detect the start and stopping of a player
 */
public interface MediaListener
{
    /**
     * Called when the player has stopped
     */
    public void onStopped();

    /**
     * Called when the player has started
     */
    public void onStarted();

    /**
     * Called when an error occurred
     */
    public void onPlayerError(String message);

    /**
     * Called when a meta data control is available
     */
    public void onMetaData(MetaDataControl control);
}
