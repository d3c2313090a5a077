package suppression

import app.util2.attachSuppressed
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import suppression2.SuppressionCompat

/**
 * The reflective suppressor, the platform one and attachSuppressed record the suppressed exception on its cause.
 * On Android: SuppressionCompat reads android.os.Build, whose class would fail to load on a plain JVM.
 */
@RunWith(RobolectricTestRunner::class)
class ThrowableSuppressorTest {

    @Test
    fun recordsTheSuppressedException() {
        for (suppressor in listOf(ThrowableSuppressor(), SuppressionCompat())) {
            val cause = IllegalStateException("cause")
            val suppressed = RuntimeException("while closing")
            suppressor.addSuppressed(cause, suppressed)
            assertArrayEquals(arrayOf<Throwable>(suppressed), cause.suppressed)
        }
    }

    @Test
    fun attachSuppressedSkipsTheExceptionItself() {
        val cause = IllegalStateException("cause")
        val suppressed = RuntimeException("while closing")
        cause.attachSuppressed(cause)
        cause.attachSuppressed(suppressed)
        assertArrayEquals(arrayOf<Throwable>(suppressed), cause.suppressed)
    }
}
