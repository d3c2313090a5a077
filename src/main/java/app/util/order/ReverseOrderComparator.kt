package app.util.order

internal object ReverseOrderComparator : Comparator<Comparable<Any>> {
    /**
     * Compares two objects in natural reverse by flipping the argument order in
     * the call to [compareTo].
     *
     * @param a    First object to compare.
     * @param b    Second object to compare.
     * @return The result of comparing the objects with their natural order,
     * flipping the arguments to invert the result.
     */
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return b.compareTo(a)
    }

    /**
     * Reversing returns the natural-order object, so the two objects stay paired however often
     * they are reversed.
     */
    override fun reversed(): Comparator<Comparable<Any>> {
        return NaturalOrderComparator
    }
}
