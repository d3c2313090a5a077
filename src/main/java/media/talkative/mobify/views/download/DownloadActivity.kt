/*
 * Hosts the ordered downloads list in a fragment container and reacts to download events from the
 * shared EventDispatcher. onCreate inflates the layout, enables the up button, registers this
 * activity as a download listener and swaps in OrderedDownloadsFragment. onDestroy unregisters it,
 * so the dispatcher stops calling into a destroyed activity. Clicking a download hands its file
 * URL to whatever installed app can view it.
 */
package media.talkative.mobify.views.download

import app.download.adapter.DownloadAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import br.com.cni.talkative.R
import downloads.DownloadListener
import media.talkative.mobify.base.BaseToolbarActivity
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.OrganizationDownload
import events.EventDispatcher
import app.downloads.OrderedDownloadsFragment

class DownloadActivity : BaseToolbarActivity(), DownloadListener, DownloadAdapter.DownloadClickListener {

    override fun onDownloadClick(download: OrganizationDownload) {
        val browserIntent = Intent(Intent.ACTION_VIEW)
        browserIntent.data = Uri.parse(download.file)
        // Checking the intent first avoids ActivityNotFoundException when no installed app handles
        // the URL; in that case the user sees download_error instead.
        if (browserIntent.resolveActivity(packageManager) != null) {
            startActivity(browserIntent)
        } else {
            showError(getString(R.string.download_error))
        }
    }

    override fun onDownloadsLoading(isVisible: Boolean) {
        if (!isVisible) { showLoadingSpinner() }
    }

    override fun onDownloadsStarted() {
        hideLoadingSpinner()
    }

    override fun onDownloadsChanged() {
        showError(getString(R.string.generic_error))
    }

    /**
     * Paged results are ignored by this activity.
     */
    override fun onDownloadsPage(paginator: Paginator<OrganizationDownload>) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        EventDispatcher.getInstance().addDownloadListener(this)

        supportFragmentManager.beginTransaction().replace(R.id.fragment, OrderedDownloadsFragment.newInstance()).commit()
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeDownloadListener(this)

        super.onDestroy()
    }
}
