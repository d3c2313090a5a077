/*
 * Loads ranking accounts from a remote repository and publishes them, together with a network
 * state, as read-only LiveData. A fetch sets LOADING, asks the repository for accounts, derives
 * the ranking list from them, publishes both lists and then LOADED. An HTTP error or any other
 * exception becomes an error state instead. The constructor is private, so instances come only
 * through the nested factory.
 */
package rankings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.cni.talkative.R
import kotlinx.coroutines.launch
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.NetworkState
import media.talkative.mobify.models.Ranking
import media.talkative.mobify.models.RankingAccount
import ranking.remote.RankingsRemoteRepository
import retrofit2.HttpException

class RankingsViewModel private constructor() : ViewModel() {

    companion object

    private val mutableRankings = MutableLiveData<List<Ranking>>()
    val rankings: LiveData<List<Ranking>> = mutableRankings

    private val mutableRankingAccounts = MutableLiveData<List<RankingAccount>>()
    val rankingAccounts: LiveData<List<RankingAccount>> = mutableRankingAccounts

    private val mutableNetworkState = MutableLiveData<NetworkState>()
    val networkState: LiveData<NetworkState> = mutableNetworkState

    /**
     * The token is passed as a lambda, so the current login is read when the repository invokes it
     * rather than being fixed at construction.
     */
    private val repository = RankingsRemoteRepository(
        MobifyApplication.getInstance().getString(R.string.centurion_url),
        { MobifyApplication.getInstance().login?.token ?: "" }
    )

    fun fetchRankingsAccounts(status: String, refresh: Boolean = true) {
        viewModelScope.launch {
            // Observers see LOADING before the request starts, so a UI can show progress even on a
            // refresh.
            mutableNetworkState.value = NetworkState.LOADING
            try {
                val rankingsResult = repository.getRankingsAccounts(status, refresh)
                // Each account gives one Ranking in the same order, duplicates included; three
                // accounts yield three rankings.
                mutableRankings.value = rankingsResult.map { it.ranking }
                mutableRankingAccounts.value = rankingsResult
                // LOADED comes last, so observers reacting to it find both lists already set.
                mutableNetworkState.value = NetworkState.LOADED
            } catch (t: HttpException) {
                // HttpException is caught before Exception, so server errors report the HTTP
                // status message.
                mutableNetworkState.value = NetworkState.error(t.message())
            } catch (t: Exception) {
                // A network error (no answer at all) fails the same way.
                mutableNetworkState.value = NetworkState.error(t.message)
            }
        }
    }

    class ViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // This is the only construction path, and it returns a RankingsViewModel whatever
            // modelClass is requested.
            return RankingsViewModel() as T
        }
    }
}
