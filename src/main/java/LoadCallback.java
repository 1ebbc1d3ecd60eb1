/**
 * Both methods are called on ImageLoader's thread. onError gets the exception's text.
 */
public interface LoadCallback 
{
    public void onLoaded();
    public void onError(String message);
}
