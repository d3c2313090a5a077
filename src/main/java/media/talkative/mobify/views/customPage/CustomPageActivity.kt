package media.talkative.mobify.views.customPage

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import br.com.cni.talkative.R
import com.orm.SugarRecord
import media.talkative.mobify.base.BaseToolbarActivity
import media.talkative.mobify.models.OrganizationPage

/**
 * One of the organization's custom pages of the drawer (PAGE_PARAM: the page's id): its title and
 * its content, the page's HTML or, without it, its address.
 */
class CustomPageActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_page)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val page = SugarRecord.findById(OrganizationPage::class.java, intent.getLongExtra("PAGE_PARAM", -1L))
        val webView = findViewById<WebView>(R.id.web_view_page)
        val emptyView = findViewById<TextView>(R.id.text_view_page_empty)

        title = page?.title
        val content = page?.content
        val url = page?.url
        when {
            !content.isNullOrEmpty() -> webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
            !url.isNullOrEmpty() -> webView.loadUrl(url)
            else -> {
                webView.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
            }
        }
    }
}
