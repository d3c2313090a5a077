package masking

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A phone number typed into a masked field is shown in the mask's format and its digits are extracted. */
@RunWith(RobolectricTestRunner::class)
class MaskedTextWatcherTest {

    @Test
    fun formatsAndExtractsAPhoneNumber() {
        val field = EditText(RuntimeEnvironment.getApplication())
        val values = mutableListOf<Pair<Boolean, String>>()
        val watcher = MaskedTextWatcher("([00]) [00000]-[0000]", true, field, null) { complete, value ->
            values.add(complete to value)
        }
        field.addTextChangedListener(watcher)

        field.append("119")
        assertEquals("(11) 9", field.text.toString())
        assertEquals(false to "119", values.last())

        field.append("8765-43a21")
        assertEquals("(11) 98765-4321", field.text.toString())
        assertEquals(15, field.selectionStart)
        assertEquals(true to "11987654321", values.last())
        assertEquals("11987654321", watcher.getValue())
    }
}
