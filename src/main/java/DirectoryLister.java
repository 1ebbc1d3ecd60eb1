/*
 * Lists the entries of a directory path, or the file system roots when the path is "/", and hands
 * the enumeration to a FileListCallback. Before listing, it saves the path into the record store's
 * path slot. The listener is called from the finally block, so it hears back even when listing
 * fails.
 */
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class DirectoryLister
{
    
    private FileListCallback listener;
    
    public DirectoryLister(FileListCallback listener)
    {
        this.listener = listener;
    }
    
    public final synchronized void listDirectory(String parent)
    {
        // The path is stored before any open attempt, so a path that later fails to open is still
        // saved.
        RecordStorage.WriteRMS(RecordStorage.PATH_SLOT, parent);
        Enumeration files = null;
        FileConnection dirConn = null;
        boolean rootList = false;
        try 
        {
            if (parent.equals("/")) 
            {
                files = FileSystemRegistry.listRoots();
                rootList = true;
            }
            else 
            {
                dirConn = (FileConnection) Connector.open("file://" + parent, Connector.READ);
                if (dirConn != null) 
                {
                    files = dirConn.list();
                }
            }
        }
        catch (SecurityException ex) 
        {
        }
        catch (Exception e1) 
        {
            // Fall back to the file system roots
            files = FileSystemRegistry.listRoots();
            rootList = true;
        } 
        finally 
        {
            try 
            {
                if (dirConn != null) 
                {
                    dirConn.close();
                }
            }
            catch (Exception ex) 
            {
            }

            // After a SecurityException, files is still null, so the listener receives null with
            // rootList false.
            listener.onFilesListed(files, rootList);
        }
     }
}
