/*
 * Callbacks a timeline screen offers for loading a paginated timeline with the current account,
 * filtering, refresh state and load completion.
 */
package mb

import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.Account
import media.talkative.mobify.models.Timeline

interface TimelineView {
    fun loadTimeline(paginator: Paginator<Timeline>?, me: Account?)
    fun hideProgress()
    fun applySearchFilter(filter: String)
    fun setRefreshing(refreshing: Boolean)
    fun onLoadFinished()
}
