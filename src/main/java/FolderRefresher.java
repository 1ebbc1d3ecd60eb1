/**
 * Runnable that asks the screen's directory lister to list the folder MediaBrowser.getPath returns
 * for that screen.
 */
final class FolderRefresher implements Runnable 
{
    private final MediaBrowser screen;

    FolderRefresher(MediaBrowser screen) 
    {
            this.screen = screen;
    }

    public final void run()
    {
        this.screen.directoryLister.listDirectory(MediaBrowser.getPath(this.screen));
    }
    
}
