/*
 * Reformats an EditText as a money amount on each edit, reading all typed digits as cents, and can
 * copy the result into a label through a format string. The constructor registers the watcher, and
 * onTextChanged detaches it while rewriting so its own setText does not fire it again.
 */
package app.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import java.util.Locale

class AmountFormatWatcher(private val input: EditText, private val label: TextView?, private val labelFormat: String?): TextWatcher {
    init {
        input.addTextChangedListener(this)
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        input.removeTextChangedListener(this)
        val digits = "[^0-9]".toRegex().replace(s.toString(), "")
        if(digits.isNotEmpty()) {
            // Digits "1234567" give 12345.67, shown as "12,345.67" under an English default
            // locale.
            val currency = String.format(Locale.getDefault(),"%,.2f", digits.toDouble() / 100)
            input.setText(currency)
            input.setSelection(currency.length)
            label?.let { labelFormat?.also { label.text = String.format(it, currency) } }
        }
        input.addTextChangedListener(this)
    }

    fun getDigits(): String {
        return input.text.toString().replace(Regex("[^0-9]"), "")
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
