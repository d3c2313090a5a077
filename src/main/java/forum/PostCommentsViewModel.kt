/*
 * Holds the state of a post's comment screen: a paged list of answers, the load state, the total
 * answer count, and the state of posting a new answer. PostCommentDataSourceFactory writes load
 * state into initialState. Each time a data source is invalidated, LivePagedListBuilder creates a
 * new one, and totalCount switches to follow it. After a successful post, postAnswer calls retry,
 * so the list reloads from a fresh data source. Instances are created only through
 * ViewModelFactory.
 */
package forum

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.MutableLiveData
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.NetworkState
import media.talkative.mobify.models.AccountComment
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.forum.data.PostCommentDataSource
import app.forum.data.PostCommentDataSourceFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A null postId is sent to the data source factory as 0, and it makes postAnswer do nothing.
 */
class PostCommentsViewModel private constructor(private val postId: Long?) : ViewModel() {

    /**
     * Shared with the data source factory, which reports load progress into it; outside code sees
     * it read-only as networkState.
     */
    private val initialState: MutableLiveData<NetworkState>
    /**
     * Tracks only postAnswer requests. It is separate from the list load state.
     */
    private val postState: MutableLiveData<NetworkState>
    private val dataSourceFactory: PostCommentDataSourceFactory

    val networkState: LiveData<NetworkState>
        get() = initialState

    val postNetworkState: LiveData<NetworkState>
        get() = postState

    val answers: LiveData<PagedList<AccountComment>>

    val totalCount: LiveData<Int>

    init {
        this.initialState = MutableLiveData()
        this.postState = MutableLiveData()
        this.dataSourceFactory = PostCommentDataSourceFactory(
            postId ?: 0L,
            MobifyApplication.getInstance().centurionInterface,
            initialState
        )
        // Page size 10, remaining paging options left at their defaults
        this.answers = LivePagedListBuilder(dataSourceFactory, 10).build()

        // Observers keep a single LiveData even though invalidation replaces the data source
        // behind it.
        this.totalCount = Transformations.switchMap<PostCommentDataSource, Int>(dataSourceFactory.getDataSourceLiveData()) { selectTotalCount(it) }
    }

    private fun selectTotalCount(dataSource: PostCommentDataSource): LiveData<Int> {
        return dataSource.totalCount
    }

    /**
     * Invalidating makes the paging library build a new data source and load from the first page
     * again. If no data source exists yet, nothing happens.
     */
    fun retry() {
        val dataSource = dataSourceFactory.getDataSource()
        dataSource?.invalidate()
    }

    fun postAnswer(answer: String) {

        // Without a postId or a login token the call returns silently, and postState is left
        // unchanged.
        if (postId == null) return

        val sessionRetriever = MobifyApplication.getInstance()

        val login = sessionRetriever.login
        val token = login?.token ?: return

        // postValue is used here and in the callbacks because it is safe to call from any thread.
        postState.postValue(NetworkState.LOADING)
        sessionRetriever.centurionInterface
            .addForumComment(token, postId, postId, null, answer, "active")
            .enqueue(object : Callback<AccountComment> {

                // Retrofit also calls this for non-2xx responses; those are reported as an error.
                override fun onResponse(call: Call<AccountComment>, response: Response<AccountComment>) {
                    if (!response.isSuccessful) {
                        val error = RuntimeException("HTTP " + response.code() + " " + response.message())
                        postState.postValue(NetworkState.error(error.message, error))
                        return
                    }
                    postState.postValue(NetworkState.LOADED)
                    // Reloads the list so the new answer appears in it.
                    this@PostCommentsViewModel.retry()
                }

                override fun onFailure(call: Call<AccountComment>, t: Throwable) {
                    postState.postValue(NetworkState.error(t.message, t))
                }
            })
    }

    /**
     * The constructor is private, so this factory is the only way to create the view model with
     * its postId.
     */
    class ViewModelFactory(private val postId: Long?) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return PostCommentsViewModel(postId) as T
        }
    }
}
