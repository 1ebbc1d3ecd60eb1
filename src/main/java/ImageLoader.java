/*
 * Loads an image file on its own thread and scales it to fit inside a target box while keeping its
 * aspect ratio. It stores the result in the image field and then calls onLoaded; any failure goes
 * to onError instead. Callers read image after the callback, and clearImage drops the reference.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader extends Thread 
{
    Image image = null;
    private String path = null;
    private LoadCallback callback = null;
    private int targetWidth;
    private int targetHeight;
    
    public ImageLoader(LoadCallback callback, String path, int w, int h) 
    {
        this.callback = callback; 
        this.path = path;
        targetWidth = w;
        targetHeight = h;
    }

    public final void run()
    {
        try 
        {
            FileConnection file = null;
            InputStream input;
            file = (FileConnection) Connector.open(this.path);
            input = file.openInputStream();
            // The whole file goes into one buffer sized from fileSize and is decoded from memory.
            byte[] rawImage = new byte[(int)file.fileSize()];
            input.read(rawImage);
            input.close();
            file.close();
            Image fullImage = Image.createImage(rawImage, 0, rawImage.length);
            double factor;
            int originalWidth = fullImage.getWidth();
            int originalHeight = fullImage.getHeight();
            // The larger ratio is used so that both sides fit, e.g. 640x480 into 176x208 gives
            // factorX 3.64 and factorY 2.31, so factor is 3.64 and the result is roughly 176x132.
            // A target of 0 makes the factor infinite and the size 0, so createImage throws and
            // onError is called.
            double factorX = originalWidth / (double) this.targetWidth;
            double factorY = originalHeight / (double) this.targetHeight;
            if(factorX > factorY)
            {
                factor = factorX;
            }
            else
            {
                factor = factorY;
            }
            int width = (int)(originalWidth / factor);
            int height = (int)(originalHeight / factor);
            Image scaled = Image.createImage(width, height);
            Graphics g = scaled.getGraphics();
            int i,j;
            // Nearest-neighbour scaling: draw the source shifted so one pixel lands in a 1x1 clip
            for(j = 0; j < height; j++)
            {
                for(i = 0; i < width; i++)
                {
                    g.setClip(i, j, 1, 1);
                    // Shifting the draw origin by i - i*originalWidth/width puts source column
                    // i*originalWidth/width at x = i, and the 1x1 clip keeps only that pixel; e.g.
                    // with 640 scaled to 176, column 10 takes source column 36 through integer
                    // division.
                    g.drawImage(fullImage, i-i*originalWidth/width, j-j*originalHeight/height, Graphics.LEFT|Graphics.TOP);
                }
            }
            // Image.createImage(Image) makes an immutable copy of the mutable drawing buffer.
            image = Image.createImage(scaled);
            this.callback.onLoaded();
        }
        catch(Exception e1) 
        {
            System.out.println(e1.toString());
            this.callback.onError(e1.toString());
        }
    }
    
    public final void clearImage()
    {
        try
        {
            image = null;
        }
        catch(Exception ex)
        {
            System.out.println(ex.toString());
        }
    }
}
