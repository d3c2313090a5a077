package events;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accounts.AccountListener;
import activity.ActivityListener;
import app.tasks.listeners.JobListener;
import auth.AuthListener;
import badges.BadgeListener;
import callback.BundleListener;
import downloads.DownloadListener;
import history.HistoryListener;
import invitations.ConnectionsView;
import mb.TimelineView;
import network.NetworkListener;
import organizations.OrganizationListener;
import profile.ProfileListener;
import ranking.RankingListener;
import views.Lifecycle;

/**
 * One listener registered as the screens register themselves hears each event under the method that
 * the sender's call means (the order the events fire in: loading first, result, end last).
 */
@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

    private final List<String> calls = new ArrayList<>();

    // Records each callback by name, with its text argument; handlesBundle answers yes
    private final Object screen = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{
            AccountListener.class, ActivityListener.class, AuthListener.class, BadgeListener.class, BundleListener.class,
            DownloadListener.class, HistoryListener.class, ConnectionsView.class, JobListener.class, Lifecycle.class,
            NetworkListener.class, OrganizationListener.class, ProfileListener.class, RankingListener.class, TimelineView.class},
            (proxy, method, args) -> {
                if (method.getName().equals("equals")) return proxy == args[0];
                if (method.getDeclaringClass() == Object.class) return method.getName().equals("hashCode") ? 0 : "screen";
                calls.add(method.getName() + (args != null && args[0] instanceof String ? " " + args[0] : ""));
                return method.getReturnType() == boolean.class ? true : null;
            });

    private final EventDispatcher dispatcher = EventDispatcher.getInstance();

    @After
    public void unregister() {
        dispatcher.removeAccountListener((AccountListener) screen);
        dispatcher.removeActivityListener((ActivityListener) screen);
        dispatcher.removeAuthListener((AuthListener) screen);
        dispatcher.removeBadgeListener((BadgeListener) screen);
        dispatcher.removeBundleListener((BundleListener) screen);
        dispatcher.removeDownloadListener((DownloadListener) screen);
        dispatcher.removeHistoryListener((HistoryListener) screen);
        dispatcher.removeInviteListener((ConnectionsView) screen);
        dispatcher.removeJobListener((JobListener) screen);
        dispatcher.removeViewListener((Lifecycle) screen);
        dispatcher.removeNetworkListener((NetworkListener) screen);
        dispatcher.removeOrganizationListener((OrganizationListener) screen);
        dispatcher.removeProfileListener((ProfileListener) screen);
        dispatcher.removeRankingListener((RankingListener) screen);
        dispatcher.removeTimelineListener((TimelineView) screen);
    }

    @Test
    public void eachEventReachesTheCallbackItIsFor() {
        dispatcher.addAccountListener((AccountListener) screen);
        dispatcher.addActivityListener((ActivityListener) screen);
        dispatcher.addAuthListener((AuthListener) screen);
        dispatcher.addBadgeListener((BadgeListener) screen);
        dispatcher.addBundleListener((BundleListener) screen);
        dispatcher.addDownloadListener((DownloadListener) screen);
        dispatcher.addHistoryListener((HistoryListener) screen);
        dispatcher.addInviteListener((ConnectionsView) screen);
        dispatcher.addJobListener((JobListener) screen);
        dispatcher.addViewListener((Lifecycle) screen);
        dispatcher.addNetworkListener((NetworkListener) screen);
        dispatcher.addOrganizationListener((OrganizationListener) screen);
        dispatcher.addProfileListener((ProfileListener) screen);
        dispatcher.addRankingListener((RankingListener) screen);
        dispatcher.addTimelineListener((TimelineView) screen);

        dispatcher.notifyAccountRefreshed();
        dispatcher.notifyAccountChanged(null, true);
        dispatcher.notifyActivityLoading(true);
        dispatcher.notifyHistoryPage(null);
        dispatcher.notifyActivityRefreshed();
        dispatcher.notifyActivityPaused();
        dispatcher.notifyAuthenticationFailed();
        dispatcher.notifyBadgeReceived(new Bundle());
        dispatcher.notifyTaskSucceeded(new Bundle());
        dispatcher.notifyTaskFailed(new Bundle());
        if (dispatcher.hasBundleFor(5L)) dispatcher.notifyBundleReceived(new Bundle());
        dispatcher.notifyDownloadsState(true);
        dispatcher.notifyDownloadsPage(null);
        dispatcher.notifyDownloadsChanged();
        dispatcher.notifyDownloadsStarted();
        dispatcher.notifyHistoryLoaded();
        dispatcher.notifyHistoryReset();
        dispatcher.notifyHistoryChanged();
        dispatcher.notifyHistoryRefreshed();
        dispatcher.notifyInvitesLoading(true);
        dispatcher.notifyInvitesReceived(null, null);
        dispatcher.notifyInvitesChanged();
        dispatcher.notifyInvitesRefreshed();
        dispatcher.notifyJobsCleared();
        dispatcher.notifyJobStatusChanged(null, true);
        dispatcher.notifyJobUpdated(null, true);
        dispatcher.notifyJobCleaned();
        dispatcher.notifyRequestStart();
        dispatcher.notifyRequestSuccess();
        dispatcher.notifyRequestError();
        dispatcher.notifyRequestFinish();
        dispatcher.notifyNetworkSuccess();
        dispatcher.notifyNetworkError();
        dispatcher.notifyOrganizationsReset();
        dispatcher.notifyOrganizationUpdated(null);
        dispatcher.notifyOrganizationChanged();
        dispatcher.notifyOrganizationsClosed();
        dispatcher.notifyOrganizationsStopped();
        dispatcher.notifyOrganizationSwitched(null);
        dispatcher.notifyOrganizationsRefreshed();
        dispatcher.notifyOrganizationsDetached();
        dispatcher.notifyProfileChanged();
        dispatcher.notifyRankingChanged();
        dispatcher.notifyTimelineFiltered("#t42");

        assertEquals(Arrays.asList("onAccountRefreshed", "onAccountChanged",
                "onActivityLoading", "onHistoryPage", "onActivityRefreshed", "onActivityPaused",
                "onAuthenticationFailed", "onBadgeReceived", "onTaskSucceededReceived", "onTaskFailedReceived",
                "handlesBundle", "onBundleReceived",
                "onDownloadsLoading", "onDownloadsPage", "onDownloadsChanged", "onDownloadsStarted",
                "onHistoryLoaded", "onHistoryReset", "onHistoryChanged", "onHistoryRefreshed",
                "onInvitesLoading", "onInvitesReceived", "onInvitesChanged", "onInvitesRefreshed",
                "onJobsCleared", "onJobStatusChanged", "onJobUpdated", "onJobCleaned",
                "onRequestStart", "onRequestSuccess", "onRequestError", "onRequestFinish",
                "onNetworkSuccess", "onNetworkError",
                "onOrganizationsReset", "onOrganizationUpdated", "onOrganizationChanged", "onOrganizationsClosed",
                "onOrganizationsReset", "onOrganizationSwitched", "onOrganizationsRefreshed", "onOrganizationsClosed",
                "onProfileChanged", "onRankingChanged", "applySearchFilter #t42"), calls);
    }
}
