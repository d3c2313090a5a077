/* Stand-in for the image-picker library (see pickerdialog.ImagePickerLauncher): where a picked image came from. */
package source;

public enum ImageCallback {
    CAMERA,
    GALLERY
}
