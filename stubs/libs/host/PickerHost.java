/* Stand-in for the image-picker library (see pickerdialog.ImagePickerLauncher): the screen that asked for a pick. */
package host;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public interface PickerHost {
    Context getContext();

    /** Whether the result came from the camera, which writes to getCameraUri and returns no data. */
    boolean isCameraIntent(Intent data);

    Uri getCameraUri();
}
