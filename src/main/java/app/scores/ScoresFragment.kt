package app.scores

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.cni.talkative.R
import com.google.android.material.tabs.TabLayout
import media.talkative.mobify.base.BaseFragment
import media.talkative.mobify.views.achievement.ClosedRankingsFragment
import media.talkative.mobify.views.achievement.OpenedRankingsFragment

/**
 * Scores and achievements as a fragment: the opened and the closed rankings, one tab each, as
 * AchievementsActivity shows them. Its activity takes the rankings' listeners, as that one does.
 */
class ScoresFragment : BaseFragment() {

    companion object Factory {
        fun create(): ScoresFragment = ScoresFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scores, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabs = view.findViewById<TabLayout>(R.id.tabs_scores)
        tabs.addTab(tabs.newTab().setText(R.string.rankings_opened))
        tabs.addTab(tabs.newTab().setText(R.string.rankings_closed))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = selectTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        selectTab(tabs.selectedTabPosition)
    }

    /**
     * Each switch builds a new list, as in AchievementsActivity.
     */
    private fun selectTab(position: Int) {
        val fragment = if (position == 1) ClosedRankingsFragment.newInstance() else OpenedRankingsFragment.newInstance()
        childFragmentManager.beginTransaction().replace(R.id.container_scores, fragment).commit()
    }
}
