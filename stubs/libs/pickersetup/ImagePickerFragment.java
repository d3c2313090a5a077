/*
 * Stand-in for the image-picker library (no registry serves it; see pickerdialog.ImagePickerLauncher): the
 * setup of one pick, the largest side in pixels of the image handed back.
 */
package pickersetup;

public class ImagePickerFragment {

    private final int maxSize = 1280;

    public int getMaxSize() {
        return maxSize;
    }
}
