/*
 * Builds a new PostDataSource for the forum post list on each create call, sharing one
 * network-state LiveData across instances, keeping the newest instance for getDataSource and
 * posting it to a private LiveData.
 */
package app.forum.data

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import api.MobifyApi
import media.talkative.mobify.base.NetworkState

class PostDataSourceFactory(
        private val api: MobifyApi,
        private val networkState: MutableLiveData<NetworkState>
) : DataSource.Factory<Int, ForumPost>() {

    private var dataSource: PostDataSource? = null

    private val dataSourceLiveData = MutableLiveData<PostDataSource>()

    override fun create(): DataSource<Int, ForumPost> {
        dataSource = PostDataSource(api, networkState)
        dataSourceLiveData.postValue(dataSource)

        return dataSource as PostDataSource
    }

    fun getDataSource(): PostDataSource? {
        return dataSource
    }

}
