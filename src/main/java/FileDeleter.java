/*
 * Deletes a file or a whole directory tree on its own thread, then reports through
 * CompletionCallback. deleteRecursive works depth-first: each directory's children, hidden ones
 * included, are deleted before the directory itself, because a FileConnection delete on a
 * non-empty directory fails. Every error is swallowed, so complete() is called whether or not
 * everything was removed.
 */
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileDeleter extends Thread 
{
	private String path = null;
	private CompletionCallback callback = null;
	
	
	public FileDeleter(CompletionCallback callback, String path) 
	{
		this.callback = callback; 
		this.path = path;
	}

	public final void run()
	{
            this.deleteRecursive(this.path);
            this.callback.complete();
	}
        
        private void deleteRecursive(String filePath) 
        {
            Enumeration files = null;
            FileConnection fileConn = null;
            try 
            {
                fileConn = (FileConnection) Connector.open(filePath, Connector.READ_WRITE);
                if (fileConn.exists()) 
                {
                    if (fileConn.isDirectory()) 
                    {
                        // Empty the directory first, including hidden entries
                        try 
                        {
                            files = fileConn.list("*", true);
                            if (files != null) 
                            {
                                while (files.hasMoreElements()) 
                                {
                                    String fileOrFolderName = (String) files.nextElement();
                                    this.deleteRecursive(filePath + fileOrFolderName);
                                }
                            }
                        }
                        catch (Exception e) 
                        {
                        }
                    }
                    fileConn.delete();
                }
            }
            catch (Exception e2) 
            {
            } 
            finally 
            {
                try 
                {
                    // If the open failed, fileConn is null and close throws, which the empty catch
                    // absorbs.
                    fileConn.close();
                }
                catch (Exception ex) 
                {
                }
            }
        }
}
