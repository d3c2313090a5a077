/*
 * Fragment base with the activity base's location, permission and dialog helpers, scoped to the
 * host activity. onActivityCreated builds the location client and the non-cancelable loading
 * dialog, so location reads and spinner calls made before then find null fields and do nothing.
 * Permission requests go through the fragment's own requestPermissions, so their results arrive at
 * this fragment's onRequestPermissionsResult, which either reads the location or shows the denied
 * alert. Dialogs pass through showDialog, which keeps track of them so onDestroy can dismiss them,
 * and showDialogOnQueue shows them one after another.
 */
package media.talkative.mobify.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.cni.talkative.R;

import com.androidadvance.topsnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import location.FusedLocationClient;
import location.LocationClients;

import tasks.SuccessListener;

import ui.LoadingDialog;

import app.util.ThemeDrawables;

public class BaseFragment extends Fragment {


  /**
   * Same value as the activity constant; because the fragment makes its own requests, its results
   * come back to this fragment.
   */
  public static final int GPS_PERMISSIONS_REQUEST_LOCATION = 2294;

  /**
   * Both stay 0 until a last-location read succeeds.
   */
  protected double lat = 0, lng = 0;
  private LoadingDialog mProgressDialog;
  private List<AlertDialog> dialogsQueue = new ArrayList<>();
  private AlertDialog currentDialogQueue;
  private List<AlertDialog> currentDialogs = new ArrayList<>();

  private FusedLocationClient mFusedLocationClient;

  //region LifeCycle
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Created once the host activity exists, because both need a context; until then the null
    // checks in requestLocation and the spinner methods turn those calls into no-ops.
    mFusedLocationClient = LocationClients.fromContext(getContext());
    mProgressDialog = new LoadingDialog(getContext());
    mProgressDialog.setMessage(getResources().getString(R.string.loading_message));
    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    mProgressDialog.setCancelable(false);
  }



  /**
   * Needs both fine and coarse location. With both granted it fills lat/lng from a non-null last
   * location; without them it prompts only when askForPermission is true.
   */
  protected void requestLocation(boolean askForPermission) {
    // Check permission to access location services
    if (ContextCompat.checkSelfPermission(
        getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(
            getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

      if (mFusedLocationClient != null) {
        mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(),
            new SuccessListener<Location>() {
              @Override
              public void onSuccess(Location location) {
                // Got last known location. In some rare situations this can be null.
                if (location != null) {
                  lat = location.getLatitude();
                  lng = location.getLongitude();
                }
              }
            });
      }

    } else if (askForPermission) {
      requestGPSPermission();
    }
  }

  /**
   * Uses the fragment's requestPermissions rather than the activity's, so the result is routed to
   * onRequestPermissionsResult here. A rationale from the platform for either permission shows the
   * confirm dialog first.
   */
  private void requestGPSPermission() {
    final String[] permissions = new String[]{
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
    };

    // Tell the user why the permission should be applied
    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0]) ||
        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[1])) {
      showDialogGpsPermissionsConfirm(permissions);
    } else {
      // Don't need polite, start the dialog
      requestPermissions(permissions,
          GPS_PERMISSIONS_REQUEST_LOCATION);
    }
  }

  @Override
  public void onDestroy() {
    // Iterates a copy so dismissed dialogs can be removed from currentDialogs during the loop.
    for (AlertDialog dialog : new ArrayList<>(currentDialogs)) {
      if (dialog.isShowing()) {
        dialog.dismiss();
        currentDialogs.remove(dialog);
      }
    }

    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }

    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case GPS_PERMISSIONS_REQUEST_LOCATION: {
        // A grant needs at least two results with both granted, coarse and fine location
        // in the order requested. requestLocation(false) cannot start another request, so this
        // does not loop. Any other outcome shows the denied alert.
        if (grantResults.length >= 2
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
          requestLocation(false);
        } else {
          showDialogGpsPermissionsAlert();
        }
      }
      break;
      // Other request codes go to the Fragment default.
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  //endregion


  //region Messages and dialogs

  public void showDialog(AlertDialog dialog) {

    // Prunes dialogs that are no longer showing, iterating over a copy so the removals are
    // possible.
    List<AlertDialog> currentDialogsCopy = new ArrayList<>(currentDialogs);
    for (AlertDialog dialogCopy : currentDialogsCopy) {
      if (!dialogCopy.isShowing()) {
        currentDialogs.remove(dialogCopy);
      }
    }

    // Requires an attached host that is not finishing; otherwise the dialog is neither tracked nor
    // shown. Buttons are styled after show() because they exist only from then.
    if (dialog != null && getActivity() != null && !getActivity().isFinishing()) {
      currentDialogs.add(dialog);
      dialog.show();
      ThemeDrawables.Factory.styleDialogButtons(dialog);
    }
  }

  /**
   * "yes" only cancels; "no" prompts again, and a second denial brings this alert back through
   * onRequestPermissionsResult.
   */
  protected void showDialogGpsPermissionsAlert() {
    AlertDialog dialog = new AlertDialog.Builder(getContext())
        .setTitle(getString(R.string.permissions_denied_title))
        .setMessage(getString(R.string.gps_permissions_denied_message))
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        })
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {

            requestGPSPermission();
          }
        }).setCancelable(false).create();

    showDialog(dialog);
  }

  protected void showDialogGpsPermissionsConfirm(final String[] permissions) {
    AlertDialog dialog = new AlertDialog.Builder(getContext())
        .setTitle(getString(R.string.required_permissions_title))
        .setMessage(getString(R.string.required_gps_permissions_message))
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            requestPermissions(permissions,
                GPS_PERMISSIONS_REQUEST_LOCATION);

          }
        }).setCancelable(false).create();

    showDialog(dialog);
  }

  /**
   * Same chaining as the activity: a dialog waits while the current queued one is showing, and
   * each dismissal shows the next head.
   */
  public void showDialogOnQueue(AlertDialog dialog) {

    if (dialog != null) {
      if (currentDialogQueue != null && currentDialogQueue.isShowing()) {
        dialogsQueue.add(dialog);
      } else {
        currentDialogQueue = dialog;
        currentDialogQueue.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            if (!dialogsQueue.isEmpty()) {
              currentDialogQueue = null;
              showDialogOnQueue(dialogsQueue.remove(0));
            }
          }
        });

        showDialog(currentDialogQueue);
      }
    }
  }


  public void showError(String message) {
    // Does nothing when the fragment is detached, since the snackbar is anchored to the host
    // activity's content view.
    if (getActivity() != null) {
      TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), message, TSnackbar.LENGTH_LONG);
      View snackbarView = snackbar.getView();
      snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.redError));
      TextView textView = snackbarView.findViewById(R.id.snackbar_text);
      textView.setTextColor(Color.WHITE);
      textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
      snackbar.show();
    }
  }

  /**
   * Unlike the activity version, this runs on the calling thread and keeps no count, so one hide
   * closes the spinner however many shows came before it.
   */
  public synchronized void showLoadingSpinner() {
    if (getActivity() != null && !getActivity().isFinishing()) {
      if (mProgressDialog != null && !mProgressDialog.isShowing()) {
        mProgressDialog.show();
      }
    }
  }

  public synchronized void hideLoadingSpinner() {
    if (getActivity() != null && !getActivity().isFinishing()) {
      if (mProgressDialog != null && mProgressDialog.isShowing()) {
        mProgressDialog.dismiss();
      }
    }
  }

  //endregion
}
