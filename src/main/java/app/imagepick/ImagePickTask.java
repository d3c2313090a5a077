/*
 * Turns the Intent returned by a camera or gallery pick into a LoadResult in the background and
 * hands it to a listener afterwards. The host and picker fragment are held only through weak
 * references, so the task does not keep them alive while it runs. doInBackground decides between
 * camera and gallery with the host, builds an ImageRequest with the matching source and URI, and
 * copies its URI, message and bitmap into the result. Errors are stored in the result, not thrown,
 * and onPostExecute delivers it on the main thread if a listener is set.
 */
package app.imagepick;

import android.content.Intent;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import host.PickerHost;
import imageload.LoadResult;
import media.talkative.mobify.base.MobifyApplication;
import pickersetup.ImagePickerFragment;
import request.ImageRequest;
import resources.ErrorStrings;
import source.ImageCallback;

public class ImagePickTask extends AsyncTask<Intent, Void, LoadResult> {

  /**
   * Optional; when unset the result is dropped.
   */
  private ResultListener listener;
  private WeakReference<PickerHost> activityRef;
  private WeakReference<ImagePickerFragment> pickerRef;

  public ImagePickTask(PickerHost activity, ImagePickerFragment picker) {
    this.activityRef = new WeakReference<>(activity);
    this.pickerRef = new WeakReference<>(picker);
  }

  @Override
  protected LoadResult doInBackground(Intent... params) {
    LoadResult result = new LoadResult();
    PickerHost activity = this.activityRef.get();
    // A collected host becomes an Error carrying the ACTIVITY_UNAVAILABLE message, and no request
    // is made.
    if(activity == null) {
      result.setError(new
        Error(MobifyApplication.getInstance().getString(ErrorStrings.ACTIVITY_UNAVAILABLE)));
    } else {
      try {
        // Only the first Intent passed to execute is used.
        Intent intent = params[0];
        boolean fromCamera = activity.isCameraIntent(intent);
        // For a camera pick the URI comes from the host, for a gallery pick from the Intent's
        // data; the fragment may already be null here.
        ImageRequest request = ImageRequest.from(activity.getContext())
          .withFragment(pickerRef.get())
          .withSource(fromCamera ? ImageCallback.CAMERA : ImageCallback.GALLERY)
          .withUri(fromCamera ? activity.getCameraUri() : intent.getData());
          result
            .setUri(request.getUri())
            .setMessage(request.getMessage())
            .setBitmap(request.getBitmap());
          if(fromCamera) {
            result.setCallback(ImageCallback.CAMERA);
          } else {
            result.setCallback(ImageCallback.GALLERY);
          }
      } catch (Exception e) {
        e.printStackTrace();
        // Any exception is kept in the result so the listener, not the task, handles the failure.
        result.setException(e);
      }
    }
    return result;
  }

  @Override
  protected void onPostExecute(LoadResult result) {
    if(this.listener != null) {
      this.listener.onResult(result);
    }
  }

  /**
   * Returns this so the listener can be set in the same chain as execute.
   */
  public ImagePickTask setListener(ResultListener listener) {
    this.listener = listener;
    return this;
  }

  public interface ResultListener {
    void onResult(LoadResult result);
  }

}
