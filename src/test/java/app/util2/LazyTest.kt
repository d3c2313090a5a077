package app.util2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Each thread-safety mode computes its value on first access only, and a failed first try is retried. */
class LazyTest {

    @Test
    fun initialisesOnceInEachMode() {
        for (mode in LazyThreadSafetyMode.values()) {
            var runs = 0
            val value = lazy(mode) { ++runs }
            assertFalse(value.isInitialized())
            assertEquals(1, value.value)
            assertEquals(1, value.value)
            assertTrue(value.isInitialized())
            assertEquals(1, runs)
        }
    }

    @Test
    fun retriesAfterAFailedInitializer() {
        var runs = 0
        val value = lazy { if (++runs == 1) throw IllegalStateException("first") else "second" }
        assertEquals("first", runCatching { value.value }.exceptionOrNull()?.message)
        assertEquals("second", value.value)
        assertEquals(2, runs)
    }
}
