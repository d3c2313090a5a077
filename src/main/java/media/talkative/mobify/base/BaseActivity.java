/*
 * Shared activity base that hooks each screen into app-wide events, location reads and dialog
 * handling. onCreate registers the activity as an auth listener, builds a non-cancelable loading
 * dialog and a location client, and opens a badge, failed-task or succeeded-task dialog when the
 * launching intent came from a notification. Between onResume and onStop the activity is also a
 * badge listener; those callbacks move to the UI thread and build the same dialogs from the same
 * extras keys. Every dialog goes through showDialog, which keeps track of shown dialogs so
 * onDestroy can dismiss them, while showDialogOnQueue shows dialogs one after another. Location
 * reads fill lat/lng or hand a fix to a check-in callback, and a permission prompt resumes the
 * pending read through onRequestPermissionsResult.
 */
package media.talkative.mobify.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import auth.AuthListener;

import badges.BadgeListener;

import br.com.cni.talkative.R;

import com.androidadvance.topsnackbar.TSnackbar;
import com.orm.SugarRecord;

import events.EventDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import location.FusedLocationClient;
import location.LocationClients;

import media.talkative.mobify.activities.LoginEmailActivity;
import media.talkative.mobify.activities.LoginRegisterActivity;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Task;

import tasks.SuccessListener;

import ui.LoadingDialog;

import app.util.TaskDialogs;
import app.util.ThemeDrawables;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Implements BadgeListener and AuthListener so EventDispatcher can push notification extras and
 * authentication failures to whichever activity is registered.
 */
public class BaseActivity extends AppCompatActivity implements BadgeListener, AuthListener {

  static {
    // Runs once when the class loads, before any subclass inflates a layout, so AppCompat can load
    // vector drawables referenced through resources on older platforms.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }
  /**
   * Request code passed with the location permission request; onRequestPermissionsResult matches
   * on it. BaseFragment uses the same value for its own requests.
   */
  public static final int GPS_PERMISSIONS_REQUEST_LOCATION = 2294;


  /**
   * Both stay 0 until a last-location read succeeds, so at that point a reading of 0,0 cannot be
   * told apart from no reading yet.
   */
  protected double lat = 0, lng = 0;
  /**
   * Counts open counted showLoadingSpinner calls; it is only read and changed inside runnables
   * posted to the UI thread.
   */
  private int mShowLoadingCalls;
  private LoadingDialog mProgressDialog;
  /**
   * Dialogs waiting in order for currentDialogQueue to be dismissed; the head is taken first.
   */
  private List<AlertDialog> dialogsQueue = new ArrayList<>();
  private AlertDialog currentDialogQueue;
  /**
   * Every dialog passed to showDialog; entries that are no longer showing are pruned on the next
   * showDialog call, and onDestroy dismisses the rest.
   */
  private List<AlertDialog> currentDialogs = new ArrayList<>();
  private FusedLocationClient mFusedLocationClient;
  private Task taskForContactPermission;
  private Map<String, String> valuesForContactPermission;
  /**
   * Check-in callback waiting for the location permission prompt to return. requestLocation clears
   * it and onRequestPermissionsResult takes and clears it, so a grant is delivered at most once,
   * and only to the most recent asker.
   */
  private TaskDialogs.LocationCallback checkinWaitingForPermission;

  //region LifeCycle

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Window.setStatusBarColor exists only from Lollipop on; older devices keep the default status
    // bar colour.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow()
          .setStatusBarColor(ThemeDrawables.Factory.getThemeColor(this, R.color.colorPrimaryDark)
          );
    }

    // Registered for the whole life of the activity; onDestroy removes it.
    EventDispatcher.getInstance().addAuthListener(this);

    // Built once and reused by every show/hide call; it is non-cancelable, so the back key cannot
    // close it while counted calls are still open.
    mProgressDialog = new LoadingDialog(this);
    mProgressDialog.setMessage(getResources().getString(R.string.loading_message));
    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    mProgressDialog.setCancelable(false);
    // Location client bound to this activity; requestLocationForCheckin relies on it being set
    // here.
    mFusedLocationClient = LocationClients.fromActivity(this);

    // Extras are checked in a fixed order: badge, then task_failed_id, then task_succeeded_id.
    // Each branch needs from_notification true, and only the first match opens a dialog. Missing
    // long keys read as 0 and missing strings as null.
    Bundle bundle = this.getIntent().getExtras();

    if (bundle != null) {
      if (bundle.getBoolean("from_notification", false) && bundle.containsKey("badge")) {
        long organizationId = bundle.getLong("organization_id");
        String badgeName = bundle.getString("badge");
        String name = bundle.getString("name");
        String level = bundle.getString("level");
        String actions = bundle.getString("actions");
        String imageUrl = bundle.getString("image_url");

        showBadgeDialog(organizationId, badgeName, name, level, actions, imageUrl);
      } else if (bundle.getBoolean("from_notification", false) && bundle.containsKey("task_failed_id")) {
        long organizationId = bundle.getLong("organization_id");
        long taskId = bundle.getLong("task_failed_id");
        String taskTitle = bundle.getString("task_title");
        String taskStatus = bundle.getString("task_status");
        String taskChannel = bundle.getString("task_channel");
        String taskType = bundle.getString("task_type");

        String buckPoints = bundle.getString("task_wololo_points");
        String totalPoints = bundle.getString("total_points");
        String rankingPoints = bundle.getString("ranking_points");
        String rankingTitle = bundle.getString("ranking_title");

        showTaskFailedDialog(organizationId, taskId, taskTitle, taskStatus, taskChannel, taskType, buckPoints, totalPoints, rankingPoints, rankingTitle);
      } else if (bundle.getBoolean("from_notification", false) && bundle.containsKey("task_succeeded_id")) {
        long organizationId = bundle.getLong("organization_id");
        long taskId = bundle.getLong("task_succeeded_id");
        String taskTitle = bundle.getString("task_title");
        String taskStatus = bundle.getString("task_status");
        String taskChannel = bundle.getString("task_channel");
        String taskType = bundle.getString("task_type");

        String buckPoints = bundle.getString("task_wololo_points");
        String totalPoints = bundle.getString("total_points");
        String rankingPoints = bundle.getString("ranking_points");
        String rankingTitle = bundle.getString("ranking_title");
        // Bundle.getLong returns a primitive, so these boxed Longs are never null; a missing key
        // gives 0.
        Long taskBonus = bundle.getLong("task_bonus");
        Long taskBonusPercentage = bundle.getLong("task_bonus_percent");

        String mode = bundle.getString("mode");
        boolean createThunderclapWololo = bundle.getBoolean("me_create_thunderclap_wololo");
        Long children = bundle.getLong("children_count");
        String wololoReward = bundle.getString("task_wololo_reward");

        showTaskSucceededDialog(organizationId, taskId, taskTitle, taskStatus, taskChannel, taskType, buckPoints, totalPoints, rankingPoints, rankingTitle, taskBonus, taskBonusPercentage, mode, createThunderclapWololo, children, wololoReward);
      }
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context with ViewPump so its inflation interceptors apply to every view any
    // subclass inflates.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // A granted GPS_PERMISSIONS_REQUEST_LOCATION runs the request that asked for it again, so a
    // check-in gets its location at once. Forwarding to super lets results for requests made by
    // fragments reach those fragments.
    if (requestCode == GPS_PERMISSIONS_REQUEST_LOCATION && grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      // Reading the callback into a local and clearing the field before the call means a second
      // result for the same prompt cannot deliver to it again; passing false ensures no new prompt
      // starts from here.
      TaskDialogs.LocationCallback waitingCallback = checkinWaitingForPermission;
      checkinWaitingForPermission = null;
      if (waitingCallback != null) requestLocationForCheckin(false, waitingCallback); else requestLocation(false);
    }
    // Forwarding every result to super lets requests made by fragments reach those fragments.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Needs both fine and coarse location. With both granted it starts an asynchronous last-location
   * read that fills lat/lng only on a non-null result; without them it prompts only when
   * askForPermission is true, and otherwise returns without doing anything.
   */
  protected void requestLocation(boolean askForPermission) {
    // Check permission to access location services
    if (ContextCompat.checkSelfPermission(
        this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

      if (mFusedLocationClient != null) {
        mFusedLocationClient.getLastLocation().addOnSuccessListener(this,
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
      // A plain read drops any waiting check-in callback, so a later grant resumes requestLocation
      // instead of an older check-in.
      checkinWaitingForPermission = null;
      requestGPSPermission();
    }
  }

  /**
   * Same permission check as requestLocation, but the fix goes to the callback and lat/lng are
   * left unchanged. When the last location is null the callback is never called.
   */
  protected void requestLocationForCheckin(boolean askForPermission,
      TaskDialogs.LocationCallback callback) {
    if (ContextCompat.checkSelfPermission(
        this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

      mFusedLocationClient.getLastLocation()
          .addOnSuccessListener(this,
              new SuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                  // Got last known location. In some rare situations this can be null.
                  if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    callback.onLocation(latitude, longitude);
                  }
                }
              });
    } else if (askForPermission) {
      // Stored so that onRequestPermissionsResult can run this check-in again once the permission
      // is granted.
      checkinWaitingForPermission = callback;
      requestGPSPermission();
    }
  }

  /**
   * When the platform says a rationale should be shown for either permission, it first shows the
   * confirm dialog, whose OK button makes the same request; otherwise it asks right away. Both
   * paths use GPS_PERMISSIONS_REQUEST_LOCATION.
   */
  private void requestGPSPermission() {
    final String[] permissions = new String[]{
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
    };

    // Tell the user why the permission should be applied
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) ||
        ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
      showDialogGpsPermissionsConfirm(permissions);
    } else {
      // Don't need polite, start the dialog
      ActivityCompat.requestPermissions(this, permissions,
          GPS_PERMISSIONS_REQUEST_LOCATION);
    }
  }

  @Override
  protected void onStop() {
    // Pairs with onResume: badge events only reach the activity between onResume and onStop, so a
    // stopped screen opens no badge dialogs.
    EventDispatcher.getInstance().removeBadgeListener(this);
    super.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    EventDispatcher.getInstance().addBadgeListener(this);
  }

  @Override
  protected void onDestroy() {
    // Dismisses tracked dialogs that are still showing so none outlives the activity's window.
    for (AlertDialog dialog : currentDialogs) {
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
    }

    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }

    // Pairs with the registration in onCreate.
    EventDispatcher.getInstance().removeAuthListener(this);
    super.onDestroy();
  }

  @Override
  public void onBadgeReceived(Bundle extras) {
    // Dialogs must be built and shown on the UI thread; the extras keys match the badge branch in
    // onCreate.
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        long organizationId = extras.getLong("organization_id");
        String badgeName = extras.getString("badge");
        String name = extras.getString("name");
        String level = extras.getString("level");
        String actions = extras.getString("actions");
        String imageUrl = extras.getString("image_url");

        showBadgeDialog(organizationId, badgeName, name, level, actions, imageUrl);
      }
    });
  }

  @Override
  public void onTaskSucceededReceived(Bundle extras) {
    // Reads the same keys as the task_succeeded_id branch in onCreate and hands them to the same
    // dialog builder on the UI thread.
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        long organizationId = extras.getLong("organization_id");
        long taskId = extras.getLong("task_succeeded_id");
        String taskTitle = extras.getString("task_title");
        String taskStatus = extras.getString("task_status");
        String taskChannel = extras.getString("task_channel");
        String taskType = extras.getString("task_type");

        String buckPoints = extras.getString("task_wololo_points");
        String totalPoints = extras.getString("total_points");
        String rankingPoints = extras.getString("ranking_points");
        String rankingTitle = extras.getString("ranking_title");
        Long taskBonus = extras.getLong("task_bonus");
        Long taskBonusPercentage = extras.getLong("task_bonus_percent");

        String mode = extras.getString("mode");
        boolean createThunderclapWololo = extras.getBoolean("me_create_thunderclap_wololo");
        Long children = extras.getLong("children_count");
        String wololoReward = extras.getString("task_wololo_reward");

        showTaskSucceededDialog(organizationId, taskId, taskTitle, taskStatus, taskChannel, taskType, buckPoints, totalPoints, rankingPoints, rankingTitle,
            taskBonus, taskBonusPercentage, mode, createThunderclapWololo, children, wololoReward);
      }
    });
  }

  @Override
  public void onTaskFailedReceived(Bundle extras) {
    // Reads the same keys as the task_failed_id branch in onCreate and opens the failed-task
    // dialog on the UI thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        long organizationId = extras.getLong("organization_id");
        long taskId = extras.getLong("task_failed_id");
        String taskTitle = extras.getString("task_title");
        String taskStatus = extras.getString("task_status");
        String taskChannel = extras.getString("task_channel");
        String taskType = extras.getString("task_type");

        String buckPoints = extras.getString("task_wololo_points");
        String totalPoints = extras.getString("total_points");
        String rankingPoints = extras.getString("ranking_points");
        String rankingTitle = extras.getString("ranking_title");

        showTaskFailedDialog(organizationId, taskId, taskTitle, taskStatus, taskChannel, taskType, buckPoints, totalPoints, rankingPoints, rankingTitle);
      }
    });
  }

  //endregion

  //region Custom dialogs

  private void showBadgeDialog(long organizationId, String badgeName, String name, String level, String actions, String imageUrl) {

    // Skips the dialog while the activity is finishing. The organization is looked up by id, which
    // is 0 if the extras lacked organization_id.
    if (!BaseActivity.this.isFinishing()) {
      Organization organization = SugarRecord.findById(Organization.class, Long.valueOf(organizationId));
      showDialog(TaskDialogs.getInstance().createBadgeDialog(BaseActivity.this, organization, badgeName, name, level, actions, imageUrl));
    }
  }

  private void showTaskFailedDialog(long organizationId, long taskId, String taskTitle, String taskStatus, String taskChannel, String taskType, String buckPoints,
      String totalPoints, String rankingPoints, String rankingTitle) {

    if (!BaseActivity.this.isFinishing()) {
      Organization organization = SugarRecord.findById(Organization.class, Long.valueOf(organizationId));
      showDialog(TaskDialogs.getInstance().createPendingErrorDialog(BaseActivity.this, organization, taskId, taskTitle, taskStatus, taskChannel, taskType, buckPoints, totalPoints, rankingPoints, rankingTitle));
    }
  }

  private void showTaskSucceededDialog(long organizationId, long taskId, String taskTitle, String taskStatus, String taskChannel, String taskType, String buckPoints,
      String totalPoints, String rankingPoints, String rankingTitle,
      Long taskBonus, Long taskBonusPercentage, String mode, boolean createThunderclapWololo, Long children, String wololoReward) {

    if (!BaseActivity.this.isFinishing()) {
      // The success dialog needs the current login; with none, nothing is shown.
      Login login = MobifyApplication.getInstance().getLogin();
      if (login != null) {
        Organization organization = SugarRecord.findById(Organization.class, Long.valueOf(organizationId));
        showDialog(
            TaskDialogs.getInstance().createSuccessDialog(BaseActivity.this, login, organization, taskId, taskTitle, taskStatus, taskChannel, taskType, buckPoints, totalPoints, rankingPoints, rankingTitle,
                taskBonus, taskBonusPercentage, mode, createThunderclapWololo, children, wololoReward));
      }
    }
  }

  //endregion

  //region Messages And Dialogs

  public void showDialogOnQueue(AlertDialog dialog) {

    // Shows dialogs one at a time. While the current queued dialog is showing, new ones are
    // appended; otherwise the new dialog becomes current and its dismiss listener, which replaces
    // any listener already set on it, shows the next head. Example: A, B and C arrive while
    // nothing is showing, so A shows and B and C wait; dismissing A shows B, and dismissing B
    // shows C.
    if (dialog != null) {
      if (currentDialogQueue != null && currentDialogQueue.isShowing()) {
        dialogsQueue.add(dialog);
      } else {
        currentDialogQueue = dialog;
        currentDialogQueue.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            // With an empty queue, currentDialogQueue keeps pointing at the dismissed dialog;
            // isShowing is then false, so the next call takes the else branch.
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

  public void showDialog(AlertDialog dialog) {

    // Iterates over a copy so removing dialogs that are no longer showing does not disturb the
    // loop over currentDialogs.
    List<AlertDialog> currentDialogsCopy = new ArrayList<>(currentDialogs);
    for (AlertDialog dialogCopy : currentDialogsCopy) {
      if (!dialogCopy.isShowing()) {
        currentDialogs.remove(dialogCopy);
      }
    }

    // A null dialog or a finishing activity shows nothing. Button styling runs after show()
    // because an AlertDialog creates its buttons when it is first shown.
    if (dialog != null && !BaseActivity.this.isFinishing()) {
      currentDialogs.add(dialog);
      dialog.show();
      ThemeDrawables.Factory.styleDialogButtons(dialog);
    }
  }


  /**
   * Green top snackbar with white centered text. setTextAlignment needs API 17, so older devices
   * centre the text with gravity instead.
   */
  public void showSuccess(String message) {
    TSnackbar snackbar = TSnackbar.make(findViewById(android.R.id.content), message, TSnackbar.LENGTH_LONG);
    View snackbarView = snackbar.getView();
    snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.greenSuccess));
    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
    textView.setTextColor(Color.WHITE);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    } else {
      textView.setGravity(Gravity.CENTER_HORIZONTAL);
    }
    snackbar.show();
  }

  /**
   * Red top snackbar with white centered text.
   */
  public void showError(String message) {
    TSnackbar snackbar = TSnackbar.make(findViewById(android.R.id.content), message, TSnackbar.LENGTH_LONG);
    View snackbarView = snackbar.getView();
    snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.redError));
    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
    textView.setTextColor(Color.WHITE);
    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    snackbar.show();
  }


  public void showAlert(String title, String description) {
    showAlert(title, description, null);
  }

  /**
   * Builds the alert from a custom layout; a null okButtonText falls back to the default OK
   * string. The dialog is non-cancelable, so only the OK button or the close icon, which share one
   * listener, can dismiss it.
   */
  public void showAlert(String title, String description, String okButtonText) {
    View inflate = getLayoutInflater().inflate(R.layout.dialog_alert, null);
    TextView txtTitle = inflate.findViewById(R.id.txt_title);
    TextView txtDescription = inflate.findViewById(R.id.txt_description);
    Button btnOk = inflate.findViewById(R.id.btn_ok);
    ImageView imgClose = inflate.findViewById(R.id.img_close);

    txtTitle.setText(title);
    txtDescription.setText(description);
    btnOk.setText(okButtonText == null ? getString(R.string.alert_ok) : okButtonText);

    final AlertDialog dialog = new AlertDialog.Builder(this)
        .setView(inflate)
        .setCancelable(false).create();

    View.OnClickListener dismissCallback = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    };

    btnOk.setOnClickListener(dismissCallback);
    imgClose.setOnClickListener(dismissCallback);

    showDialog(dialog);
  }

  /**
   * Shown after a denied location request: "yes" only cancels the dialog, while "no" runs the
   * permission request again.
   */
  protected void showDialogGpsPermissionsAlert() {
    AlertDialog dialog = new AlertDialog.Builder(this)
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

  /**
   * Explains why location is needed. The only button makes the actual request with this activity's
   * request code, and the dialog cannot be cancelled.
   */
  protected void showDialogGpsPermissionsConfirm(final String[] permissions) {
    AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(getString(R.string.required_permissions_title))
        .setMessage(getString(R.string.required_gps_permissions_message))
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            ActivityCompat.requestPermissions(BaseActivity.this, permissions,
                GPS_PERMISSIONS_REQUEST_LOCATION);
          }
        }).setCancelable(false).create();

    showDialog(dialog);
  }


  public synchronized void showLoadingSpinner(final boolean countCalls) {
    // All work is posted to the UI thread; synchronized only covers posting the runnable, not the
    // dialog or counter changes.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (!BaseActivity.this.isFinishing()) {
          if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
          }
        }
        // The count changes even while finishing. A negative count, left by extra counted hides,
        // restarts at 1. Example: two counted shows make 2; one counted hide leaves 1 and the
        // spinner stays; a second counted hide makes 0 and dismisses it.
        if (countCalls) {
          if (mShowLoadingCalls < 0) {
            mShowLoadingCalls = 1;
          } else {
            mShowLoadingCalls++;
          }
        }
      }
    });
  }

  public void showLoadingSpinner() {
    showLoadingSpinner(false);
  }

  public synchronized void hideLoadingSpinner(final boolean countCalls) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Decrements before deciding. An uncounted hide dismisses the spinner whatever the count
        // is and leaves the count as it is; a counted hide dismisses only once the count drops
        // below 1, then resets it to 0.
        if (countCalls) {
          mShowLoadingCalls--;
        }
        if (!BaseActivity.this.isFinishing()) {
          if (mProgressDialog != null && mProgressDialog.isShowing()) {
            if (!countCalls || mShowLoadingCalls < 1) {
              mProgressDialog.dismiss();
              if (countCalls) {
                mShowLoadingCalls = 0;
              }
            }
          }
        }
      }
    });
  }

  public void hideLoadingSpinner() {
    hideLoadingSpinner(false);
  }

  //endregion

  @Override
  public void onAuthenticationFailed() {
    // Compares exact class names, so the two login screens never prompt for a new login, while any
    // other class, including subclasses of those two, does.
    if (!getClass().getName().equals(LoginEmailActivity.class.getName()) && !getClass().getName().equals(LoginRegisterActivity.class.getName())) {
      runOnUiThread(new Runnable() {
        @Override public void run() {

          // The dialog is non-cancelable, so its single OK button, which logs out through the
          // application, is the only way to close it.
          AlertDialog dialog = new AlertDialog.Builder(BaseActivity.this)
              .setTitle(R.string.error)
              .setMessage(R.string.new_login_needed)
              .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  MobifyApplication.getInstance().logout();
                }
              }).setCancelable(false).create();

          showDialog(dialog);
        }
      });
    }
  }
}
