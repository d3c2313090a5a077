package app.util2

/**
 * Supplies Version.INITIAL.
 */
internal object Versions {
    @JvmStatic
    fun defaultVersion(): Version = Version(1, 0, 0)
}
