/*
 * Pages the forum post list for the Paging library by page number, starting at 1. Each load
 * executes the API call synchronously with the current login token and reports LOADING, then
 * LOADED or an error, through the shared network-state LiveData. Null results are turned into
 * empty lists before they reach the callbacks.
 */
package app.forum.data

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import api.MobifyApi
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.NetworkState
import media.talkative.mobify.base.api.Paginator

class PostDataSource internal constructor(
        private val api: MobifyApi,
        private val networkState: MutableLiveData<NetworkState>
) : PageKeyedDataSource<Int, ForumPost>() {

    /**
     * Returns null when the call throws or the body is missing; loadBefore and loadInitial treat
     * null as an empty page, while loadAfter leaves the page unloaded.
     */
    private fun loadPage(page: Int): Paginator<ForumPost>? {
        var paginator: Paginator<ForumPost>? = null

        networkState.postValue(NetworkState.LOADING)

        val login = MobifyApplication.getInstance().getLogin()
        val call = api.getForumPosts(login?.token, page)

        try {
            val response = call.execute()
            networkState.postValue(NetworkState.LOADED)
            paginator = response.body()
        } catch (e: Exception) {
            networkState.postValue(NetworkState.error(e.message, e))
        }

        return paginator
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, ForumPost>) {
        val page = loadPage(params.key) ?: return

        val posts = page.results ?: emptyList()

        // The next key is params.key + 1 whether or not the page has a next link.
        callback.onResult(posts, params.key + 1)
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, ForumPost>) {
        // The previous key is worked out before the request: key 4 gives 3, and key 1 gives null
        // to stop backward paging.
        val key = if (params.key.equals(1)) null else params.key - 1

        val page = loadPage(params.key)
        val posts = page?.results  ?: emptyList()

        callback.onResult(posts, key)
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, ForumPost>) {
        val page = loadPage(1)
        // Page 1 never has a previous key; the next key is 2 only when the response has a next
        // link.
        val key = if (page?.next != null) 2 else null
        val posts = page?.results ?: emptyList()

        callback.onResult(posts, null, key)
    }

}
