/*
 * Receives a listing enumeration, which may be null; root marks a list of file system roots.
 */
import java.util.Enumeration;

public interface FileListCallback
{
    public void onFilesListed(Enumeration files, boolean root);
}
