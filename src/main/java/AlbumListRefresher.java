final class AlbumListRefresher implements Runnable 
{
    private final MediaBrowser screen;

    AlbumListRefresher(MediaBrowser screen) 
    {
            this.screen = screen;
    }

    public final void run()
    {
        this.screen.directoryLister.listDirectory(MediaBrowser.getPath(this.screen));
    }
    
}
