package app.image

import android.content.Context
import java.io.File

/**
 * Copies a stored image into another folder, such as the cache folder that the FileProvider
 * shares with other apps.
 */
class ImageLoader private constructor() {

    /**
     * Copies the file at sourcePath into folder under the same name, replacing an older copy, and
     * returns the copy's path.
     */
    fun downloadTo(sourcePath: String, folder: File): String {
        val source = File(sourcePath)
        return source.copyTo(File(folder, source.name), overwrite = true).absolutePath
    }

    companion object {
        /** Files only: the context is taken for the callers' form and not needed. */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun with(context: Context): ImageLoader = ImageLoader()
    }
}
