/*
 * Shows an organization's badges grouped into sections. The data comes either from a
 * RankingPlaces, as sent by AchievementsActivity.onBadgesClick, or from a bare Organization. In
 * the first case the badges and their groups arrive ready-made. In the second they are grouped
 * here by the same rule ClosedRankingsFragment uses. onCreate sets the layout, resolves these
 * fields, then runs initViews before initData, because initData needs the list view.
 */
package media.talkative.mobify.views.achievement;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.BadgesMapAdapter;

import br.com.cni.talkative.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.talkative.mobify.base.BaseRankingCollapsingActivity;
import media.talkative.mobify.models.Badge;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.RankingPlaces;

public class OrgAchievementsActivity extends BaseRankingCollapsingActivity {


    private RecyclerView recyclerView;
    private Organization organization;
    private RankingPlaces rankingPlaces;
    private List<Badge> badges;
    private Map<String, List<Badge>> badgesMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgachievements);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // ranking_place_param takes precedence. Without it the intent must carry
        // organization_param, and rankingPlaces is left null for loadRankingData.
        if (getIntent().hasExtra("ranking_place_param")) {
            rankingPlaces = (RankingPlaces) getIntent().getSerializableExtra("ranking_place_param");
            organization = rankingPlaces.getOrganization();
            badges = rankingPlaces.getBadges();
            badgesMap = rankingPlaces.getBadgesMap();
        } else {
            rankingPlaces = null;
            organization = (Organization) getIntent().getSerializableExtra("organization_param");
            badges = organization.getBadges();
            badgesMap = buildBadgesMap(organization);
        }

        initViews();
        initData();
    }

    /**
     * Keys each badge by the second dash-separated part of its type name when there are three or
     * more parts, and by the first part otherwise. Within each group the organization's badge
     * order is kept. Badges with no type or no type name are left out.
     */
    private Map<String, List<Badge>> buildBadgesMap(Organization organization) {
        List<Badge> badges;
        Map<String, List<Badge>> groups = new HashMap<>();
        for (Badge badge : organization.getBadges()) {
            if (badge.getBadgeType() != null &&
                    badge.getBadgeType().getBadge() != null) {
                String[] badgeSlice = badge.getBadgeType().getBadge().split("-");
                if (badgeSlice.length > 0) {
                    int index = badgeSlice.length > 2 ? 1 : 0;
                    String key = badgeSlice[index];
                    badges = groups.get(key);
                    if (badges == null) {
                        badges = new ArrayList<>();
                        groups.put(key, badges);
                    }
                    badges.add(badge);
                }
            }
        }
        return groups;
    }

    protected void initViews() {

        recyclerView = findViewById(R.id.list);
    }

    public void initData() {
        loadRankingData(rankingPlaces, organization, badges);
        disableBadgesClick();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // BadgesMapAdapter renders the grouped map, not the flat badges list.
        recyclerView.setAdapter(new BadgesMapAdapter(this, badgesMap));
    }

}
