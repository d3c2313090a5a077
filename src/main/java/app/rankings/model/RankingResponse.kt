package app.rankings.model

import com.google.gson.annotations.SerializedName
import media.talkative.mobify.models.RankingAccount

/**
 * One page of the account's rankings; next is null or blank on the last page.
 */
class RankingResponse {
    @SerializedName("next")
    var next: String? = null
    @SerializedName("results")
    var accounts: List<RankingAccount>? = null
}
