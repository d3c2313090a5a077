/*
 * Lets a signed-out user choose a new password and submits it with the user id and key passed in
 * the launching intent. onCreate clears any pending deep link. It then either builds the form or,
 * for a logged-in user, sends them to LoginRegisterActivity. Text watchers enable submit once both
 * fields have text, validateInputs checks them and marks errors, and focus changes clear the error
 * labels. A valid submit goes through ProfileManager.resetPassword, whose callbacks drive the
 * spinner, show errors and, on success, open MainActivity in a fresh task.
 */
package media.talkative.mobify.views.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import br.com.cni.talkative.R
import com.squareup.picasso.Picasso
import app.ids.ViewIds
import media.talkative.mobify.activities.LoginRegisterActivity
import media.talkative.mobify.activities.MainActivity
import media.talkative.mobify.base.BaseActivity
import media.talkative.mobify.base.MobifyApplication
import app.util.StringUtils
import app.account.DeepLinkHandler
import app.account.ProfileManager

class ResetPasswordActivity : BaseActivity() {
    /**
     * Both this and resetKey are read from the ID_PARAM and KEY_PARAM extras in onCreate. Either
     * stays null if its extra is missing and is passed on unchanged to resetPassword.
     */
    private var userId: String? = null
    private var resetKey: String? = null

    /**
     * Shared by both password fields. The field whose focus changes gets the normal background and
     * black or colorAccent text, and both error labels are hidden. Only that field's error
     * background is reset, not the other field's.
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
            findViewById<TextView>(ViewIds.passwordErrorText).visibility = View.GONE
            findViewById<TextView>(ViewIds.repeatPasswordErrorText).visibility = View.GONE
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
        // Both fields need text; whether they match is checked only on submit.
        button.isEnabled = findViewById<EditText>(ViewIds.passwordInput).text.isNotEmpty() && findViewById<EditText>(ViewIds.repeatPasswordInput).text.isNotEmpty()
    }

    /**
     * Checks both fields independently so every problem is shown at once. Example: "abc" and "abd"
     * leaves the first field normal and marks only the repeat field, since it is non-empty but
     * differs; "" and "" marks both. Only when both pass are both fields restored to normal
     * styling, which clears marks left by an earlier failed attempt.
     */
    private fun validateInputs(): Boolean {
        var isValid = true

        if (findViewById<EditText>(ViewIds.passwordInput).text.isEmpty()) {
            isValid = false
            findViewById<TextView>(ViewIds.passwordErrorText).visibility = View.VISIBLE
            findViewById<EditText>(ViewIds.passwordInput).background = resources.getDrawable(R.drawable.selector_edittext_login_error)
            findViewById<EditText>(ViewIds.passwordInput).setTextColor(resources.getColor(R.color.redError))
        }

        if (findViewById<EditText>(ViewIds.repeatPasswordInput).text.isEmpty() ||
                findViewById<EditText>(ViewIds.repeatPasswordInput).text.toString() != findViewById<EditText>(ViewIds.passwordInput).text.toString()) {
            isValid = false
            findViewById<TextView>(ViewIds.repeatPasswordErrorText).visibility = View.VISIBLE
            findViewById<EditText>(ViewIds.repeatPasswordInput).background = resources.getDrawable(R.drawable.selector_edittext_login_error)
            findViewById<EditText>(ViewIds.repeatPasswordInput).setTextColor(resources.getColor(R.color.redError))
        }

        if (isValid) {
            findViewById<TextView>(ViewIds.passwordErrorText).visibility = View.GONE
            findViewById<EditText>(ViewIds.passwordInput).background = resources.getDrawable(R.drawable.selector_edittext_login)
            findViewById<EditText>(ViewIds.passwordInput).setTextColor(resources.getColor(R.color.blackVimeo))
            findViewById<TextView>(ViewIds.repeatPasswordErrorText).visibility = View.GONE
            findViewById<EditText>(ViewIds.repeatPasswordInput).background = resources.getDrawable(R.drawable.selector_edittext_login)
            findViewById<EditText>(ViewIds.repeatPasswordInput).setTextColor(resources.getColor(R.color.blackVimeo))
        }

        return isValid
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Cleared before the login check, so it happens on both branches.
        DeepLinkHandler.clearPendingLink()

        if (MobifyApplication.getInstance().getLogin(false) == null) {
            setContentView(R.layout.activity_reset_password)

            //set background
            Picasso.with(this)
                    .load(R.drawable.bg_login)
                    .placeholder(R.drawable.shape_talkative)
                    .error(R.drawable.shape_talkative)
                    .noFade().into(findViewById<ImageView>(ViewIds.loginBackgroundImage))

            userId = intent.getStringExtra(ID_PARAM)
            resetKey = intent.getStringExtra(KEY_PARAM)

            findViewById<EditText>(ViewIds.passwordInput).onFocusChangeListener = createFocusListener()
            findViewById<EditText>(ViewIds.repeatPasswordInput).onFocusChangeListener = createFocusListener()
            findViewById<EditText>(ViewIds.passwordInput).addTextChangedListener(createTextWatcher())
            findViewById<EditText>(ViewIds.repeatPasswordInput).addTextChangedListener(createTextWatcher())

            findViewById<Button>(ViewIds.submitButton).setOnClickListener { view ->
                if (this.validateInputs()) {
                    // The password sent is the field text at click time. onStart and onFinish
                    // bracket the request with the spinner, and an empty error message falls back
                    // to generic_error.
                    ProfileManager.getInstance().resetPassword(userId, resetKey, findViewById<EditText>(ViewIds.passwordInput).text.toString(),
                            object: ProfileManager.ProfileCallback {
                                override fun onFinish() { hideLoadingSpinner() }
                                override fun onStart() { showLoadingSpinner() }
                                override fun onError(message: String) {
                                    if (StringUtils.isNotEmpty(message)) { showError(message) }
                                    else { showError(getString(R.string.generic_error)) }
                                }
                                override fun onSuccess() {
                                    // NEW_TASK with CLEAR_TASK drops this screen and everything
                                    // below it from the back stack, so pressing back from
                                    // MainActivity cannot return to the reset form.
                                    startActivity(Intent(this@ResetPasswordActivity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                                    finish()
                                }
                            })
                } else { showError(getString(R.string.invalid_fields)) }
            }
        } else {
            // A logged-in user is sent to LoginRegisterActivity instead, and this screen closes.
            startActivity(Intent(this, LoginRegisterActivity::class.java))
            finish()
        }
    }

    companion object {
        const val ID_PARAM = "ID_PARAM"
        const val KEY_PARAM = "KEY_PARAM"
    }
}
