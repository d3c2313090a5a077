/*
 * Chooses in onCreate, through a fixed string check, between showing a splash screen and going
 * straight to LoginRegisterActivity. The splash branch loads the background with Picasso and
 * colors the splash_message_highlight phrase inside splash_message green. That screen stays open
 * until onLetsStartClick finishes it, because the back button is disabled.
 */
package media.talkative.mobify.views.login

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import br.com.cni.talkative.R
import com.squareup.picasso.Picasso
import app.ids.ViewIds
import media.talkative.mobify.activities.LoginRegisterActivity
import media.talkative.mobify.base.BaseActivity

class SplashActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // the splash screen is only shown for the talckmin edition
        if ("custom".contains("talckmin")) {

            setContentView(R.layout.activity_splash)

            //set background
            Picasso.with(this)
                    .load(R.drawable.bg_intro)
                    .placeholder(R.drawable.shape_talkative)
                    .error(R.drawable.shape_talkative)
                    .fit().centerCrop().noFade().into(findViewById<ImageView>(ViewIds.splashBackgroundImage))

            //highlight part of texts
            val highlightMessage = getString(R.string.splash_message_highlight)
            val textView: TextView = findViewById(ViewIds.splashMessageText)
            // The SPANNABLE buffer type makes getText return a Spannable, which the cast below
            // needs in order to add the color span in place.
            textView.setText(getString(R.string.splash_message), TextView.BufferType.SPANNABLE)
            val spannable = findViewById<TextView>(ViewIds.splashMessageText).text as Spannable
            // The span covers the first occurrence of the highlight text, from its index to index
            // plus its length; for example, a highlight found at 10 with length 5 colors
            // characters 10 to 14.
            var start: Int = findViewById<TextView>(ViewIds.splashMessageText).text.toString().indexOf(highlightMessage)
            spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.greenTalkative)),
                    start,
                    start + highlightMessage.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            // Finishing right after starting the login screen keeps the splash out of the back
            // stack.
            startActivity(Intent(this, LoginRegisterActivity::class.java))
            finish()
        }
    }

    override fun onBackPressed() {
        //disable click back button
    }

    /**
     * Its public (View) signature matches what an android:onClick layout attribute requires.
     */
    fun onLetsStartClick(view: View) {
        finish()
    }
}
