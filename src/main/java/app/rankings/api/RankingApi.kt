/*
 * Retrofit endpoint that suspends while fetching one numbered page of rankings for a given status.
 */
package app.rankings.api

import app.rankings.model.RankingResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface RankingApi {

    @GET("v1/accounts/me/rankings/{status}")
    suspend fun fetchRankings(@Path("status") status: String, @Query("page") page: Int) : RankingResponse

}
