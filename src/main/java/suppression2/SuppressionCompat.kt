/*
 * Attaches one throwable as suppressed to another. The platform addSuppressed is used when
 * SDK_INT, read once by reflection, is 19 or higher or cannot be read. Otherwise the call is
 * passed to ThrowableSuppressor.
 */
package suppression2

import suppression.ThrowableSuppressor

open class SuppressionCompat : ThrowableSuppressor() {

	override fun addSuppressed(cause: Throwable, exception: Throwable) {

		when {
			isAtLeastSdk(19) -> {
				cause.addSuppressed(exception)
				return
			}

			else -> {
				super.addSuppressed(cause, exception)
				return
			}
		}
	}

	private fun isAtLeastSdk(version : Int) : Boolean {
		val sdkInt = SdkVersion.sdkInt

		// We treat null as super new.
		return sdkInt == null || sdkInt >= version
	}

	private object SdkVersion {
		@JvmField
		val sdkInt : Int?

		init {
			var sdkInt : Int? = null

			try {
				val buildClass = Class.forName("android.os.Build\$" + "VERSION")
				val sdkIntField = buildClass.getField("SDK_INT")

				val sdkIntObject = sdkIntField.get(null)

				if (sdkIntObject is Int) {
					sdkInt = sdkIntObject
				}
			}

			catch (t : Throwable) {
				sdkInt = null
			}

			// A zero or negative level is stored as null and so counts as new.
			this.sdkInt = if (sdkInt != null && 0 < sdkInt) sdkInt else null
		}
	}
}
