package ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading spinner of BaseActivity and BaseFragment: a progress dialog whose message, style and
 * cancelability they set.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
