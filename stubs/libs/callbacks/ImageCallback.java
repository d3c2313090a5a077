/* Stand-in for the image-picker library (see pickerdialog.ImagePickerLauncher): receives the picked image. */
package callbacks;

import imageload.LoadResult;

public interface ImageCallback {
    void onResult(LoadResult result);
}
