/*
 * Formats an EditText live against a mask in which each '#' takes one digit and every other
 * character is copied as is; the constructor registers the watcher on the field, and digits
 * returns the entry without mask characters.
 */
package app.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class PhoneMaskWatcher : TextWatcher
{
    private val input: EditText
    private val mask: String

    constructor(input: EditText, mask: String)
    {
        this.input = input
        this.mask = mask

        this.input.addTextChangedListener(this)
    }

    val digits: String get()
    {
        val s = this.input.text.toString().replace("[^0-9]".toRegex(), "")
        return s
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int)
    {
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int)
    {
        // Detached while rewriting, since setText would call onTextChanged again. Output stops
        // once digits run out: mask "(##) ####" with digits "11" gives "(11", without the closing
        // parenthesis; digits beyond the last '#' are dropped.
        this.input.removeTextChangedListener(this)

        var s = sequence.toString().replace("[^0-9]".toRegex(), "")
        var result = ""
        var p = 0

        for (i in 0 until this.mask.length)
        {
            if (p < s.length)
            {
                val m: Char = this.mask[i]

                if (m == '#') {
                    result += s[p]
                    p += 1
                }
                else {
                    result += m
                }
            }
        }

        this.input.setText(result)
        this.input.setSelection(result.length)
        this.input.addTextChangedListener(this)
    }

    override fun afterTextChanged(editable: Editable?) {
    }
}
