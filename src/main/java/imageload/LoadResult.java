/*
 * Holds the outcome of an image load: a Bitmap, or an error and message, together with the source
 * Uri and ImageCallback. The setters for exception, error, message and uri return this so they can
 * be chained.
 */
package imageload;

import android.graphics.Bitmap;
import android.net.Uri;

import source.ImageCallback;

public class LoadResult {

    private Bitmap bitmap;
    private Uri uri;
    private ImageCallback callback;
    private Throwable error;
    private String message;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Throwable getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Writes the same error field as setError, so whichever runs last wins.
     */
    public LoadResult setException(Exception e) {
        this.error = e;
        return this;
    }

    public LoadResult setError(Throwable e) {
        this.error = e;
        return this;
    }

    public LoadResult setMessage(String message) {
        this.message = message;
        return this;
    }

    public void setCallback(ImageCallback callback) {
        this.callback = callback;
    }

    public LoadResult setUri(Uri uri) {
        this.uri = uri;
        return this;
    }
}
