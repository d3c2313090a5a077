/* Stand-in for the image-picker library (see pickerdialog.ImagePickerLauncher): its error texts. */
package resources;

import br.com.cni.talkative.R;

public final class ErrorStrings {

    public static final int ACTIVITY_UNAVAILABLE = R.string.image_picker_unavailable;

    private ErrorStrings() {
    }
}
