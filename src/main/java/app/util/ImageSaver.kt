/*
 * Streams an HTTP response body into a file under the image cache and reports success as a
 * Boolean. The isMovie flag picks between the video path and the external image path. Any
 * IOException ends with false and is not rethrown.
 */
package app.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.ResponseBody

class ImageSaver {
    companion object Saver {
        fun saveBody(
            body: ResponseBody,
            imageName: String,
            isMovie: Boolean
        ): Boolean {
            var result = false
            val fullPath: String = if(isMovie) {
                ImageCache.getVideoPath(imageName)
            } else {
                ImageCache.getExternalImagePath((imageName))
            }
            try {
                val file = File(fullPath)
                file.parentFile!!.mkdirs()
                // Any older file at the same path is removed first, so each download starts from
                // an empty file.
                if(file.exists()) {
                    file.delete()
                }
                var inputStream: InputStream? = null
                var outputStream: FileOutputStream? = null
                try {
                    val fileReader = ByteArray(4096)
                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(file)
                    while (true) {
                        val read = inputStream.read(fileReader)
                        // read returns -1 at end of stream, and a 0 also stops the loop. Data is
                        // copied in chunks of up to 4096 bytes.
                        if (read <= 0) {
                            break
                        }
                        outputStream.write(fileReader, 0, read)
                    }
                    outputStream.flush()
                    // This is set only after every chunk has been written and flushed. A failure
                    // partway through leaves false, and the partly written file stays on disk.
                    result = true
                } catch (e: IOException) {
                    // A failed download leaves the result false
                } finally {
                    inputStream?.close()
                    outputStream?.close()
                }
            } catch (e: IOException) {
            }
            return result
        }
    }
}
