package media.talkative.mobify.base

/**
 * NetworkState hold the state of network
 *
 * loaded [Status.SUCCESS]
 * loading [Status.LOADING]
 * error [Status.FAILED]
 */
@Suppress("DataClassPrivateConstructor")
data class NetworkState private constructor(
    val status: Status,
    // error message
    val msg: String? = null,
    val exception: Throwable? = null
) {
    enum class Status {
        LOADING,
        SUCCESS,
        FAILED
    }

    /**
     * With the constructor private, LOADING, LOADED and error() are the only ways to build a
     * state.
     */
    companion object {
        /**
         * Loading in progress
         */
        val LOADING = NetworkState(Status.LOADING)

        /**
         * Loaded successfully
         */
        val LOADED = NetworkState(Status.SUCCESS)

        /**
         * Always FAILED; msg and throwable may both be null.
         */
        fun error(msg: String?, throwable: Throwable? = null) =
            NetworkState(Status.FAILED, msg, throwable)
    }
}
