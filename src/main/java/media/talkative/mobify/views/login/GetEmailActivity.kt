/*
 * Asks a signed-out user for an email address and returns it to the calling activity as a result.
 * The result starts as RESULT_CANCELED, and only a submit that passes Util.validateEmail switches
 * it to RESULT_OK with the email under EMAIL_PARAM. The text watcher enables the submit button
 * only while the field has text. Validation marks the field red and shows the error label, and the
 * focus listener clears that error styling when focus changes.
 */
package media.talkative.mobify.views.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import br.com.cni.talkative.R
import com.squareup.picasso.Picasso
import app.ids.ViewIds
import media.talkative.mobify.base.BaseActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.Util

class GetEmailActivity : BaseActivity() {

    /**
     * Runs on both gaining and losing focus. It restores the normal background, uses black text
     * while focused and otherwise the color read for colorAccent (0 if none), and hides the error
     * label, undoing what validateEmailInput set. The cast assumes the listener is attached only
     * to an EditText.
     */
    private fun createFocusListener(): View.OnFocusChangeListener {
        return View.OnFocusChangeListener { view, hasFocus ->
            val typedValue = TypedValue()
            val tintTypeTextView = obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.colorAccent))
            val defaultTextColor = tintTypeTextView.getColor(0, 0)
            tintTypeTextView.recycle()
            view?.background = resources.getDrawable(R.drawable.selector_edittext_login)
            val editText = view as EditText
            editText.setTextColor(if (hasFocus) resources.getColor(R.color.blackVimeo) else defaultTextColor)
            findViewById<TextView>(ViewIds.emailErrorText).visibility = View.GONE
        }
    }

    private fun createTextWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                updateSubmitButton()
            }
        }
    }

    private fun updateSubmitButton() {
        val button = findViewById<Button>(ViewIds.submitButton)
        val emailEditText = findViewById<EditText>(ViewIds.emailInput)
        // Example: an empty field leaves the button disabled; typing a single character enables
        // it, and whether that text is a real address is checked only on submit.
        button.isEnabled = emailEditText.text != null && emailEditText.text.toString().isNotEmpty()
    }

    private fun validateEmailInput(): Boolean {
        var isValid = true

        val isValidEmail = Util.validateEmail(findViewById<EditText>(ViewIds.emailInput).text.toString())
        if (!isValidEmail) {
            isValid = false
            findViewById<TextView>(ViewIds.emailErrorText).visibility = View.VISIBLE
            findViewById<EditText>(ViewIds.emailInput).background = resources.getDrawable(R.drawable.selector_edittext_login_error)
            findViewById<EditText>(ViewIds.emailInput).setTextColor(resources.getColor(R.color.redError))
        }

        return isValid
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Set before anything else, so every exit path that does not reach a successful submit
        // reports cancellation to the caller.
        setResult(Activity.RESULT_CANCELED)

        if (MobifyApplication.getInstance().getLogin(false) == null) {
            setContentView(R.layout.activity_get_email)

            //set background
            Picasso.with(this)
                    .load(R.drawable.bg_login)
                    .placeholder(R.drawable.shape_talkative)
                    .error(R.drawable.shape_talkative)
            .noFade().into(findViewById<ImageView>(ViewIds.loginBackgroundImage))

            findViewById<EditText>(ViewIds.emailInput).onFocusChangeListener = createFocusListener()
            findViewById<EditText>(ViewIds.emailInput).addTextChangedListener(createTextWatcher())
            findViewById<Button>(ViewIds.submitButton).setOnClickListener { view ->
                if (this.validateEmailInput()) {
                    // Hides the keyboard before finishing so it does not stay open over the
                    // previous screen.
                    val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    findViewById<EditText>(ViewIds.emailInput).run {
                        imm.hideSoftInputFromWindow(windowToken, 0)
                    }

                    setResult(Activity.RESULT_OK, Intent().putExtra(EMAIL_PARAM, findViewById<EditText>(ViewIds.emailInput).text.toString()))
                    finish()
                } else {
                    showError(getString(R.string.invalid_fields))
                }
            }
        } else {
            // A user who is already logged in skips the form; the caller receives RESULT_CANCELED
            // with no email.
            finish()
        }
    }

    companion object {
        const val EMAIL_PARAM = "EMAIL_PARAM"
    }
}
