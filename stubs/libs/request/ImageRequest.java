/*
 * Stand-in for the image-picker library (see pickerdialog.ImagePickerLauncher): reads the picked image from its
 * Uri, scaled down to the setup's size, and keeps a copy in the cache folder, whose path is the message.
 */
package request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import pickersetup.ImagePickerFragment;
import source.ImageCallback;

public class ImageRequest {

    private final Context context;
    private ImagePickerFragment setup = new ImagePickerFragment();
    private ImageCallback source;
    private Uri uri;
    private Bitmap bitmap;
    private String path;

    private ImageRequest(Context context) {
        this.context = context;
    }

    public static ImageRequest from(Context context) {
        return new ImageRequest(context);
    }

    public ImageRequest withFragment(ImagePickerFragment setup) {
        if (setup != null) this.setup = setup;
        return this;
    }

    public ImageRequest withSource(ImageCallback source) {
        this.source = source;
        return this;
    }

    public ImageRequest withUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    /** The path of the image file the pick handed back. */
    public String getMessage() {
        load();
        return path;
    }

    public Bitmap getBitmap() {
        load();
        return bitmap;
    }

    private void load() {
        if (bitmap != null) return;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > setup.getMaxSize()) {
                options.inSampleSize *= 2;
            }
            bitmap = decode(options);
            if (bitmap == null) throw new IOException("no image from the " + source + " at " + uri);
            File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            path = file.getPath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        try (InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
