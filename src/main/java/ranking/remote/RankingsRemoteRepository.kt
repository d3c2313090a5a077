/*
 * Fetches ranking accounts page by page through a Retrofit API, adding an Authorization header to
 * every request. The instance keeps the paging cursor, so successive calls share it. Passing
 * fromStart as true resets to page 1, and later calls with false fetch the following pages. Once a
 * response has no next value, further calls return an empty list until the next reset.
 */
package ranking.remote

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import app.rankings.api.RankingApi

import media.talkative.mobify.models.RankingAccount

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit

class RankingsRemoteRepository(baseUrl: String, authTokenProvider: (() -> String)) {
    /**
     * Pages are 1-based, and page holds the number of the next page to request.
     */
    private var hasMore: Boolean = true
    private var page: Int = 1

    private val okHttpClient: OkHttpClient
    private val gson: Gson
    private val retrofit: Retrofit

    private val api: RankingApi

    init {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        okHttpClient = OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(AuthHeaderInterceptor(authTokenProvider))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()

        gson = GsonBuilder()
                .create()

        retrofit = Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(baseUrl)
                .build()

        api = retrofit.create(RankingApi::class.java)
    }

    suspend fun getRankingsAccounts(status: String, fromStart: Boolean): List<RankingAccount> {
        if (fromStart) {
            hasMore = true
            page = 1
        }

        if (!hasMore) {
            return listOf()
        }

        // page is incremented when the argument is evaluated, before the request runs, so it
        // advances even if the call throws. For example, a reset requests page 1 and leaves page
        // at 2.
        val response = api.fetchRankings(status, page++)

        // more pages exist while the response carries a non-blank "next" value
        hasMore = !response.next.isNullOrBlank()

        // A null accounts list becomes empty, while hasMore still follows next.
        return response.accounts ?: listOf()
    }

    private class AuthHeaderInterceptor(private val authTokenProvider: (() -> String))
        : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response  =
                chain.run {
                    proceed(request().newBuilder()
                            .addHeader("Authorization", authTokenProvider())
                            .build())
                }
    }
}
