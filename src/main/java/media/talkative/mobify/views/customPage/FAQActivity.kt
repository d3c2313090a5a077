package media.talkative.mobify.views.customPage

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.util.TutorialHelper
import br.com.cni.talkative.R
import media.talkative.mobify.base.BaseToolbarActivity

/**
 * The drawer's tips: the steps of every tutorial section, each as a question and its answer. The
 * opening greeting is left out.
 */
class FAQActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.faq_title)

        val list = findViewById<LinearLayout>(R.id.layout_faq_list)
        for (section in 0..7) {
            for (step in TutorialHelper.buildSteps(this, section)) {
                if (step.isOpening) continue
                val item = LayoutInflater.from(this).inflate(R.layout.view_faq_item, list, false)
                item.findViewById<TextView>(R.id.text_view_question).text = step.title
                item.findViewById<TextView>(R.id.text_view_answer).text = step.description
                list.addView(item)
            }
        }
    }
}
