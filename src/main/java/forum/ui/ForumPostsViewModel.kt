/*
 * Exposes forum posts as a LiveData paged list, 50 per page, plus the network state that the data
 * sources report. Calling invalidateDataSource makes the paged list build a new source from the
 * factory and emit fresh data.
 */
package forum.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import androidx.paging.LivePagedListBuilder

import app.forum.data.ForumPost
import app.forum.data.PostDataSourceFactory

import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.NetworkState

class ForumPostsViewModel : ViewModel() {
    private val repository: PostDataSourceFactory
    val pagedList: LiveData<PagedList<ForumPost>>
    val networkState: LiveData<NetworkState>
    /**
     * This is handed to the factory so its data sources can post loading state. It is exposed
     * read-only as networkState.
     */
    private val networkStateLiveData = MutableLiveData<NetworkState>()

    init {
        val centurionInterface = MobifyApplication.getInstance().centurionInterface

        repository = PostDataSourceFactory(centurionInterface, networkStateLiveData)
        pagedList = LivePagedListBuilder(repository, 50).build()
        networkState = networkStateLiveData
    }

    fun invalidateDataSource() {
        // Does nothing when the factory returns null, for example before any source exists.
        repository.getDataSource()?.invalidate()
    }
}
