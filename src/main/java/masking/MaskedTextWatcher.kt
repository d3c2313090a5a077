/*
 * Reformats an EditText through a compiled mask as the user types and reports the unmasked value
 * and whether it is complete. onTextChanged computes the formatted text and cursor and stores them
 * in fields, which afterTextChanged then writes into the field. An optional wrapped TextWatcher
 * receives the before and after callbacks. With autocomplete on, gaining focus masks the current
 * text.
 */
package masking

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import java.lang.ref.WeakReference
import maskformat.Mask
import maskinput.MaskInput

class MaskedTextWatcher(
        format: String,
        private val autocomplete: Boolean,
        field: EditText,
        private var listener: TextWatcher?,
        private var valueListener: ValueListener?) : TextWatcher, View.OnFocusChangeListener {

    fun interface ValueListener {
        fun onValueChanged(complete: Boolean, value: String)
    }

    private val formatter = Mask.compile(format)
    /**
     * Held weakly, so field operations do nothing once the EditText is collected.
     */
    private val fieldRef = WeakReference<EditText>(field)
    private var cursorPosition = 0
    private var pendingText = ""

    fun getValue(): String = formatter.value()

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        listener?.beforeTextChanged(text, start, count, after)
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        val isRemoval = before > 0
        // Typing one character at index 3 gives cursor 4, while a deletion keeps the cursor at
        // start.
        val cursor = if (isRemoval) start else start + count
        val result = formatter.mask(
                MaskInput(text = text.toString(), cursorPosition = cursor),
                if (autocomplete && !isRemoval) true else false)
        pendingText = result.text.formatted
        cursorPosition = if (isRemoval) start else result.text.cursor
        valueListener?.onValueChanged(result.complete, result.value)
    }

    override fun afterTextChanged(edit: Editable?) {
        // Detaching first stops the replace below from re-entering this watcher and looping; the
        // watcher is reattached afterward.
        fieldRef.get()?.removeTextChangedListener(this)
        edit?.replace(0, edit.length, pendingText)
        fieldRef.get()?.setSelection(cursorPosition)
        fieldRef.get()?.addTextChangedListener(this)
        listener?.afterTextChanged(edit)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!autocomplete || !hasFocus) {
            return
        }

        val text = if (fieldRef.get()?.text!!.isEmpty()) {
            ""
        } else {
            fieldRef.get()?.text.toString()
        }

        // The cursor starts at the end, so masking treats the whole text as typed.
        formatter.mask(MaskInput(text = text, cursorPosition = text.length), autocomplete).run {
            fieldRef.get()?.setText(this.text.formatted)
            fieldRef.get()?.setSelection(this.text.cursor)
            valueListener?.onValueChanged(this.complete, this.value)
        }
    }
}
