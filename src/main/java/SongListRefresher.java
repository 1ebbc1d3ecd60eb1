final class SongListRefresher implements Runnable 
{
    private final MediaBrowser screen;

    SongListRefresher(MediaBrowser screen) 
    {
            this.screen = screen;
    }

    public final void run()
    {
        this.screen.directoryLister.listDirectory(MediaBrowser.getPath(this.screen));
    }
    
}
