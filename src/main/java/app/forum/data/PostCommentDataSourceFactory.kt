/*
 * Creates a fresh PostCommentDataSource for one post each time the Paging library calls create,
 * sharing one network-state LiveData across instances. It keeps the newest instance and also posts
 * it through LiveData so observers can reach the current source.
 */
package app.forum.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import api.MobifyApi
import media.talkative.mobify.base.NetworkState
import media.talkative.mobify.models.AccountComment

class PostCommentDataSourceFactory(
        private val postId: Long,
        private val api: MobifyApi,
        private val networkState: MutableLiveData<NetworkState>
) : DataSource.Factory<Int, AccountComment>() {

    private var dataSource: PostCommentDataSource? = null

    private val dataSourceLiveData = MutableLiveData<PostCommentDataSource>()

    override fun create(): DataSource<Int, AccountComment> {
        dataSource = PostCommentDataSource(postId, api, networkState)
        dataSourceLiveData.postValue(dataSource)

        return dataSource as PostCommentDataSource
    }

    /**
     * Returns null until create has run at least once.
     */
    fun getDataSource(): PostCommentDataSource? {
        return dataSource
    }

    fun getDataSourceLiveData(): LiveData<PostCommentDataSource> {
        return dataSourceLiveData
    }

}
