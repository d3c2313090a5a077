package app.util.order

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** The natural order sorts ascending; its reverse sorts descending and reverses back to it. */
class NaturalOrderComparatorTest {

    @Test
    @Suppress("UNCHECKED_CAST")
    fun sortsInNaturalOrderAndItsReverse() {
        val words = listOf("pear", "apple", "fig") as List<Comparable<Any>>
        assertEquals(listOf("apple", "fig", "pear"), words.sortedWith(NaturalOrderComparator))
        assertEquals(listOf("pear", "fig", "apple"), words.sortedWith(NaturalOrderComparator.reversed()))
        assertSame(NaturalOrderComparator, NaturalOrderComparator.reversed().reversed())
    }
}
