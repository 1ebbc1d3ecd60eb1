final class StatusRefresher implements Runnable 
{
    private final MediaBrowser screen;

    StatusRefresher(MediaBrowser screen) 
    {
            this.screen = screen;
    }

    public final void run()
    {
        this.screen.directoryLister.listDirectory(MediaBrowser.getPath(this.screen));
    }
    
}
