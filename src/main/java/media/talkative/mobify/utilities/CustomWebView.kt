package media.talkative.mobify.utilities

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView

class CustomWebView : WebView {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    // Take focus on press or release so the page's inputs can receive the keyboard
    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
        if (motionEvent?.action == MotionEvent.ACTION_UP || motionEvent?.action == MotionEvent.ACTION_DOWN) {
            if (!this.hasFocus()) {
                requestFocus()
            }
        }
        return super.onTouchEvent(motionEvent)
    }

    /**
     * Always reporting a text editor lets the input method attach to this view even before the
     * page has focused an input field.
     */
    override fun onCheckIsTextEditor(): Boolean {
        return true
    }
}
