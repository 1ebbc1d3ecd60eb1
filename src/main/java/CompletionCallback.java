/**
 * Called from the FileDeleter thread once deletion ends, even after errors.
 */
public interface CompletionCallback
{
    public void complete();
}
