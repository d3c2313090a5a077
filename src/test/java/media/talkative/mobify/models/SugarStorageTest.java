package media.talkative.mobify.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.orm.SugarRecord;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sugar finds the models from the manifest's settings, and the relations the screens read from
 * stored rows load lazily (the application's onCreate sets Sugar up).
 */
@RunWith(RobolectricTestRunner.class)
public class SugarStorageTest {

    @Test
    public void organizationLoadsItsBadgesAndSettingsFromTheirRows() {
        Gson gson = new Gson();
        Organization organization = gson.fromJson("{\"id\":7,\"name\":\"Acme\",\"status\":\"active\",\"custom_app\":false}", Organization.class);
        organization.save();
        SugarRecord.saveInTx(Arrays.asList(
                gson.fromJson("{\"organization\":\"7\"}", Badge.class),
                gson.fromJson("{\"organization\":\"7\"}", Badge.class),
                gson.fromJson("{\"organization\":\"8\"}", Badge.class)));
        gson.fromJson("{\"organization\":7,\"module_forum\":true}", OrganizationSettings.class).save();

        List<Organization> active = SugarRecord.find(Organization.class, "m_status=? and m_custom_app=0", new String[]{"active"}, null, "m_name ASC", null);
        assertEquals(1, active.size());
        Organization stored = active.get(0);
        assertEquals(2, stored.getBadges().size());
        assertEquals(Boolean.TRUE, stored.getOrganizationSettings().getModuleForum());
        assertEquals("Acme", stored.getBadges().get(0).getOrganizationObj().getName());

        SugarRecord.deleteAll(Badge.class);
        assertEquals(0, SugarRecord.count(Badge.class));
        assertNull(SugarRecord.findById(Organization.class, 8L));
    }

    @Test
    public void rankingAccountReadFromItsRowLoadsTheRankingsAccounts() {
        RankingAccount synced = new Gson().fromJson("{\"pk\":3,\"points\":40,\"ranking\":{\"pk\":9,\"status\":\"opened\",\"organization\":7},"
                + "\"accounts\":[{\"pk\":1,\"ranking\":9,\"name\":\"Ana\"},{\"pk\":2,\"ranking\":9,\"name\":\"Bia\"}]}", RankingAccount.class);
        // Saved as RankingRepository.syncRankings saves them: each row under its server pk.
        synced.getRanking().setId(synced.getRanking().getPk());
        synced.getRanking().save();
        synced.setId(synced.getPk());
        synced.save();
        for (OtherRankingAccount account : synced.getAccounts()) {
            account.setId(account.getPk());
            account.save();
        }

        List<RankingAccount> stored = SugarRecord.find(RankingAccount.class, "m_ranking = ?", "9");
        assertEquals(1, stored.size());
        assertEquals("opened", stored.get(0).getRanking().getStatus());
        assertEquals(Arrays.asList("Ana", "Bia"), Arrays.asList(stored.get(0).getAccounts().get(0).getName(), stored.get(0).getAccounts().get(1).getName()));
    }
}
