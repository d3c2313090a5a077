/*
 * Loads a post's forum comments page by page for the Android Paging library, keyed by page number
 * starting at 1. Each load runs the API call synchronously, reports LOADING then LOADED or an
 * error through the shared network-state LiveData, and publishes the server's total comment count.
 * A failed call or a missing body becomes an empty Paginator, so each load still hands a result to
 * its callback.
 */
package app.forum.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import api.MobifyApi
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.NetworkState
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.AccountComment

class PostCommentDataSource internal constructor(
        private val postId: Long,
        private val api: MobifyApi,
        private val networkState: MutableLiveData<NetworkState>
) : PageKeyedDataSource<Int, AccountComment>() {

    /**
     * Latest total comment count from the server, exposed read-only through totalCount.
     */
    private val mutableTotalCount = MutableLiveData<Int>()
    val totalCount: LiveData<Int>
    get() = mutableTotalCount

    private fun loadPage(page: Int): Paginator<AccountComment> {
        var paginator: Paginator<AccountComment>? = null

        networkState.postValue(NetworkState.LOADING)

        // getLogin() may return null, in which case a null token is sent.
        val login = MobifyApplication.getInstance().getLogin()
        val call = api.getForumComments(login?.token, postId, page)

        try {
            val response = call.execute()
            networkState.postValue(NetworkState.LOADED)
            paginator = response.body()

            // Posts only when the count differs from the current value; a missing body posts 0
            // unless the current value is still null.
            if (paginator?.count != totalCount.value) {
                mutableTotalCount.postValue(paginator?.count ?: 0)
            }

            if (paginator == null) {
                paginator = Paginator()
            }

        } catch (e: Exception) {
            networkState.postValue(NetworkState.error(e.message, e))
            paginator = Paginator()
        }

        return paginator
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, AccountComment>) {
        val page = loadPage(params.key)

        // For key 3 with a next link the next key is 4; without a next link forward paging stops.
        val key = if (page.next != null) params.key + 1 else null
        callback.onResult(page.results, key)
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, AccountComment>) {
        val page = loadPage(params.key)
        // Loads the requested page itself and points to the one before it; key 1 gives null, which
        // stops backward paging.
        val key = if (params.key.equals(1)) null else params.key - 1
        callback.onResult(page.results,
                key)
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, AccountComment>) {
        val page = loadPage(1)
        val key = if (page.next != null) 2 else null
        callback.onResult(page.results, null, key)
    }

}
