package player.state

import android.annotation.SuppressLint

/**
 * A simple utility class to display the current player time in application.
 *
 */
object TimeFormatter {
    /**
     * Returns the current time in minutes and seconds.
     *
     * @param timeInSeconds The current time in seconds.
     * @return The formatted time string in minutes and seconds.
     */
    @JvmStatic
    @SuppressLint("DefaultLocale")
    fun formatTime(timeInSeconds: Float): String {
        // Both parts are truncated, not rounded: 125.7 gives "2:05" and 59.9 gives "0:59".
        return String.format("%d:%02d", (timeInSeconds / 60f).toInt(), (timeInSeconds % 60).toInt())
    }
}
