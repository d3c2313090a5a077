/*
 * Turns JavaScript callbacks from a WebView into ActionListener events, filtered by the action
 * string. handle classifies a response by its URL suffix, with success meaning status "200".
 * showHTML signals a match when the markup shows the liked or retweeted state that the action
 * names.
 */
package app.util

import android.webkit.JavascriptInterface

class JsBridge(private val action: String, private val handler: ActionListener)  {

    interface ActionListener {
        fun onPostResult(success: Boolean)
        fun onPageMatched()
        fun onLikeResult(success: Boolean)
        fun onRetweetResult(success: Boolean, tweetId: String)
    }

    @JavascriptInterface
    fun handle(status: String?, url: String?, body: String?) {
        val success = status == "200"
        if(url != null && url.endsWith("/CreateRetweet") && action.contains("retweet"))
            // The tweet id is the text between the first `_id":` and the next comma in the body.
            body?.also { handler.onRetweetResult(success, body.substringAfter("_id\":").substringBefore(',')) }
        else if(url != null && url.endsWith("/FavoriteTweet") && action.contains("like"))
            body?.also { handler.onLikeResult(success) }
        else if(url != null && (url.endsWith("/update.json") || url.endsWith("/CreateTweet")))
            body?.also { handler.onPostResult(success) }
    }

    @JavascriptInterface
    fun showHTML(html: String) {
        if((action.contains("like") && html.contains("aria-label=\"Liked\"")) || (action.contains("retweet") && html.contains("aria-label=\"Retweeted\"")))
            handler.onPageMatched()
    }
}
