/*
 * Stand-in for the image-picker library (no registry serves it): a window offers the camera and the gallery,
 * each opened by its standard intent; the picked image is decoded (app.imagepick.ImagePickTask) and handed to
 * the result listener as an imageload.LoadResult with its bitmap and the path of its file. Shown with
 * build(setup), show(fragmentManager) and setOnPickResult(listener), in any order; a cancelled pick reports
 * nothing.
 */
package pickerdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;

import app.imagepick.ImagePickTask;
import br.com.cni.talkative.R;
import callbacks.ImageCallback;
import host.PickerHost;
import pickersetup.ImagePickerFragment;

public class ImagePickerLauncher extends Fragment implements PickerHost {

    private static final int PICK_REQUEST = 7301;

    private ImagePickerFragment setup;
    private ImageCallback listener;
    private File cameraFile;

    public static ImagePickerLauncher build(ImagePickerFragment setup) {
        ImagePickerLauncher launcher = new ImagePickerLauncher();
        launcher.setup = setup;
        return launcher;
    }

    public ImagePickerLauncher setOnPickResult(ImageCallback listener) {
        this.listener = listener;
        return this;
    }

    public ImagePickerLauncher show(FragmentManager manager) {
        manager.beginTransaction().add(this, "image_picker").commitAllowingStateLoss();
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A picker brought back by the system has lost its listener: there is nobody to answer.
        if (savedInstanceState != null) {
            close();
            return;
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.image_picker_title)
                .setPositiveButton(R.string.image_picker_camera, (dialog, which) -> pick(cameraIntent()))
                .setNegativeButton(R.string.image_picker_gallery, (dialog, which) -> pick(galleryIntent()))
                .setOnCancelListener(dialog -> close())
                .show();
    }

    private Intent cameraIntent() {
        Context context = requireContext();
        cameraFile = new File(context.getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(context, context.getPackageName() + ".com.vansuita.pickimage.provider", cameraFile);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    private Intent galleryIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    private void pick(Intent intent) {
        startActivityForResult(intent, PICK_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_REQUEST) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode != Activity.RESULT_OK) {
            close();
        } else {
            new ImagePickTask(this, setup).setListener(result -> {
                if (listener != null) listener.onResult(result);
                close();
            }).execute(data);
        }
    }

    @Override
    public boolean isCameraIntent(Intent data) {
        return data == null || data.getData() == null;
    }

    @Override
    public Uri getCameraUri() {
        return cameraFile == null ? null : Uri.fromFile(cameraFile);
    }

    private void close() {
        if (isAdded()) getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
