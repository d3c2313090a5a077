/*
 * Keeps one process-wide registry of listeners, grouped into eighteen typed lists, and passes each
 * event to every listener in the matching list. A component joins with an addX method, is called
 * back by whichever notifyX methods use its list, and leaves with the matching removeX, because
 * the lists hold strong references until then. Every public instance method is synchronized on the
 * single instance, so registration and dispatch from different threads never overlap. Callbacks
 * run on the notifying thread while that lock is held. Each notify callback has its own try/catch,
 * so an exception from one listener is printed and the loop moves on to the next.
 */
package events;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import accounts.AccountListener;
import app.callbacks.ActionCallbacks;
import activity.ActivityListener;
import auth.AuthListener;
import badges.BadgeListener;
import downloads.DownloadListener;
import history.HistoryListener;
import invitations.ConnectionsView;
import network.NetworkListener;
import observers.OrganizationObserver;
import organizations.OrganizationListener;
import profile.ProfileListener;
import ranking.RankingListener;
import app.tasks.listeners.JobListener;
import app.tasks.listeners.TaskActionListener;
import app.tasks.listeners.TaskListView;
import mb.TimelineView;
import callback.BundleListener;
import views.Lifecycle;

import media.talkative.mobify.base.api.Paginator;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.AccountInvitation;
import media.talkative.mobify.models.History;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.OrganizationDownload;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.models.Timeline;

/**
 * The constructor is private and the class is final, so getInstance is the only way to get the
 * dispatcher.
 */
public final class EventDispatcher {

    /**
     * Created lazily by getInstance and never reset, so registrations last as long as the class
     * stays loaded.
     */
    private static EventDispatcher instance;

    /**
     * Target of notifyTaskStarted, notifyTaskFinished, notifyTaskError, notifyTaskLoginRequired
     * and notifyTaskRequestFinished.
     */
    private List<TaskActionListener> taskListeners;

    /**
     * TaskListView instances fed by six methods: notifySyncEmpty, notifyTaskUpdated,
     * notifySyncFailed, notifySyncEnded, notifySyncState and notifyTasksSynced.
     */
    private List<TaskListView> syncListeners;

    /**
     * Shared by eight notifyOrganization methods. Four of them iterate it with the loop variable
     * typed as OrganizationObserver.
     */
    private List<OrganizationListener> organizationListeners;

    private List<AccountListener> accountListeners;

    /**
     * Lifecycle views that receive the four request phases: start, success, error and finish.
     */
    private List<Lifecycle> viewListeners;

    /**
     * Receives badge bundles and the task failed and succeeded bundles. Its emptiness is reported
     * by hasBadgeListeners.
     */
    private List<BadgeListener> badgeListeners;

    /**
     * Besides being notified, this list is queried by hasBundleFor.
     */
    private List<BundleListener> bundleListeners;

    private List<HistoryListener> historyListeners;

    private List<AuthListener> authListeners;

    private List<ConnectionsView> inviteListeners;

    /**
     * Read by five notifyTimeline methods, and its emptiness is reported by hasTimelineListeners.
     */
    private List<TimelineView> timelineListeners;

    private List<DownloadListener> downloadListeners;

    private List<JobListener> jobListeners;

    /**
     * Besides activity events, this list also receives history pages through notifyHistoryPage.
     */
    private List<ActivityListener> activityListeners;

    private List<ProfileListener> profileListeners;

    private List<RankingListener> rankingListeners;

    /**
     * ActionCallbacks reached only through the four notifyAlertsSync methods.
     */
    private List<ActionCallbacks> connectionListeners;

    private List<NetworkListener> networkListeners;

    /**
     * Each list starts empty and is assigned only here, so the notify loops never meet a null
     * list. With no registrations, a notify call just returns.
     */
    private EventDispatcher() {
        this.taskListeners = new ArrayList<>();
        this.syncListeners = new ArrayList<>();
        this.organizationListeners = new ArrayList<>();
        this.accountListeners = new ArrayList<>();
        this.viewListeners = new ArrayList<>();
        this.badgeListeners = new ArrayList<>();
        this.bundleListeners = new ArrayList<>();
        this.historyListeners = new ArrayList<>();
        this.authListeners = new ArrayList<>();
        this.inviteListeners = new ArrayList<>();
        this.timelineListeners = new ArrayList<>();
        this.downloadListeners = new ArrayList<>();
        this.jobListeners = new ArrayList<>();
        this.activityListeners = new ArrayList<>();
        this.profileListeners = new ArrayList<>();
        this.rankingListeners = new ArrayList<>();
        this.connectionListeners = new ArrayList<>();
        this.networkListeners = new ArrayList<>();
    }

    /**
     * The static synchronized method locks on the class, which is a different monitor from the
     * instance lock the other methods use. Because the null check runs inside that lock,
     * concurrent first calls still create only one instance.
     */
    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    /**
     * Catching Exception per listener means that if the second of three auth listeners throws a
     * RuntimeException, the trace is printed and the third is still called. An Error is not caught
     * and ends the loop.
     */
    public synchronized void notifyAuthenticationFailed() {
        // A listener should not add or remove listeners of this list from inside its callback. The
        // list would change during the for-each loop, and the iterator may then throw
        // ConcurrentModificationException, which the per-listener catch does not cover.
        for (AuthListener listener : this.authListeners) {
            try {
                listener.onAuthenticationFailed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Timeline views get this as hideProgress. Like the other timeline events, it goes to the
     * views in the order they registered.
     */
    public synchronized void notifyTimelineRefreshed() {
        for (TimelineView listener : this.timelineListeners) {
            try {
                listener.hideProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The same Bundle object goes to every badge listener in turn, so a listener that changes it
     * changes what later listeners receive.
     */
    public synchronized void notifyBadgeReceived(Bundle bundle) {
        for (BadgeListener listener : this.badgeListeners) {
            try {
                listener.onBadgeReceived(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is forwarded unchanged: notifyTimelineLoading(true) calls setRefreshing(true) on
     * each timeline view, and false passes false.
     */
    public synchronized void notifyTimelineLoading(boolean loading) {
        for (TimelineView listener : this.timelineListeners) {
            try {
                listener.setRefreshing(loading);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * None of the four request methods checks order, so the caller decides the start, then success
     * or error, then finish sequence.
     */
    public synchronized void notifyRequestError() {
        for (Lifecycle listener : this.viewListeners) {
            try {
                listener.onRequestError();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both arguments pass through untouched, nulls included. The Account parameter, named
     * organization, becomes the second argument of loadTimeline.
     */
    public synchronized void notifyTimelinePage(Paginator<Timeline> page, Account organization) {
        for (TimelineView listener : this.timelineListeners) {
            try {
                listener.loadTimeline(page, organization);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A view registering from another thread during this loop waits on the lock and misses this
     * event.
     */
    public synchronized void notifyRequestFinish() {
        for (Lifecycle listener : this.viewListeners) {
            try {
                listener.onRequestFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The logout flag is a boxed Boolean passed as is, so a null reaches listeners without being
     * unboxed here.
     */
    public synchronized void notifyAccountChanged(Account account, Boolean logout) {
        for (AccountListener listener : this.accountListeners) {
            try {
                listener.onAccountChanged(account, logout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A view that registers after this runs misses the start event but can still receive the later
     * success, error or finish.
     */
    public synchronized void notifyRequestStart() {
        for (Lifecycle listener : this.viewListeners) {
            try {
                listener.onRequestStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares accountListeners with notifyAccountChanged, but listeners get no account object from
     * this call.
     */
    public synchronized void notifyAccountRefreshed() {
        for (AccountListener listener : this.accountListeners) {
            try {
                listener.onAccountRefreshed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Goes to the same viewListeners as the other request phases, in registration order.
     */
    public synchronized void notifyRequestSuccess() {
        for (Lifecycle listener : this.viewListeners) {
            try {
                listener.onRequestSuccess();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing here records which network event was last sent, so a listener added afterwards
     * learns nothing until the next notifyNetworkError or notifyNetworkSuccess.
     */
    public synchronized void notifyNetworkError() {
        for (NetworkListener listener : this.networkListeners) {
            try {
                listener.onNetworkError();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One of four notifyDownloads methods sharing downloadListeners. This one carries no payload.
     */
    public synchronized void notifyDownloadsChanged() {
        for (DownloadListener listener : this.downloadListeners) {
            try {
                listener.onDownloadsChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paired with notifyNetworkError on the same networkListeners list.
     */
    public synchronized void notifyNetworkSuccess() {
        for (NetworkListener listener : this.networkListeners) {
            try {
                listener.onNetworkSuccess();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fires onDownloadsStarted with no arguments on every download listener.
     */
    public synchronized void notifyDownloadsStarted() {
        for (DownloadListener listener : this.downloadListeners) {
            try {
                listener.onDownloadsStarted();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null is ignored, and removing an unregistered listener does nothing. Because addAuthListener
     * refuses duplicates, at most one element can match. Matching uses equals, so an equal but
     * distinct object also removes the stored listener.
     */
    public synchronized void removeAuthListener(AuthListener listener) {
        if ((listener != null) && this.authListeners.contains(listener)) {
            this.authListeners.remove(listener);
        }
    }

    /**
     * The loading flag is forwarded unchanged to onDownloadsLoading.
     */
    public synchronized void notifyDownloadsState(boolean loading) {
        for (DownloadListener listener : this.downloadListeners) {
            try {
                listener.onDownloadsLoading(loading);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be paired with addAccountListener. Until then the list keeps the listener reachable and
     * keeps calling it.
     */
    public synchronized void removeAccountListener(AccountListener listener) {
        if ((listener != null) && this.accountListeners.contains(listener)) {
            this.accountListeners.remove(listener);
        }
    }

    /**
     * Every download listener receives the same Paginator instance.
     */
    public synchronized void notifyDownloadsPage(Paginator<OrganizationDownload> page) {
        for (DownloadListener listener : this.downloadListeners) {
            try {
                listener.onDownloadsPage(page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After this returns, the listener no longer receives any of the four notifyAlertsSync events.
     */
    public synchronized void removeConnectionListener(ActionCallbacks listener) {
        if ((listener != null) && this.connectionListeners.contains(listener)) {
            this.connectionListeners.remove(listener);
        }
    }

    /**
     * Tells each task list view to show its empty state through showEmpty.
     */
    public synchronized void notifySyncEmpty() {
        for (TaskListView listener : this.syncListeners) {
            try {
                listener.showEmpty();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same null and duplicate rules as the other remove methods. Request-phase events stop
     * reaching this view.
     */
    public synchronized void removeViewListener(Lifecycle listener) {
        if ((listener != null) && this.viewListeners.contains(listener)) {
            this.viewListeners.remove(listener);
        }
    }

    /**
     * A single Task goes to showTask on the sync listeners, not on taskListeners.
     * notifyTasksSynced sends a whole list instead.
     */
    public synchronized void notifyTaskUpdated(Task task) {
        for (TaskListView listener : this.syncListeners) {
            try {
                listener.showTask(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Once removed, this receiver is no longer asked by hasBundleFor.
     */
    public synchronized void removeBundleListener(BundleListener listener) {
        if ((listener != null) && this.bundleListeners.contains(listener)) {
            this.bundleListeners.remove(listener);
        }
    }

    /**
     * One of three activity events sharing activityListeners with notifyHistoryPage.
     */
    public synchronized void notifyActivityRefreshed() {
        for (ActivityListener listener : this.activityListeners) {
            try {
                listener.onActivityRefreshed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removing the last badge listener makes hasBadgeListeners return false.
     */
    public synchronized void removeBadgeListener(BadgeListener listener) {
        if ((listener != null) && this.badgeListeners.contains(listener)) {
            this.badgeListeners.remove(listener);
        }
    }

    /**
     * Calls onActivityPaused with no arguments on each activity listener.
     */
    public synchronized void notifyActivityPaused() {
        for (ActivityListener listener : this.activityListeners) {
            try {
                listener.onActivityPaused();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops all four downloads events for this listener.
     */
    public synchronized void removeDownloadListener(DownloadListener listener) {
        if ((listener != null) && this.downloadListeners.contains(listener)) {
            this.downloadListeners.remove(listener);
        }
    }

    /**
     * The loading flag reaches onActivityLoading unchanged.
     */
    public synchronized void notifyActivityLoading(boolean loading) {
        for (ActivityListener listener : this.activityListeners) {
            try {
                listener.onActivityLoading(loading);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also stops history pages for this listener, since notifyHistoryPage uses activityListeners.
     */
    public synchronized void removeActivityListener(ActivityListener listener) {
        if ((listener != null) && this.activityListeners.contains(listener)) {
            this.activityListeners.remove(listener);
        }
    }

    /**
     * History pages go to activityListeners through onHistoryPage, not to historyListeners. A
     * component that needs the pages must register with addActivityListener.
     */
    public synchronized void notifyHistoryPage(Paginator<History> page) {
        for (ActivityListener listener : this.activityListeners) {
            try {
                listener.onHistoryPage(page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the four notifyInvites events for this view.
     */
    public synchronized void removeInviteListener(ConnectionsView listener) {
        if ((listener != null) && this.inviteListeners.contains(listener)) {
            this.inviteListeners.remove(listener);
        }
    }

    /**
     * Carries no data. notifyInvitesReceived is the event that carries the invitations.
     */
    public synchronized void notifyInvitesChanged() {
        for (ConnectionsView listener : this.inviteListeners) {
            try {
                listener.onInvitesChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The history listener stops receiving changed, refreshed, loaded and reset, but not history
     * pages.
     */
    public synchronized void removeHistoryListener(HistoryListener listener) {
        if ((listener != null) && this.historyListeners.contains(listener)) {
            this.historyListeners.remove(listener);
        }
    }

    /**
     * Sends onInvitesRefreshed to each registered invite view.
     */
    public synchronized void notifyInvitesRefreshed() {
        for (ConnectionsView listener : this.inviteListeners) {
            try {
                listener.onInvitesRefreshed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the listener from the list used by all eight organization events.
     */
    public synchronized void removeOrganizationListener(OrganizationListener listener) {
        if ((listener != null) && this.organizationListeners.contains(listener)) {
            this.organizationListeners.remove(listener);
        }
    }

    /**
     * The flag passes through unchanged to onInvitesLoading.
     */
    public synchronized void notifyInvitesLoading(boolean loading) {
        for (ConnectionsView listener : this.inviteListeners) {
            try {
                listener.onInvitesLoading(loading);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops both network events for this listener.
     */
    public synchronized void removeNetworkListener(NetworkListener listener) {
        if ((listener != null) && this.networkListeners.contains(listener)) {
            this.networkListeners.remove(listener);
        }
    }

    /**
     * The organization and the invitation list go by reference to each invite view in turn, so a
     * view that edits the list changes it for the views after it.
     */
    public synchronized void notifyInvitesReceived(Organization organization, List<AccountInvitation> accountInvitations) {
        for (ConnectionsView listener : this.inviteListeners) {
            try {
                listener.onInvitesReceived(organization, accountInvitations);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the five task lifecycle events for this listener. Task failed and succeeded bundles
     * use badgeListeners instead.
     */
    public synchronized void removeTaskListener(TaskActionListener listener) {
        if ((listener != null) && this.taskListeners.contains(listener)) {
            this.taskListeners.remove(listener);
        }
    }

    /**
     * Carries no data. notifyOrganizationUpdated and notifyOrganizationSwitched carry the
     * Organization.
     */
    public synchronized void notifyOrganizationChanged() {
        for (OrganizationListener listener : this.organizationListeners) {
            try {
                listener.onOrganizationChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The profile list has a single event, notifyProfileChanged.
     */
    public synchronized void removeProfileListener(ProfileListener listener) {
        if ((listener != null) && this.profileListeners.contains(listener)) {
            this.profileListeners.remove(listener);
        }
    }

    /**
     * The loop variable is typed as OrganizationObserver, so only observer methods are called
     * here. notifyOrganizationsDetached sends the same onOrganizationsClosed callback.
     */
    public synchronized void notifyOrganizationsClosed() {
        for (OrganizationObserver observer : this.organizationListeners) {
            try {
                observer.onOrganizationsClosed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The ranking list has a single event, notifyRankingChanged.
     */
    public synchronized void removeRankingListener(RankingListener listener) {
        if ((listener != null) && this.rankingListeners.contains(listener)) {
            this.rankingListeners.remove(listener);
        }
    }

    /**
     * notifyOrganizationsStopped sends the same onOrganizationsReset callback, so a listener gets
     * the same call from either method.
     */
    public synchronized void notifyOrganizationsReset() {
        for (OrganizationObserver observer : this.organizationListeners) {
            try {
                observer.onOrganizationsReset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The same Organization reference goes to every organization listener.
     */
    public synchronized void notifyOrganizationUpdated(Organization organization) {
        for (OrganizationListener listener : this.organizationListeners) {
            try {
                listener.onOrganizationUpdated(organization);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops all six sync-list callbacks for this view.
     */
    public synchronized void removeSyncListener(TaskListView listener) {
        if ((listener != null) && this.syncListeners.contains(listener)) {
            this.syncListeners.remove(listener);
        }
    }

    /**
     * Stops the four job events for this listener.
     */
    public synchronized void removeJobListener(JobListener listener) {
        if ((listener != null) && this.jobListeners.contains(listener)) {
            this.jobListeners.remove(listener);
        }
    }

    /**
     * Unlike hasBundleFor, this wraps each call in its own catch, so one receiver's exception does
     * not stop the others.
     */
    public synchronized void notifyBundleReceived(Bundle bundle) {
        for (BundleListener listener : this.bundleListeners) {
            try {
                listener.onBundleReceived(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removing the last view makes hasTimelineListeners return false.
     */
    public synchronized void removeTimelineListener(TimelineView listener) {
        if ((listener != null) && this.timelineListeners.contains(listener)) {
            this.timelineListeners.remove(listener);
        }
    }

    /**
     * One of four history events. Pages go through activityListeners instead.
     */
    public synchronized void notifyHistoryChanged() {
        for (HistoryListener listener : this.historyListeners) {
            try {
                listener.onHistoryChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null and already-registered listeners, compared with equals, are ignored, so a second add
     * still means one call per event. New listeners go to the end, so notification order follows
     * registration order.
     */
    public synchronized void addAuthListener(AuthListener listener) {
        if ((listener != null) && !this.authListeners.contains(listener)) {
            this.authListeners.add(listener);
        }
    }

    /**
     * Sends onHistoryRefreshed with no arguments.
     */
    public synchronized void notifyHistoryRefreshed() {
        for (HistoryListener listener : this.historyListeners) {
            try {
                listener.onHistoryRefreshed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enables both account events, changed and refreshed, for this listener.
     */
    public synchronized void addAccountListener(AccountListener listener) {
        if ((listener != null) && !this.accountListeners.contains(listener)) {
            this.accountListeners.add(listener);
        }
    }

    /**
     * Sends onHistoryLoaded with no arguments.
     */
    public synchronized void notifyHistoryLoaded() {
        for (HistoryListener listener : this.historyListeners) {
            try {
                listener.onHistoryLoaded();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for the four notifyAlertsSync events.
     */
    public synchronized void addConnectionListener(ActionCallbacks listener) {
        if ((listener != null) && !this.connectionListeners.contains(listener)) {
            this.connectionListeners.add(listener);
        }
    }

    /**
     * Sends onHistoryReset with no arguments.
     */
    public synchronized void notifyHistoryReset() {
        for (HistoryListener listener : this.historyListeners) {
            try {
                listener.onHistoryReset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for all four request phases.
     */
    public synchronized void addViewListener(Lifecycle listener) {
        if ((listener != null) && !this.viewListeners.contains(listener)) {
            this.viewListeners.add(listener);
        }
    }

    /**
     * The label string and the Task are passed through; neither is checked here.
     */
    public synchronized void notifyTaskError(String label, Task task) {
        for (TaskActionListener listener : this.taskListeners) {
            try {
                listener.onTaskError(label, task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also makes this receiver one that hasBundleFor asks.
     */
    public synchronized void addBundleListener(BundleListener listener) {
        if ((listener != null) && !this.bundleListeners.contains(listener)) {
            this.bundleListeners.add(listener);
        }
    }

    /**
     * Goes to taskListeners only, not to the sync list views.
     */
    public synchronized void notifyTaskRequestFinished(Task task) {
        for (TaskActionListener listener : this.taskListeners) {
            try {
                listener.onTaskRequestFinished(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for badge bundles and for the task failed and succeeded bundles.
     */
    public synchronized void addBadgeListener(BadgeListener listener) {
        if ((listener != null) && !this.badgeListeners.contains(listener)) {
            this.badgeListeners.add(listener);
        }
    }

    /**
     * Both answer and task are forwarded unchanged to onTaskLoginRequired.
     */
    public synchronized void notifyTaskLoginRequired(String answer, Task task) {
        for (TaskActionListener listener : this.taskListeners) {
            try {
                listener.onTaskLoginRequired(answer, task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for the changed, started, loading-state and page events of downloads.
     */
    public synchronized void addDownloadListener(DownloadListener listener) {
        if ((listener != null) && !this.downloadListeners.contains(listener)) {
            this.downloadListeners.add(listener);
        }
    }

    /**
     * Each task listener receives the same Task reference.
     */
    public synchronized void notifyTaskStarted(Task task) {
        for (TaskActionListener listener : this.taskListeners) {
            try {
                listener.onTaskStarted(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for activity events and also for history pages.
     */
    public synchronized void addActivityListener(ActivityListener listener) {
        if ((listener != null) && !this.activityListeners.contains(listener)) {
            this.activityListeners.add(listener);
        }
    }

    /**
     * Sends onTaskFinished to taskListeners. notifyTaskSucceeded and notifyTaskFailed go to badge
     * listeners.
     */
    public synchronized void notifyTaskFinished(Task task) {
        for (TaskActionListener listener : this.taskListeners) {
            try {
                listener.onTaskFinished(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for the four notifyInvites events.
     */
    public synchronized void addInviteListener(ConnectionsView listener) {
        if ((listener != null) && !this.inviteListeners.contains(listener)) {
            this.inviteListeners.add(listener);
        }
    }

    /**
     * Sends onProfileChanged with no payload.
     */
    public synchronized void notifyProfileChanged() {
        for (ProfileListener listener : this.profileListeners) {
            try {
                listener.onProfileChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for history changed, refreshed, loaded and reset; it does not register for history
     * pages.
     */
    public synchronized void addHistoryListener(HistoryListener listener) {
        if ((listener != null) && !this.historyListeners.contains(listener)) {
            this.historyListeners.add(listener);
        }
    }

    /**
     * Sends onRankingChanged with no payload.
     */
    public synchronized void notifyRankingChanged() {
        for (RankingListener listener : this.rankingListeners) {
            try {
                listener.onRankingChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for all eight organization events, both the listener and the observer callbacks.
     */
    public synchronized void addOrganizationListener(OrganizationListener listener) {
        if ((listener != null) && !this.organizationListeners.contains(listener)) {
            this.organizationListeners.add(listener);
        }
    }

    /**
     * Sends onOrganizationsRefreshed with no arguments.
     */
    public synchronized void notifyOrganizationsRefreshed() {
        for (OrganizationListener listener : this.organizationListeners) {
            try {
                listener.onOrganizationsRefreshed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for both network events.
     */
    public synchronized void addNetworkListener(NetworkListener listener) {
        if ((listener != null) && !this.networkListeners.contains(listener)) {
            this.networkListeners.add(listener);
        }
    }

    /**
     * Sends onOrganizationsClosed, the same callback notifyOrganizationsClosed uses.
     */
    public synchronized void notifyOrganizationsDetached() {
        for (OrganizationObserver observer : this.organizationListeners) {
            try {
                observer.onOrganizationsClosed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for the five task lifecycle events.
     */
    public synchronized void addTaskListener(TaskActionListener listener) {
        if ((listener != null) && !this.taskListeners.contains(listener)) {
            this.taskListeners.add(listener);
        }
    }

    /**
     * Sends onOrganizationsReset, the same callback notifyOrganizationsReset uses.
     */
    public synchronized void notifyOrganizationsStopped() {
        for (OrganizationObserver observer : this.organizationListeners) {
            try {
                observer.onOrganizationsReset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for notifyProfileChanged.
     */
    public synchronized void addProfileListener(ProfileListener listener) {
        if ((listener != null) && !this.profileListeners.contains(listener)) {
            this.profileListeners.add(listener);
        }
    }

    /**
     * The switched-to Organization is passed as is, null included.
     */
    public synchronized void notifyOrganizationSwitched(Organization organization) {
        for (OrganizationListener listener : this.organizationListeners) {
            try {
                listener.onOrganizationSwitched(organization);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for notifyRankingChanged.
     */
    public synchronized void addRankingListener(RankingListener listener) {
        if ((listener != null) && !this.rankingListeners.contains(listener)) {
            this.rankingListeners.add(listener);
        }
    }

    /**
     * Goes to badgeListeners, not taskListeners, with the same Bundle object for each listener.
     */
    public synchronized void notifyTaskFailed(Bundle bundle) {
        for (BadgeListener listener : this.badgeListeners) {
            try {
                listener.onTaskFailedReceived(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for the six sync-list callbacks.
     */
    public synchronized void addSyncListener(TaskListView listener) {
        if ((listener != null) && !this.syncListeners.contains(listener)) {
            this.syncListeners.add(listener);
        }
    }

    /**
     * Each sync view receives this as refresh().
     */
    public synchronized void notifySyncFailed() {
        for (TaskListView listener : this.syncListeners) {
            try {
                listener.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for the four job events.
     */
    public synchronized void addJobListener(JobListener listener) {
        if ((listener != null) && !this.jobListeners.contains(listener)) {
            this.jobListeners.add(listener);
        }
    }

    /**
     * Each sync view receives this as showLoading2().
     */
    public synchronized void notifySyncEnded() {
        for (TaskListView listener : this.syncListeners) {
            try {
                listener.showLoading2();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes hasTimelineListeners return true and registers for the five timeline events.
     */
    public synchronized void addTimelineListener(TimelineView listener) {
        if ((listener != null) && !this.timelineListeners.contains(listener)) {
            this.timelineListeners.add(listener);
        }
    }

    /**
     * The flag is forwarded unchanged to setRefreshing2.
     */
    public synchronized void notifySyncState(boolean loading) {
        for (TaskListView listener : this.syncListeners) {
            try {
                listener.setRefreshing2(loading);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The same List instance goes to every sync view, so any view that edits it changes it for the
     * views after it.
     */
    public synchronized void notifyTasksSynced(List<Task> tasks) {
        for (TaskListView listener : this.syncListeners) {
            try {
                listener.showTasks(tasks);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true at the first receiver whose handlesBundle accepts orgID, and false when none
     * does or the list is empty. There is no try/catch here, so an exception from handlesBundle
     * reaches the caller. The boxed orgID, including null, is passed on as is.
     */
    public synchronized boolean hasBundleFor(Long orgID) {
        for (BundleListener receiver : this.bundleListeners) {
            if (receiver.handlesBundle(orgID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Goes to badgeListeners through onTaskSucceededReceived, sharing the Bundle reference.
     */
    public synchronized void notifyTaskSucceeded(Bundle bundle) {
        for (BadgeListener listener : this.badgeListeners) {
            try {
                listener.onTaskSucceededReceived(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The answer holds only at the moment of the call; a listener may be added or removed as soon
     * as the lock is released.
     */
    public synchronized boolean hasBadgeListeners() {
        return !this.badgeListeners.isEmpty();
    }

    /**
     * The uploading flag and the Task reach onJobUpdated unchanged.
     */
    public synchronized void notifyJobUpdated(Task job, boolean uploading) {
        for (JobListener listener : this.jobListeners) {
            try {
                listener.onJobUpdated(job, uploading);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like hasBadgeListeners, this is a snapshot taken under the instance lock.
     */
    public synchronized boolean hasTimelineListeners() {
        return !this.timelineListeners.isEmpty();
    }

    /**
     * Sends onJobCleaned with no arguments.
     */
    public synchronized void notifyJobCleaned() {
        for (JobListener listener : this.jobListeners) {
            try {
                listener.onJobCleaned();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connection listeners receive this as onCancel2().
     */
    public synchronized void notifyAlertsSyncFailed() {
        for (ActionCallbacks listener : this.connectionListeners) {
            try {
                listener.onCancel2();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends onJobsCleared with no arguments.
     */
    public synchronized void notifyJobsCleared() {
        for (JobListener listener : this.jobListeners) {
            try {
                listener.onJobsCleared();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connection listeners receive this as onRetry().
     */
    public synchronized void notifyAlertsSyncFinished() {
        for (ActionCallbacks listener : this.connectionListeners) {
            try {
                listener.onRetry();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The completed flag and the Task reach onJobStatusChanged unchanged.
     */
    public synchronized void notifyJobStatusChanged(Task job, boolean completed) {
        for (JobListener listener : this.jobListeners) {
            try {
                listener.onJobStatusChanged(job, completed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The filter string, null or empty included, is passed unchanged to applySearchFilter on every
     * timeline view.
     */
    public synchronized void notifyTimelineFiltered(String str) {
        for (TimelineView listener : this.timelineListeners) {
            try {
                listener.applySearchFilter(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connection listeners receive this as onComplete().
     */
    public synchronized void notifyAlertsSyncStarted() {
        for (ActionCallbacks listener : this.connectionListeners) {
            try {
                listener.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Timeline views receive this as onLoadFinished().
     */
    public synchronized void notifyTimelineCleared() {
        for (TimelineView listener : this.timelineListeners) {
            try {
                listener.onLoadFinished();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connection listeners receive this as onDismiss2().
     */
    public synchronized void notifyAlertsSynced() {
        for (ActionCallbacks listener : this.connectionListeners) {
            try {
                listener.onDismiss2();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
