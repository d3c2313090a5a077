/*
 * Hosts HistoryFragment in the fragment container and listens for activity events through the
 * shared EventDispatcher. onCreate keeps the keyboard hidden, enables the up button, registers the
 * listener and adds the fragment; onDestroy removes the listener before the activity is torn down.
 * Loading and pause callbacks drive the spinner and a refresh shows a generic error. The
 * navigation and reply callbacks from both listener interfaces do nothing here.
 */
package media.talkative.mobify.views.history

import android.os.Bundle
import android.view.WindowManager
import history.HistoryFragment
import br.com.cni.talkative.R
import activity.ActivityListener
import media.talkative.mobify.base.BaseToolbarActivity
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.History
import app.account.CommentActions
import events.EventDispatcher

class HistoryActivity : BaseToolbarActivity(), ActivityListener, app.listener.ActivityListener {

    override fun onShowHistoryReply(type: CommentActions.CommentType, objectId: String, parentId: String, currentCount: Int) {
    }

    override fun onActivityLoading(isVisible: Boolean) {
        if (!isVisible) { showLoadingSpinner() }
    }

    override fun onActivityPaused() {
        hideLoadingSpinner()
    }

    override fun onActivityRefreshed() {
        showError(getString(R.string.generic_error))
    }

    override fun onHistoryPage(paginator: Paginator<History>) { }

    override fun onShowTask(taskId: String) {
    }

    override fun onShowPost(postId: String) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_history)

        // Keeps the keyboard closed when the screen opens, even if a view in the fragment takes
        // focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        var actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        EventDispatcher.getInstance().addActivityListener(this)

        supportFragmentManager.beginTransaction().replace(R.id.fragment, HistoryFragment.create()).commit()
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeActivityListener(this)

        super.onDestroy()
    }
}
