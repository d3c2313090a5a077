/*
 * Inflates the forum screen layout and shows the toolbar's up button whenever the base class
 * provides a support action bar.
 */
package media.talkative.mobify.forum.ui

import android.os.Bundle
import br.com.cni.talkative.R
import media.talkative.mobify.base.BaseToolbarActivity

class ForumActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forum)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
