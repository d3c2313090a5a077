/*
 * Turns the layout into a collapsible app bar that shows either an expanded content container or,
 * when collapsed, a single title text. setContentView wires up the toolbar and the title, then
 * calls expandToolbar. expandToolbar and collapseToolbar each post a switch that runs 200 ms
 * later, resizes the bar, swaps which of those two views is visible, and attaches or detaches the
 * offset listener. While the listener is attached, onOffsetChanged shows the title text once the
 * bar has scrolled at least halfway shut.
 */
package media.talkative.mobify.base

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.ids.ViewIds
import app.util.ThemeDrawables
import br.com.cni.talkative.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

abstract class BaseCollapsingToolbarActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener {
    /**
     * Total scroll range of the bar; -1 means it has not been read yet, so the next offset event
     * loads it.
     */
    private var mScrollRange = -1
    private var mTitle: String? = null

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)

        setSupportActionBar(findViewById(ViewIds.toolbar))
        // The layout's own title view shows the title, so the bar's default one stays hidden.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        setToolbarTitle(title.toString())
        expandToolbar()

        supportActionBar?.setHomeAsUpIndicator(ThemeDrawables.getBackIcon(this))

        val tabs = findViewById<TabLayout>(ViewIds.tabs)
        tabs?.setSelectedTabIndicatorColor(ThemeDrawables.getPrimaryColor(this))
    }

    // Toolbar
    protected fun expandToolbar() {
        // Both switches use the same 200 ms delay on the calling thread's looper, so calls made
        // one after another take effect in that order.
        Handler().postDelayed({
            val appBarLayout = findViewById<AppBarLayout>(ViewIds.appBar)
            appBarLayout.setExpanded(true, false)

            val appBarLayoutParams = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
            appBarLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

            findViewById<TextView>(ViewIds.titleText).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.toolbarContainer).visibility = View.VISIBLE

            // Reset so that the first offset event after expanding reads the new totalScrollRange.
            mScrollRange = -1
            appBarLayout.addOnOffsetChangedListener(this)
            setToolbarTitle(mTitle)
        }, 200)
    }

    protected fun collapseToolbar() {
        Handler().postDelayed({
            val appBarLayout = findViewById<AppBarLayout>(ViewIds.appBar)
            appBarLayout.setExpanded(false, false)

            val appBarLayoutParams = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
            appBarLayoutParams.height = resources.getDimension(R.dimen.toolbar_height).toInt()

            findViewById<TextView>(ViewIds.titleText).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.toolbarContainer).visibility = View.GONE

            appBarLayout.removeOnOffsetChangedListener(this)
            setToolbarTitle(mTitle)
        }, 200)
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        if (mScrollRange == -1) {
            mScrollRange = appBarLayout.totalScrollRange
        }
        // verticalOffset runs from 0 when the bar is open to -range when it is shut. With a range
        // of 200, an offset of -100 gives 100 <= 100 and shows the title, while -99 gives 101 and
        // hides it.
        if (mScrollRange + verticalOffset <= mScrollRange / 2) {
            findViewById<TextView>(ViewIds.titleText).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.titleText).visibility = View.GONE
        }
    }

    // Listeners
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    fun setHasTabs(hasTabs: Boolean) {
        findViewById<TabLayout>(ViewIds.tabs).visibility = if (hasTabs) View.VISIBLE else View.GONE
    }

    fun setToolbarTitle(title: String?) {
        // Kept so that a pending expand or collapse reapplies the latest title.
        mTitle = title

        val titleAction = findViewById<TextView>(ViewIds.titleText)
        titleAction.text = title
        titleAction.invalidate()
    }
}
