/*
 * Collects a donor's personal, address, amount and payment details, checks them on the device, and
 * sends them as one JSON object through centurionInterface.donateToOrganization. The donate button
 * runs submitDonation, which calls validateFields to mark bad fields with an invalid border and
 * then builds the request text, passing free text through jsonEscape. The async callbacks then
 * either show a success dialog that closes the activity or show an error. The chosen payment
 * method is kept as a Boolean tag on the radio_card and radio_boleto layouts; onRadioClick sets
 * it, and both validation and submission read it. Leaving the postal field with exactly eight
 * characters calls lookupAddress, which fills the street, neighborhood, city and uf fields from
 * getCepAddress.
 */
package media.talkative.mobify.views.donation

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import br.com.cni.talkative.R

import app.ids.ViewIds
import app.util.AmountFormatWatcher
import app.util.PhoneMaskWatcher

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

import de.hdodenhof.circleimageview.CircleImageView

import media.talkative.mobify.base.BaseToolbarActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.components.CustomButton
import media.talkative.mobify.models.CEPAddress

import okhttp3.ResponseBody

/**
 * Holds no state of its own apart from the three input helpers below and the tags on the two radio
 * layouts.
 */
class DonationActivity : BaseToolbarActivity() {
    /**
     * Assigned in onCreate before the donate button gets its listener. validateFields and
     * submitDonation read its digits, so they must not run before onCreate has finished.
     */
    private lateinit var inputCpf: PhoneMaskWatcher
    /**
     * Built in onCreate on edt_value. Its getDigits text is the amount in hundredths, which
     * submitDonation divides by 100.
     */
    private lateinit var inputValue: AmountFormatWatcher
    /**
     * Built with a mask of sixteen '#' placeholders, which matches the 16-digit minimum in
     * validateFields.
     */
    private lateinit var inputCardNumber: PhoneMaskWatcher

    /**
     * Shows an explanation of the CVV field. It runs when layout_cvv_hint is tapped and is
     * dismissed by its close layout or by cancelling.
     */
    private fun showCvvHintDialog() {
        val builder = AlertDialog.Builder(this, R.style.AppTheme_CustomDialog)
        val cvvDialogView = layoutInflater.inflate(R.layout.donation_cvv_hint_dialog, null)
        val dialog = builder.setCancelable(true).setView(cvvDialogView).create()
        // create() has already built the window, so the non-null assertion holds here. The flag
        // blurs whatever is behind the dialog.
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
        cvvDialogView.findViewById<LinearLayout>(ViewIds.layout_cvv_dialog_close).setOnClickListener {
            dialog.dismiss()
        }

        showDialog(dialog)
    }

    /**
     * The dialog_alert layout is reused, with the OK button hidden, so the dialog can only be
     * closed with the close icon or by cancelling it.
     */
    private fun showSuccessDialog() {
        val builder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.dialog_alert, null)
        val dialog = builder.setCancelable(true).setView(dialogView).create()

        dialogView.findViewById<ImageView>(ViewIds.img_alert_icon).visibility = View.VISIBLE
        dialogView.findViewById<ImageView>(ViewIds.img_alert_icon).setImageResource(R.drawable.ic_success_icon)
        dialogView.findViewById<TextView>(ViewIds.txt_title).text =
                getString(R.string.donation_success_title)
        dialogView.findViewById<TextView>(ViewIds.txt_description).text =
                getString(R.string.donation_success_description)
        dialogView.findViewById<CustomButton>(ViewIds.btn_ok).visibility = View.GONE
        dialogView.findViewById<CircleImageView>(ViewIds.img_close).setOnClickListener { dialog.dismiss() }
        // Cancelling also dismisses a dialog, so every way of closing this dialog ends the
        // activity after a successful donation.
        dialog.setOnDismissListener { finish() }

        showDialog(dialog)
    }


    /**
     * Returns true only when every required field passes. It does not stop at the first failure,
     * so all bad fields are marked in one pass. The complement field is neither reset nor checked.
     */
    private fun validateFields(): Boolean {
        /* Resets the border colors */
        findViewById<EditText>(ViewIds.edt_full_name).setBackgroundResource(R.drawable.border_field)
        // Every border is reset first, so that marks left from an earlier attempt disappear once
        // that field is fixed.
        findViewById<EditText>(ViewIds.edt_cpf).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(ViewIds.edt_email).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(ViewIds.edt_address).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(ViewIds.edt_number).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(ViewIds.edt_city).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(ViewIds.edt_uf).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(ViewIds.edt_postal).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(ViewIds.edt_neighborhood).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(ViewIds.edt_value).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(ViewIds.edt_card_number).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(ViewIds.edt_card_month).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(ViewIds.edt_card_year).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(ViewIds.edt_card_cvv).setBackgroundResource(R.drawable.border_field)

        var isValid = true

        if (findViewById<EditText>(ViewIds.edt_full_name).text.isEmpty()) {
            findViewById<EditText>(ViewIds.edt_full_name)
                    .setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        // The CPF mask has eleven '#' placeholders, so fewer than 11 digits means the CPF is
        // incomplete.
        if (inputCpf.digits.length < 11) {
            findViewById<EditText>(ViewIds.edt_cpf)
                    .setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        if (findViewById<EditText>(ViewIds.edt_email).text.isEmpty()) {
            findViewById<EditText>(ViewIds.edt_email)
                    .setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        if (findViewById<EditText>(ViewIds.edt_address).text.isEmpty()) {
            findViewById<EditText>(ViewIds.edt_address)
                    .setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        if (findViewById<EditText>(ViewIds.edt_number).text.isEmpty()) {
            findViewById<EditText>(ViewIds.edt_number)
                    .setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        if (findViewById<EditText>(ViewIds.edt_neighborhood).text.isEmpty()) {
            findViewById<EditText>(ViewIds.edt_neighborhood)
                    .setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        if (findViewById<EditText>(ViewIds.edt_city).text.isEmpty()) {
            findViewById<EditText>(ViewIds.edt_city)
                    .setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        // Only the length is checked here: any two characters pass, for example "SP".
        if (findViewById<EditText>(ViewIds.edt_uf).text.length < 2) {
            findViewById<EditText>(ViewIds.edt_uf)
                    .setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        // Only the length is checked on the raw text. "01310-100" (9 characters) passes, but
        // "0131010" (7 characters) fails.
        if (findViewById<EditText>(ViewIds.edt_postal).text.length < 8) {
            findViewById<EditText>(ViewIds.edt_postal)
                    .setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        // The amount must be present and above zero. Digits "0" fail, while "1250" (12.50) passes.
        if (inputValue.getDigits().isEmpty()) {
            findViewById<EditText>(ViewIds.edt_value)
                    .setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        } else if (inputValue.getDigits().toInt() <= 0) {
            findViewById<EditText>(ViewIds.edt_value)
                    .setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        // The cast requires the tag to be a Boolean. onCreate sets it before any click can reach
        // this code. Card fields are checked only when card payment is selected.
        if (findViewById<LinearLayout>(ViewIds.radio_card).tag as Boolean) {
            if (inputCardNumber.digits.length < 16) {
                findViewById<EditText>(ViewIds.edt_card_number)
                        .setBackgroundResource(R.drawable.border_field_invalid)
                isValid = false
            }

            if (findViewById<EditText>(ViewIds.edt_card_month).text.length < 2) {
                findViewById<EditText>(ViewIds.edt_card_month)
                        .setBackgroundResource(R.drawable.border_field_invalid)
                isValid = false
            }

            if (findViewById<EditText>(ViewIds.edt_card_year).text.length < 4) {
                findViewById<EditText>(ViewIds.edt_card_year)
                        .setBackgroundResource(R.drawable.border_field_invalid)
                isValid = false
            }

            // A CVV of three or four characters passes, since only the minimum length is checked.
            if (findViewById<EditText>(ViewIds.edt_card_cvv).text.length < 3) {
                findViewById<EditText>(ViewIds.edt_card_cvv)
                        .setBackgroundResource(R.drawable.border_field_invalid)
                isValid = false
            }
        }

        return isValid
    }

    /* Escapes user text so it can be placed inside a JSON string literal */
    private fun jsonEscape(text: CharSequence): String =
            JsonPrimitive(text.toString()).toString().removeSurrounding("\"")

    /**
     * Runs from the donate button. Invalid fields produce an invalid_fields error and no request.
     * When no login is stored, nothing happens: there is no spinner and no message.
     */
    private fun submitDonation() {
        if (validateFields()) {
            val login = MobifyApplication.getInstance().login

            login?.let {
                showLoadingSpinner()

                // The amount is sent as a decimal string. Digits "1250" become 1250.0 / 100 =
                // 12.5, which is sent as "12.5".
                val value = (inputValue.getDigits().toDouble() / 100).toString()

                val json = JsonParser()

                // Builds the request body for boleto payment. Name, address and the other free
                // text go through jsonEscape, so a quote typed as a"b becomes a\"b and the literal
                // stays valid JSON. donor_address joins address, neighborhood and complement,
                // separated by spaces.
                var donationData =
                        "{" +
                                "\"donor_name\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_full_name).text)}\"," +
                                "\"donor_cpf\": \"${inputCpf.digits}\"," +
                                "\"donor_email\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_email).text)}\"," +
                                "\"donor_address\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_address).text)} " +
                                "${jsonEscape(findViewById<EditText>(ViewIds.edt_neighborhood).text)} ${jsonEscape(findViewById<EditText>(ViewIds.edt_complement).text)}\"," +
                                "\"donor_address_number\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_number).text)}\"," +
                                "\"donor_city\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_city).text)}\"," +
                                "\"donor_uf\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_uf).text)}\"," +
                                "\"donor_postal\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_postal).text)}\"," +
                                "\"donnation_value\": \"$value\"," +
                                "\"payment\": \"${if (findViewById<LinearLayout>(ViewIds.radio_card).tag as Boolean) "credito"
                                else "boleto"}\"" +
                                "}"

                // With card payment the whole body is replaced by the same keys plus the card
                // fields. credit_card_name repeats the donor's full name.
                if (findViewById<LinearLayout>(ViewIds.radio_card).tag as Boolean) {
                    donationData =
                            "{" +
                                    "\"donor_name\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_full_name).text)}\"," +
                                    "\"donor_cpf\": \"${inputCpf.digits}\"," +
                                    "\"donor_email\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_email).text)}\"," +
                                    "\"donor_address\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_address).text)} " +
                                    "${jsonEscape(findViewById<EditText>(ViewIds.edt_neighborhood).text)} ${jsonEscape(findViewById<EditText>(ViewIds.edt_complement).text)}\"," +
                                    "\"donor_address_number\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_number).text)}\"," +
                                    "\"donor_city\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_city).text)}\"," +
                                    "\"donor_uf\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_uf).text)}\"," +
                                    "\"donor_postal\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_postal).text)}\"," +
                                    "\"donnation_value\": \"$value\"," +
                                    "\"payment\": \"${if (findViewById<LinearLayout>(ViewIds.radio_card).tag as Boolean) "credito"
                                    else "boleto"}\"," +
                                    "\"credit_card_number\": \"${inputCardNumber.digits.replace("[^0-9]".toRegex(), "")}\"," +
                                    "\"credit_card_validate_month\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_card_month).text)}\"," +
                                    "\"credit_card_validate_year\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_card_year).text)}\"," +
                                    "\"credit_card_name\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_full_name).text)}\"," +
                                    "\"credit_card_cvv\": \"${jsonEscape(findViewById<EditText>(ViewIds.edt_card_cvv).text)}\"" +
                                    "}"
                }

                // The organization id comes from an integer resource and is sent as text. The body
                // string is parsed back into a JsonObject here, so any text that breaks the JSON
                // syntax would make Gson throw before the call is made.
                val call =
                        MobifyApplication.getInstance()
                                .centurionInterface
                                .donateToOrganization(
                                        it.token, resources.getInteger(R.integer.restrictedOrganizationId).toString(),
                                        json.parse(donationData).asJsonObject
                                )

                // Every callback below hides the spinner first, so the loading state ends on each
                // outcome.
                val executor = Executor<ResponseBody>()
                executor.execAsync(
                        call,
                        object : APICallbackImpl<ResponseBody>() {
                            // On success the dialog is shown. Dismissing it finishes the activity.
                            override fun onSuccess(response: ResponseBody?) {
                                hideLoadingSpinner()

                                showSuccessDialog()
                            }

                            override fun onError(message: String?) {
                                hideLoadingSpinner()
                                showError(getString(R.string.generic_error))
                            }

                            // A non-null error array shows the "error" string of its first
                            // element. Otherwise the generic message is shown.
                            override fun onFieldError(errors: JsonArray?) {
                                hideLoadingSpinner()
                                if (errors != null) {
                                    showError(errors[0].asJsonObject["error"].asString)
                                } else {
                                    showError(getString(R.string.generic_error))
                                }
                            }

                            // The server's own message is shown when there is one, and the generic
                            // message otherwise.
                            override fun onServerError(errorMessage: String?) {
                                hideLoadingSpinner()
                                if (errorMessage != null) showError(errorMessage)
                                else showError(getString(R.string.generic_error))
                            }
                        }
                )
            }
        } else {
            showError(getString(R.string.invalid_fields))
        }
    }

    /**
     * Fills the address fields from the given CEP. On success, each field takes the matching value
     * from the response. With a null response, every field is set from null. Only onError is
     * overridden for failures.
     */
    private fun lookupAddress(cep: String) {
        showLoadingSpinner()
        val call = MobifyApplication.getInstance().centurionInterface.getCepAddress(cep)

        val executor = Executor<CEPAddress>()
        executor.execAsync(
                call,
                object : APICallbackImpl<CEPAddress>() {
                    override fun onSuccess(response: CEPAddress?) {
                        findViewById<EditText>(ViewIds.edt_neighborhood).setText(response?.neighborhood)
                        findViewById<EditText>(ViewIds.edt_uf).setText(response?.state)
                        findViewById<EditText>(ViewIds.edt_city).setText(response?.city)
                        findViewById<EditText>(ViewIds.edt_address).setText(response?.street)
                        // The spinner is hidden only after the four fields are written.
                        hideLoadingSpinner()
                    }

                    override fun onError(message: String?) {
                        hideLoadingSpinner()
                    }
                }
        )
    }

    /**
     * Sets up the helpers and listeners. The donate button's listener is attached last, after
     * inputCpf, inputValue and inputCardNumber exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donation)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<LinearLayout>(ViewIds.layout_cvv_hint)
                .setOnClickListener { showCvvHintDialog() }

        // Both tags are set before onRadioClick so that neither stays null. onRadioClick then
        // marks card as the default choice, which shows the card fields.
        findViewById<LinearLayout>(ViewIds.radio_card).tag = false
        findViewById<LinearLayout>(ViewIds.radio_boleto).tag = false
        onRadioClick(findViewById<LinearLayout>(ViewIds.radio_card) as View)

        inputValue =
                AmountFormatWatcher(
                        findViewById<EditText>(ViewIds.edt_value),
                        findViewById<TextView>(ViewIds.txt_value_formatted),
                        getString(R.string.donation_value_fmt)
                )
        // The starting value is set only after AmountFormatWatcher has been built on this field.
        findViewById<EditText>(ViewIds.edt_value).setText("0")

        // Any focus change clears an invalid border, so a field marked by validateFields looks
        // normal again once the user touches it.
        val onFocusListener =
                View.OnFocusChangeListener { view, _ ->
                    view.setBackgroundResource(R.drawable.border_field)
                }
        findViewById<EditText>(ViewIds.edt_full_name).onFocusChangeListener = onFocusListener
        findViewById<EditText>(ViewIds.edt_cpf).onFocusChangeListener = onFocusListener
        findViewById<EditText>(ViewIds.edt_email).onFocusChangeListener = onFocusListener
        findViewById<EditText>(ViewIds.edt_address).onFocusChangeListener = onFocusListener
        findViewById<EditText>(ViewIds.edt_number).onFocusChangeListener = onFocusListener
        findViewById<EditText>(ViewIds.edt_city).onFocusChangeListener = onFocusListener
        findViewById<EditText>(ViewIds.edt_uf).onFocusChangeListener = onFocusListener
        findViewById<EditText>(ViewIds.edt_postal).onFocusChangeListener = onFocusListener
        findViewById<EditText>(ViewIds.edt_neighborhood).onFocusChangeListener = onFocusListener
        findViewById<EditText>(ViewIds.edt_value).onFocusChangeListener = onFocusListener
        findViewById<EditText>(ViewIds.edt_card_number).onFocusChangeListener = onFocusListener
        findViewById<EditText>(ViewIds.edt_card_month).onFocusChangeListener = onFocusListener
        findViewById<EditText>(ViewIds.edt_card_year).onFocusChangeListener = onFocusListener
        findViewById<EditText>(ViewIds.edt_card_cvv).onFocusChangeListener = onFocusListener

        // A view holds one focus listener, so this one replaces the shared listener set on
        // edt_postal above. That is why it also resets the border itself.
        findViewById<EditText>(ViewIds.edt_postal)
                .setOnFocusChangeListener { view, hasFocus ->
                    if (!hasFocus) {
                        // The lookup runs only when focus leaves the field and the raw text is
                        // exactly 8 characters. "01310100" triggers it, but "01310-100" does not.
                        if (findViewById<EditText>(ViewIds.edt_postal).text.toString().length == 8)
                                lookupAddress(findViewById<EditText>(ViewIds.edt_postal).text.toString())
                    }
                    view.setBackgroundResource(R.drawable.border_field)
                }

        // The mask has eleven '#' placeholders, matching the CPF length check in validateFields.
        inputCpf = PhoneMaskWatcher(findViewById<EditText>(ViewIds.edt_cpf), "###.###.###-##")

        inputCardNumber =
                PhoneMaskWatcher(findViewById<EditText>(ViewIds.edt_card_number), "####  ####  ####  ####")

        // The drawable is wrapped so that it can be tinted. The tinted arrow is set as the left
        // drawable of the donate button.
        val arrowIcon =
                DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_arrow_white)!!)
        DrawableCompat.setTint(arrowIcon, ContextCompat.getColor(this, R.color.greenTalkativeDark))
        findViewById<CustomButton>(ViewIds.btn_donate)
                .setCompoundDrawablesWithIntrinsicBounds(arrowIcon, null, null, null)
        findViewById<CustomButton>(ViewIds.btn_donate).setOnClickListener { submitDonation() }
    }

    /**
     * Works as a two-option radio group. Both options are cleared, and then the clicked view is
     * checked. The view must be a ViewGroup whose first child is an ImageView.
     */
    fun onRadioClick(view: View) {
        (findViewById<LinearLayout>(ViewIds.radio_card).getChildAt(0) as ImageView)
                .setImageResource(R.drawable.ic_radio_unchecked)
        findViewById<LinearLayout>(ViewIds.radio_card).tag = false

        (findViewById<LinearLayout>(ViewIds.radio_boleto).getChildAt(0) as ImageView)
                .setImageResource(R.drawable.ic_radio_unchecked)
        findViewById<LinearLayout>(ViewIds.radio_boleto).tag = false

        ((view as ViewGroup).getChildAt(0) as ImageView).setImageResource(R.drawable.ic_radio_checked)
        // This tag is the selection state that validateFields and submitDonation read.
        view.tag = true

        // Only the card option shows layout_card_fields. Clicking radio_boleto hides it, and its
        // values are then neither checked nor sent.
        findViewById<LinearLayout>(ViewIds.layout_card_fields).visibility =
                if (view.id == R.id.radio_card) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
    }
}
