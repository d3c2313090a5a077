/*
 * Three-part version packed into one Int, one byte per part, which drives ordering, equality and
 * hashing.
 */
package app.util2

public class Version(private val major: Int, private val minor: Int, private val patch: Int) : Comparable<Version> {
    private val code = encode(major, minor, patch)

    companion object {
        @JvmField
        public val INITIAL: Version = Versions.defaultVersion()
    }

    private fun encode(major: Int, minor: Int, patch: Int): Int {
        require(major in 0..0xFF && minor in 0..0xFF && patch in 0..0xFF) {
            "Version components are out of range: $major.$minor.$patch"
        }
        // Example: 1.2.3 gives 65536 + 512 + 3 = 66051; with each part at most 255 the code stays
        // below 2^24, so the subtraction in compareTo cannot overflow.
        return major.shl(16) + minor.shl(8) + patch
    }

    override fun compareTo(other: Version) = this.code - other.code
    override fun equals(other: Any?) = (this === other) || (other is Version && this.code == other.code)
    override fun hashCode() = code
    override fun toString() = "$major.$minor.$patch"
}
