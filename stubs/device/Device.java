/*
 * The device stand-in: the Android host that runs the app here. Robolectric boots the app, this class launches the
 * manifest's launcher activity and then reads commands, one a line, from standard input, printing the screen after
 * each (see README.md). It does the host's part only: activities the app starts become the current screen, results
 * go back to their caller, permissions are granted and a location is set.
 * Run by stubs/start (not a test: surefire runs *Test classes only).
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Device {

    /** An activity on the back stack, with the request code its caller gave (-1: none). */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final int requestCode;
        boolean stopped; // covered by another screen

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    /** Intents for a result that no activity of the app takes (image pickers, camera): `pick` answers the last. */
    private final List<Object[]> outside = new ArrayList<>();
    private Application app;
    private String lastToast;
    /** The swipe row that `swipe` opened last: while it stays open, `find` looks in it first. */
    private SwipeLayout openRow;
    /** The pages that shown WebViews loaded, by address (the device fetches them: Robolectric's WebView loads nothing). */
    private final Map<String, String> pages = new LinkedHashMap<>();
    private final Set<Notification> shownNotifications = new HashSet<>();

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        grantPermissionsAndLocation();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String launcher = launch.getComponent().getClassName();
        try {
            start(Class.forName(launcher).asSubclass(Activity.class), launch, null, -1);
        } catch (ClassNotFoundException | LinkageError e) {
            System.out.println("Could not load the launcher activity " + launcher + ": " + e);
            return;
        }
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            System.out.println("> " + line);
            try {
                command(line);
            } catch (Throwable t) {
                System.out.println("! " + t);
                t.printStackTrace(System.out);
            }
            settle();
            print();
        }
        System.out.flush();
    }

    private void command(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String arg = words.length > 1 ? line.substring(line.indexOf(' ') + 1).trim() : "";
        switch (words[0]) {
            case "screen":
                break;
            case "tap": {
                View view = find(arg, true);
                if (view == null) view = find(arg);
                if (view == null && followLink(arg)) break;
                if (view == null) throw new IllegalArgumentException("no visible view " + arg);
                for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
                    if (row.getParent() instanceof AdapterView) { // an item of a list (an AlertDialog's items, a ListView)
                        AdapterView<?> list = (AdapterView<?>) row.getParent();
                        int position = list.getPositionForView(row);
                        if (list.performItemClick(row, position, list.getItemIdAtPosition(position))) return;
                    }
                }
                while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performClick();
                break;
            }
            case "swipe": { // opens the swipe row (SwipeLayout) that holds the view, showing its hidden actions
                View view = find(arg);
                if (view != null && view.canScrollVertically(1)) { // a list or scroll view scrolls down a screen
                    view.scrollBy(0, view.getHeight());
                    break;
                }
                while (view != null && !(view instanceof SwipeLayout)) view = view.getParent() instanceof View ? (View) view.getParent() : null;
                if (view == null) throw new IllegalArgumentException("no swipe row holds " + arg);
                openRow = (SwipeLayout) view;
                openRow.open(false);
                break;
            }
            case "type": {
                View view = find(words[1]);
                if (!(view instanceof TextView)) throw new IllegalArgumentException("no text field " + words[1]);
                view.requestFocus();
                ((TextView) view).setText(words.length > 2 ? words[2] : "");
                break;
            }
            case "enter": { // the keyboard's action key on a field (search, send)
                View view = find(arg);
                if (!(view instanceof TextView)) throw new IllegalArgumentException("no text field " + arg);
                ((TextView) view).onEditorAction(((TextView) view).getImeOptions() & EditorInfo.IME_MASK_ACTION);
                break;
            }
            case "back": {
                Dialog dialog = topDialog();
                if (dialog != null) dialog.onBackPressed();
                else top().activity().onBackPressed();
                break;
            }
            case "menu": {
                Activity activity = top().activity();
                int id = arg.equals("home") ? android.R.id.home : activity.getResources().getIdentifier(arg, "id", activity.getPackageName());
                if (id == 0 || !shadowOf(activity).clickMenuItem(id)) throw new IllegalArgumentException("no menu item " + arg);
                break;
            }
            case "wait":
                waitForCalls();
                if (!arg.isEmpty()) ShadowLooper.idleMainLooper(Long.parseLong(arg), TimeUnit.SECONDS);
                waitForCalls();
                break;
            case "shot":
                shot(new File(arg));
                break;
            case "push":
                push(arg);
                break;
            case "token": // Firebase hands a new push token to the messaging service
                Object service = messagingService();
                service.getClass().getMethod("onNewToken", String.class).invoke(service, arg);
                break;
            case "notification": { // opens the shown notification whose title or text holds the words (the latest: none)
                StatusBarNotification shown = null;
                for (StatusBarNotification n : notifications().getActiveNotifications()) {
                    if (arg.isEmpty() || describe(n).contains(arg)) shown = n;
                }
                if (shown == null) throw new IllegalArgumentException("no notification " + arg);
                if ((shown.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) notifications().cancel(shown.getId());
                shown.getNotification().contentIntent.send();
                break;
            }
            case "open": {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(arg));
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null) throw new IllegalArgumentException("no activity takes " + arg);
                intent.setClassName(app, info.activityInfo.name);
                start(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent, null, -1);
                break;
            }
            case "pick": {
                if (outside.isEmpty()) throw new IllegalStateException("nothing asks for an image");
                Object[] request = outside.remove(outside.size() - 1);
                Intent data = new Intent().setData(Uri.fromFile(new File(arg).getAbsoluteFile()));
                shadowOf(((Screen) request[0]).activity()).callOnActivityResult((Integer) request[1], Activity.RESULT_OK, data);
                break;
            }
            default:
                throw new IllegalArgumentException("commands: screen, tap, swipe, type, enter, back, menu, wait, shot, push, token, notification, open, pick, quit");
        }
    }

    /** Hands a message to the app's messaging service (the manifest's MESSAGING_EVENT service), as the push server would. */
    private void push(String arg) throws Exception {
        Bundle data = new Bundle();
        // A value runs to the next " key=", so it may hold spaces.
        Matcher pair = Pattern.compile("(\\w+)=(.*?)(?=\\s+\\w+=|$)").matcher(arg);
        while (pair.find()) data.putString(pair.group(1), pair.group(2));
        Object service = messagingService();
        Class<?> message = Class.forName("com.google.firebase.messaging.RemoteMessage");
        service.getClass().getMethod("onMessageReceived", message).invoke(service, message.getConstructor(Bundle.class).newInstance(data));
    }

    private Object messagingService() throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(event, 0);
        if (info == null) throw new IllegalStateException("no messaging service in the manifest");
        return Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class)).create().get();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    private static String describe(StatusBarNotification n) {
        Bundle extras = n.getNotification().extras;
        return "#" + n.getId() + " \"" + extras.getCharSequence(Notification.EXTRA_TITLE, "") + "\" \"" + extras.getCharSequence(Notification.EXTRA_TEXT, "") + "\"";
    }

    private void grantPermissionsAndLocation() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(locations).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(-15.7939);
            location.setLongitude(-47.8828);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(location);
        }
        // A browser: web links (VIEW http/https) resolve to it and open outside the app.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    private void start(Class<? extends Activity> cls, Intent intent, Screen caller, int requestCode) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Screen screen : new ArrayList<>(stack)) close(screen);
        }
        Screen below = stack.isEmpty() || top().activity().isFinishing() ? null : top();
        if (below != null) below.controller.pause().windowFocusChanged(false); // covered, as on a device
        stack.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), caller, requestCode));
        if (below != null) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /** A covered screen on top again restarts (onRestart, onStart). */
    private static void wake(Screen screen) {
        if (screen.stopped) {
            screen.stopped = false;
            screen.controller.restart();
        }
    }

    private void close(Screen screen) {
        stack.remove(screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) { // a closed activity's windows go with it
            if (owner(dialog) == screen.activity() && dialog.isShowing()) dialog.dismiss();
        }
        try {
            if (!screen.stopped) screen.controller.pause().stop();
            screen.controller.destroy();
        } catch (RuntimeException e) {
            System.out.println("! closing " + screen.activity().getClass().getSimpleName() + ": " + e);
        }
    }

    /** Runs the main looper and follows the app: started activities open, finished ones close and return their result. */
    private void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            ShadowLooper.idleMainLooper();
            boolean changed = false;
            List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
            for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) forResult.add(r);
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                changed = true;
                int requestCode = -1;
                for (ShadowActivity.IntentForResult r : forResult) if (r.intent == intent) requestCode = r.requestCode;
                Screen caller = stack.isEmpty() ? null : top();
                ComponentName component = intent.getComponent();
                if (component == null) {
                    ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                    if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                        component = new ComponentName(app, info.activityInfo.name);
                    }
                }
                if (component != null && component.getPackageName().equals(app.getPackageName())) {
                    start(Class.forName(component.getClassName()).asSubclass(Activity.class), intent, caller, requestCode);
                } else {
                    System.out.println("(outside the app: " + intent + ")");
                    if (requestCode != -1 && caller != null) outside.add(new Object[] {caller, requestCode});
                }
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) { // a started service runs
                changed = true;
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
            }
            for (Screen screen : new ArrayList<>(stack)) {
                Activity activity = screen.activity();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    changed = true;
                    close(screen);
                    if (screen.requestCode != -1 && stack.contains(screen.caller)) {
                        if (screen.caller == top()) wake(screen.caller);
                        ShadowActivity shadow = shadowOf(activity);
                        shadowOf(screen.caller.activity()).callOnActivityResult(screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                    }
                }
            }
            if (!stack.isEmpty() && !top().controller.get().hasWindowFocus()) {
                wake(top());
                top().controller.resume().visible().windowFocusChanged(true);
            }
            if (!changed) return;
        }
    }

    /** Idles the main looper until no HTTP call or background task of the app is running (at most 20 s). */
    private void waitForCalls() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            boolean busy = false;
            for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : trace) {
                    String name = frame.getClassName();
                    if (name.startsWith("okhttp3.internal.connection.RealCall$AsyncCall") || name.equals("android.os.AsyncTask$3")
                            || name.startsWith("android.os.AsyncTask$2")) {
                        busy = true;
                    }
                }
            }
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
            Thread.sleep(30);
        }
    }

    private Screen top() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity is open");
        return stack.get(stack.size() - 1);
    }

    /** The last shown dialog of the current screen (a screen underneath keeps its own dialogs, out of sight). */
    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && (stack.isEmpty() || owner(dialogs.get(i)) == top().activity())) return dialogs.get(i);
        }
        return null;
    }

    private static Context owner(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null) roots.add(dialog.getWindow().getDecorView());
        if (!stack.isEmpty()) roots.add(top().activity().getWindow().getDecorView());
        return roots;
    }

    /** The visible view whose id name is, or whose text is, the given name: the top dialog first, the open swipe row first. */
    private View find(String name) {
        return find(name, false);
    }

    /** With tappable, only a view that a finger could work: in a list's row, or under an enabled clickable view. */
    private View find(String name, boolean tappable) {
        for (View root : roots()) {
            boolean inOpenRow = openRow != null && openRow.getRootView() == root && openRow.getOpenStatus() != SwipeLayout.Status.Close;
            for (View in : inOpenRow ? new View[] {openRow, root} : new View[] {root}) {
                View found = find(in, name, true, tappable);
                if (found == null) found = find(in, name, false, tappable);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean tappable(View view) {
        for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.getParent() instanceof AdapterView) return true;
            if (view.isClickable()) return view.isEnabled();
        }
        return false;
    }

    private View find(View view, String name, boolean byId, boolean tappable) {
        if (!view.isShown()) return null;
        // Only the row that swipe opened shows its hidden actions: one that the app closes stays open here, for the
        // device draws no frame to run the close.
        if (view.getParent() instanceof SwipeLayout && view.getParent() != openRow && view != ((SwipeLayout) view.getParent()).getSurfaceView()) return null;
        if (byId ? name.equals(idName(view)) : view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(name)) {
            if (!tappable || tappable(view)) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name, byId, tappable);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("[no activity open]");
            return;
        }
        Activity activity = top().activity();
        System.out.println("== " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        Dialog dialog = topDialog();
        if (dialog != null) {
            System.out.println("-- dialog " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView(), "  ");
            System.out.println("-- under it:");
        }
        print(activity.getWindow().getDecorView(), "  ");
        for (StatusBarNotification n : notifications().getActiveNotifications()) {
            if (shownNotifications.add(n.getNotification())) System.out.println("-- notification " + describe(n));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("-- toast \"" + toast + "\"");
        lastToast = toast;
        System.out.flush();
    }

    private void print(View view, String indent) {
        if (!view.isShown()) return;
        String id = idName(view);
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (id != null || text || view instanceof EditText || view instanceof Checkable || view instanceof WebView) {
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            if (id != null) line.append(" #").append(id);
            if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
            if (view instanceof EditText && ((EditText) view).getError() != null) line.append(" error=\"").append(((EditText) view).getError()).append('"');
            if (view instanceof WebView) { // what the page loaded: its HTML, else its address
                ShadowWebView web = shadowOf((WebView) view);
                line.append(" \"").append(web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl()).append('"');
            }
            if (view instanceof Checkable) line.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
            if (!view.isEnabled()) line.append(" [disabled]");
            System.out.println(line);
            if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
                try {
                    for (String link : links((WebView) view).keySet()) System.out.println(indent + "  link \"" + link + "\"");
                } catch (Exception e) {
                    System.out.println(indent + "  (" + e + ")");
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    // A shown WebView's page: the device lists its links and follows the one tapped, handing each navigation (and each
    // redirect) to the view's WebViewClient, as a browser would.

    private static final Pattern LINK = Pattern.compile("<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL);

    /** The links (text to absolute address) of the page that the WebView shows. */
    private Map<String, String> links(WebView view) throws Exception {
        Map<String, String> links = new LinkedHashMap<>();
        String url = shadowOf(view).getLastLoadedUrl();
        if (url == null || !url.startsWith("http")) return links;
        for (Matcher m = LINK.matcher(page(view, url)); m.find(); ) {
            links.put(m.group(2).replaceAll("<[^>]*>", "").trim(), new URL(new URL(url), m.group(1)).toString());
        }
        return links;
    }

    private boolean followLink(String text) throws Exception {
        for (View root : roots()) {
            for (WebView view : webViews(root, new ArrayList<>())) {
                String url = links(view).get(text);
                if (url == null) continue;
                while (url != null) { // the client takes the navigation or lets the view load it; a redirect comes back the same way
                    if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) view.loadUrl(url);
                    if (!url.equals(shadowOf(view).getLastLoadedUrl())) break;
                    pages.remove(url);
                    String page = page(view, url);
                    url = page.startsWith("Location: ") ? page.substring(10) : null;
                }
                return true;
            }
        }
        return false;
    }

    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView && view.isShown()) found.add((WebView) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) webViews(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    /** Fetches a page once, with the headers the app gave (a redirect reads "Location: <address>"). */
    private String page(WebView view, String url) throws Exception {
        if (!pages.containsKey(url)) {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setInstanceFollowRedirects(false);
            Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
            if (headers != null) headers.forEach(http::setRequestProperty);
            int code = http.getResponseCode();
            InputStream body = code >= 400 ? http.getErrorStream() : http.getInputStream();
            pages.put(url, code / 100 == 3 ? "Location: " + new URL(new URL(url), http.getHeaderField("Location"))
                    : body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8));
        }
        return pages.get(url);
    }

    private void shot(File file) throws Exception {
        View root = top().activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = topDialog();
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
