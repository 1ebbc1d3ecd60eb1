/*
 * MIDlet entry point that opens the record store, shows a new MediaBrowser each time it starts,
 * and closes the store on pause or destroy, shutting the browser down on pause.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class VideoPlayer extends MIDlet 
{
    private MediaBrowser mainScreen;
    private Display display;

    public VideoPlayer() 
    {
    }

    public void constructorMainApp()
    {
        
    }

    public void startApp() 
    {
        RecordStorage.open();
        mainScreen = new MediaBrowser(this);
        if (display == null) 
        {
            display = Display.getDisplay(this);  
        }
        // startApp also runs when the app resumes after pauseApp, so the store is reopened and a
        // fresh MediaBrowser replaces the earlier one.
        display.setCurrent(mainScreen);
    }

    public void pauseApp() 
    {
        mainScreen.shutdown();
        RecordStorage.close();
    }

    public void destroyApp(boolean unconditional) 
    {
        RecordStorage.close();
        notifyDestroyed();
    }

    public void resumeMainApp()
    {
        try
        {
            Thread.sleep(6000);
        }
        catch(Exception e)
        {
            
        }
    }
    
}
