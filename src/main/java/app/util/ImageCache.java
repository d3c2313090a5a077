/*
 * Builds file locations for cached images and videos and writes bitmaps to them as PNG. External
 * paths sit in the app's Pictures or Movies directory and gain a ".png" or ".mp4" suffix, while
 * internal paths come from the context's file store with the name used as given. getImageUrl picks
 * a screen-density variant of a model's image URL by calling its getter through reflection. Saving
 * resolves its path with the same helpers used for reading, so a name saved and read with the same
 * internal flag maps to the same file.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.PublishPost;
import media.talkative.mobify.models.Rumor;
import media.talkative.mobify.models.Task;

public class ImageCache {

    private List<Object> mPendingItems;
    private List<Object> mFailedItems;

    private static volatile ImageCache instance = new ImageCache();

    private ImageCache() {
        mPendingItems = new ArrayList();
        mFailedItems = new ArrayList();
    }

    /**
     * A null name gives an empty path string rather than an exception.
     */
    public static String getInternalFilePath(Context context, String imageName) {
        final String internalPath = (imageName != null) ? context.getFileStreamPath(imageName).getAbsolutePath() : "";
        return internalPath;
    }

    /**
     * Uses the same internal/external choice as saveImageTo, so a file is found only when read
     * with the flag it was written with.
     */
    public static File getImageFile(Context context, String imageName, boolean isInternalFile) {
        return (isInternalFile) ? new File(getInternalFilePath(context, imageName)) : new File(getExternalImagePath(imageName));
    }

    public static String getExternalImagePath(String imageName) {
        File mediaStorageDir = MobifyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The ".png" suffix is added only here, so the same name maps to differently named
        // internal and external files.
        return new File(mediaStorageDir.getAbsolutePath(), imageName + ".png").getAbsolutePath();
    }

    public static <T> String getImageUrl(Context context, Object post, Class<T> clazz) {
        float screenDensity = context.getResources().getDisplayMetrics().density;
        String optimizedUrl = "";

        String density = "";
        // Buckets: 4 and above is XXXHDPI, 3 up to 4 XXHDPI, 2 up to 3 XHDPI, 1.5 up to 2 HDPI, 1
        // up to 1.5 MDPI; 2.625 falls into XHDPI, and below 1 the suffix stays empty so the plain
        // getter is called.
        if (screenDensity >=4) {
            density = "XXXHDPI";
        } else if (screenDensity >= 3 && screenDensity < 4) {
            density = "XXHDPI";
        } else if (screenDensity >= 2) {
            density = "XHDPI";
        } else if (screenDensity >= 1.5 && screenDensity < 2) {
            density = "HDPI";
        } else if (screenDensity >= 1 && screenDensity < 1.5) {
            density = "MDPI";
        }

        String clazzName = clazz.getSimpleName();
        // Matching is by simple class name, so any other class returns the empty string; the
        // density-suffixed getter is tried first and the plain one only when it returns null.
        if (clazzName.equals("Task")) {
            try {
                optimizedUrl = (String)Task.class.getMethod("getCoverUrl" + density).invoke(post);
                if (optimizedUrl == null) {
                    optimizedUrl = (String)Task.class.getMethod("getCoverUrl").invoke(post);
                }
            } catch (NoSuchMethodException e) {
                // Reflection errors are only logged, leaving whatever value was last assigned.
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else if (clazzName.equals("Rumor")) {
            try {
                optimizedUrl = (String)Rumor.class.getMethod("getCoverUrl" + density).invoke(post);
                if (optimizedUrl == null) {
                    optimizedUrl = (String)Rumor.class.getMethod("getCoverUrl").invoke(post);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else if (clazzName.equals("PublishPost")) {
            try {
                optimizedUrl = (String)PublishPost.class.getMethod("getImageUrl" + density).invoke(post);
                if (optimizedUrl == null) {
                    optimizedUrl = (String)PublishPost.class.getMethod("getImageUrl").invoke(post);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Can be null when both the suffixed and plain getters return null.
        return optimizedUrl;
    }

    public static String getVideoPath(String videoName) {
        // Mirrors getExternalImagePath, using the Movies directory and an ".mp4" suffix.
        File mediaStorageDir = MobifyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        return new File(mediaStorageDir.getAbsolutePath(), videoName + ".mp4").getAbsolutePath();
    }

    public static void saveImage(Context context, Bitmap bitmap, String imageName) {
        // Always writes to external storage.
        saveImageTo(context, bitmap, imageName, false);
    }

    public static void saveImageTo(Context context, Bitmap bitmap, String imageName, boolean internal) {
        Log.d("Image Cache", "salvando a imagem: " + imageName);
        File imgFile = (internal) ? new File(getInternalFilePath(context, imageName)) : new File(getExternalImagePath(imageName));

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imgFile);
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Image Cache", "erro ao salvar a imagem:" + imageName);
        } finally {
            try {
                // The stream is closed only if it was opened; an error while closing is logged as
                // well.
                if (out != null) {
                    Log.d("Image Cache", "salvou a imagem:" + imageName);
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Image Cache", "erro ao fechar a imagem:" + imageName);
            }
        }
    }
}
