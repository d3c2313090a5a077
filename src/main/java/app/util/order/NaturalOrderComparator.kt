package app.util.order

/**
 * A comparator that orders [Comparable] objects using their natural order.
 */
internal object NaturalOrderComparator : Comparator<Comparable<Any>> {
    /**
     * Compares two [Comparable] objects in natural order.
     *
     * @param a    First object to compare.
     * @param b    Second object to compare.
     * @return The result of comparing the two objects with their natural comparator.
     */
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return a.compareTo(b)
    }

    /**
     * Returns the shared reverse object rather than a wrapper, so reversing twice yields this
     * object again.
     */
    override fun reversed(): Comparator<Comparable<Any>> {
        return ReverseOrderComparator
    }
}
