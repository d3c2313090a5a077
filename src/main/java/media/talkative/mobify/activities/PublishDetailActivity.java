/*
 * Shows one published post that is fetched from the server by id. loadPost requests the post,
 * saves it to the local SugarRecord store, sends a view request and then calls bindPost, which
 * fills the text, cover, HTML body, counters, tags and poll. Like, unlike, vote and comment
 * actions talk to the server and then call loadPost again, so the screen is always rebuilt from a
 * fresh server copy rather than patched in place. onCreate needs a login, and it must bind views
 * before reading the extras, because reading the extras starts the first load. Screens opened from
 * a deep link send the user to MainActivity on back or up.
 */
package media.talkative.mobify.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import br.com.cni.talkative.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orm.SugarRecord;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import media.talkative.mobify.base.BaseToolbarActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.forum.ui.detail.ForumPostDetailActivity;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.PublishPost;
import media.talkative.mobify.views.publish.CommentsActivity;

import app.account.DeepLinkHandler;
import app.account.PublishPostLoader;
import app.account.PushSettingsManager;
import app.util.DateUtils;
import app.util.ImageCache;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Fields are filled in two phases: view references in bindViews during onCreate, then publishPost
 * and all click listeners in bindPost after each successful load.
 */
public class PublishDetailActivity extends BaseToolbarActivity {

    /**
     * Comes from the "publish_id" extra and is 0 when that extra is absent. Load, like, unlike,
     * vote and view requests use this id, while share and comments use the loaded post's own
     * getPostId().
     */
    private long publishId;
    /**
     * Read only in readIntentExtras, where it decides whether to clear the pending link and
     * acknowledge the notification.
     */
    private boolean fromNotification;
    /**
     * When this is null, onCreate returns early, so no views are bound and no request is made.
     */
    private Login login;
    /**
     * Null until the first successful loadPost and replaced on every reload. Click listeners that
     * read it are attached only in bindPost, so they cannot fire before it is set.
     */
    private PublishPost publishPost;

    private CircleImageView organizationImage;
    private TextView organizationNameText;
    private TextView dateText;
    private ImageView coverImage;
    private TextView titleText;
    private TextView descriptionText;
    private TextView dateCreatedText;
    private WebView contentWebView;
    private View tagsLayout;
    private TextView tagsText;
    private View bottomMenuLayout;
    private View shareLayout;
    private View shareSeparator;
    private View commentsLayout;
    private View commentsSeparator;
    private TextView commentsCountText;
    private View likesLayout;
    private ImageView likeIcon;
    private TextView likesCountText;
    /**
     * Bound to R.id.layout_unlikes in bindViews, and its click runs onUnlikeClick.
     */
    private View likeLayout;
    private ImageView unlikeIcon;
    private TextView unlikesCountText;
    private View unlikesSeparator;
    private View contentLayout;
    private View placeholderLayout;
    private View pollLayout;
    private TextView pollText;
    private Button pollYesButton;
    private Button pollNoButton;

    /**
     * Sends the share to the server without waiting for the result. Both callbacks are empty, so a
     * failure is silent and the UI never changes.
     */
    private void registerShare(Long postId) {

        Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface().sharePost(login.getToken(), postId.toString());
        new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {

            }

            @Override
            public void onError(String responseBody) {

            }
        });
    }

    /**
     * Shortens counters with one decimal: null gives "0", 999 gives "999", 1500 gives 1.5 and so
     * "1.5K", and 2_345_678 gives "2.3M". The default locale is used, so the decimal mark can be a
     * comma, as in "1,5K".
     */
    private String formatCount(Integer count) {

        if (count != null) {

            if (count >= 1_000_000) {

                double result = (double) count / 1_000_000;
                return String.format(Locale.getDefault(), "%.1fM", result);

            } else if (count >= 1_000) {

                double result = (double) count / 1_000;
                return String.format(Locale.getDefault(), "%.1fK", result);

            } else {

                return String.valueOf(count);

            }

        } else {

            return "0";

        }

    }

    /**
     * Requires publishPost to be non-null. It runs after every successful load and sets every
     * value, visibility and listener again, so calling it repeatedly just redraws the same post.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindPost() {

        titleText.setText(publishPost.getTitle());
        descriptionText.setText(publishPost.getDescription());
        commentsCountText.setText(formatCount(publishPost.getCommentCounter()));
        likesCountText.setText(formatCount(publishPost.getLikeCounter()));
        unlikesCountText.setText(formatCount(publishPost.getUnlikeCounter()));

        // getMeLike is three-state: true means liked (green thumb), false means unliked (red
        // thumb), and null means neither, which leaves both icons in the border colour.
        likeIcon.setColorFilter(publishPost.getMeLike() != null && publishPost.getMeLike() ?
                ContextCompat.getColor(this, R.color.greenSuccess) :
                ContextCompat.getColor(this, R.color.borderProfile));
        unlikeIcon.setColorFilter(publishPost.getMeLike() != null && !publishPost.getMeLike() ?
                ContextCompat.getColor(this, R.color.redError) :
                ContextCompat.getColor(this, R.color.borderProfile));

        // The organization is read from the local store by the id on the post. If it is not
        // stored, the name and avatar keep whatever they showed before.
        Organization organization = SugarRecord.findById(Organization.class, publishPost.getOrganization());

        if (organization != null) {

            organizationNameText.setText(organization.getName());

            if (organization.getAvatar() != null) {

                Picasso.with(this).load(organization.getAvatar()).into(organizationImage);

            }

        }

        // ImageCache returns a URL or null. Null hides the cover so no empty frame is left in the
        // layout.
        String file = ImageCache.getImageUrl(this, publishPost, PublishPost.class);

        if (file != null) {

            coverImage.setVisibility(View.VISIBLE);

            Uri imageUri = Uri.parse(file);
            Picasso.with(this).load(imageUri.toString()).into(coverImage);

        } else {

            coverImage.setVisibility(View.GONE);

        }

        // The source timestamp uses a literal 'Z' and is read as GMT, so it is shown in the
        // device's own zone as "dd/MM/yyyy - HH:mm". On a ParseException both date views keep
        // their earlier text.
        SimpleDateFormat formatSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        formatSource.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat formatDest = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault());

        try {

            Date date = formatSource.parse(publishPost.getPublishedAt());
            dateText.setText(DateUtils.getRelativeTime(date));
            dateCreatedText.setText(formatDest.format(date));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        String header = "<link rel=\"stylesheet\" type=\"text/css\" href=\"publishing.css\" />";

        String html = header + publishPost.getContent();

        // JavaScript in the post body is allowed to run, while file access through the WebView is
        // turned off.
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setAllowFileAccess(false);
        contentWebView.setWebChromeClient(new WebChromeClient());
        contentWebView.setWebViewClient(new WebViewClient() {
            // Ties the activity spinner to page loading. The isFinishing check stops the callback
            // from touching the UI of an activity that is closing.
            @Override
            public void onPageFinished(WebView view, String url) {

                if (!isFinishing()) {
                    hideLoadingSpinner();
                }
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                if (!isFinishing()) {
                    showLoadingSpinner();
                }
                super.onPageStarted(view, url, favicon);

            }

            // Handles every link tap and always returns true, so the WebView itself never
            // navigates away from the post. Internal links open app screens, and everything else
            // goes to an external viewer. The order of the checks matters: "forum" is tested
            // before "post", so ".../forum/post/7" opens the forum screen with id 7.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Stays 0 only on the external-link path, where no screen reads it.
                long itemId = 0;
                Bundle bundle = new Bundle();
                Intent intent;

                // Internal links are on the server's host and carry the target id as their last path segment;
                // any other link opens as a web page
                boolean internal = Objects.equals(Uri.parse(url).getHost(),
                        Uri.parse(getString(R.string.centurion_url)).getHost());
                // The keyword test looks at the whole URL string, not only its path.
                if (internal && (url.contains("post") || url.contains("task") || url.contains("forum"))) {

                    // The id is the last "/" segment. String.split drops trailing empty strings,
                    // so both ".../post/42" and ".../post/42/" give 42. A non-numeric last segment
                    // sends the URL to an external viewer instead.
                    String[] components = url.split("/");
                    try {
                        itemId = Long.parseLong(components[components.length - 1]);
                    } catch (NumberFormatException e) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                        } catch (ActivityNotFoundException ignored) {
                        }
                        return true;
                    }

                }

                if (internal && url.contains("forum")) {

                    // Forum and post screens both receive the id under "publish_id", while the
                    // task screen receives it under "task_id".
                    bundle.putLong("publish_id", itemId);
                    intent = new Intent(PublishDetailActivity.this, ForumPostDetailActivity.class).putExtras(bundle);

                } else if (internal && url.contains("post")) {

                    bundle.putLong("publish_id", itemId);
                    // Opens another copy of this same activity for the linked post.
                    intent = new Intent(PublishDetailActivity.this, PublishDetailActivity.class).putExtras(bundle);

                } else if (internal && url.contains("task")) {

                    bundle.putLong("task_id", itemId);
                    intent = new Intent(PublishDetailActivity.this, TaskDetailActivity.class).putExtras(bundle);

                } else {

                    intent =
                            new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));

                }

                // If no app can handle the intent, the tap simply does nothing.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                return true;

            }
        });

        // Cookies, including third-party ones for this WebView, are accepted, so embedded content
        // from other hosts can set them while the body loads.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(contentWebView, true);

        contentWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        // A transparent background lets the activity background show through the HTML body.
        contentWebView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Each action (share, like/unlike, comments) and its separator is hidden when the post's
        // matching permission flag is false. The whole bottom menu is hidden only when all three
        // flags are false.
        shareLayout.setOnClickListener(this::shareContent);
        shareLayout.setVisibility(publishPost.getCanShare() ? View.VISIBLE : View.GONE);
        shareSeparator.setVisibility(publishPost.getCanShare() ? View.VISIBLE : View.GONE);
        likesLayout.setOnClickListener(this::onLikeClick);
        likeLayout.setOnClickListener(this::onUnlikeClick);
        likesLayout.setVisibility(publishPost.getCanLike() ? View.VISIBLE : View.GONE);
        likeLayout.setVisibility(publishPost.getCanLike() ? View.VISIBLE : View.GONE);
        unlikesSeparator.setVisibility(publishPost.getCanLike() ? View.VISIBLE : View.GONE);

        // A bound post replaces the placeholder. If loading fails, the placeholder set up in
        // bindViews stays visible.
        contentLayout.setVisibility(View.VISIBLE);
        placeholderLayout.setVisibility(View.INVISIBLE);

        commentsLayout.setOnClickListener(this::onCommentsClick);
        commentsLayout.setVisibility(publishPost.getCanComment() ? View.VISIBLE : View.GONE);
        commentsSeparator.setVisibility(publishPost.getCanComment() ? View.VISIBLE : View.GONE);
        bottomMenuLayout.setVisibility(publishPost.getCanComment() || publishPost.getCanLike()
                || publishPost.getCanShare() ? View.VISIBLE : View.GONE);

        showTags(publishPost.getTags());

        // getMePoll null means the user has not voted: both buttons are enabled with plain yes/no
        // labels. After a vote, the button for the user's answer stays enabled and the other is
        // disabled, and both show percentages, e.g. 62.5 becomes "62.5%". Any stored value other
        // than "yes" is treated as a no vote.
        if (publishPost.getHavePoll() != null && publishPost.getHavePoll()) {

            pollLayout.setVisibility(View.VISIBLE);
            pollText.setText(publishPost.getPoll());

            if (publishPost.getMePoll() != null) {

                if ("yes".equals(publishPost.getMePoll())) {

                    pollYesButton.setEnabled(true);
                    pollNoButton.setEnabled(false);

                } else {

                    pollYesButton.setEnabled(false);
                    pollNoButton.setEnabled(true);

                }

                pollYesButton.setText(String.format(Locale.getDefault(), "%.1f%%", publishPost.getPollYesPercent()));
                pollNoButton.setText(String.format(Locale.getDefault(), "%.1f%%", publishPost.getPollNoPercent()));

            } else {

                pollYesButton.setEnabled(true);
                pollYesButton.setText(R.string.yes);
                pollNoButton.setEnabled(true);
                pollNoButton.setText(R.string.no);

            }

            // Listeners are attached even after the user has voted, but votePoll ignores clicks
            // once getMePoll is non-null.
            pollYesButton.setOnClickListener(this::onPollYesClick);
            pollNoButton.setOnClickListener(this::onPollNoClick);

        } else {

            pollLayout.setVisibility(View.GONE);

        }

    }

    /**
     * Opens the system chooser with the description as subject and the link as text. The share is
     * registered right after the chooser is started, whether or not the user actually picks a
     * target.
     */
    private void shareContent(View view) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, publishPost.getDescription());
        intent.putExtra(Intent.EXTRA_TEXT, publishPost.getLink());
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_content)));

        registerShare(publishPost.getPostId());

    }

    private void onLikeClick(View view) {

        toggleLike();

    }

    private void onUnlikeClick(View view) {

        toggleUnlike();

    }

    /**
     * Fetches a fresh copy of the post through PublishPostLoader instead of passing the in-memory
     * one, and hands it to CommentsActivity. Request code 100 is matched in onActivityResult to
     * reload the post so the counters update.
     */
    private void onCommentsClick(View view) {

        PublishPostLoader.INSTANCE.fetchPublishPost(publishPost.getPostId(), new PublishPostLoader.PublishPostListener() {
            @Override
            public void onFinished() {

                hideLoadingSpinner();

            }

            @Override
            public void onStarted() {

                showLoadingSpinner();

            }

            @Override
            public void onError() {

                showError(getString(R.string.generic_error));

            }

            @Override
            public void onSuccess(Object result) {

                Intent intent = new Intent(PublishDetailActivity.this, CommentsActivity.class)
                        .putExtra("PUBLISH_PARAM", (PublishPost) result);
                startActivityForResult(intent, 100);

            }
        });

    }

    private void onPollYesClick(View view) {

        votePoll(true);

    }

    private void onPollNoClick(View view) {

        votePoll(false);

    }

    /**
     * Chooses the endpoint from the current state: when meLike is true it removes the like,
     * otherwise (null or unliked) it calls likePost. On success it reloads the post, so the
     * counters and icon colours come from the server.
     */
    private void toggleLike() {
        showLoadingSpinner();

        Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface().likePost(login.getToken(), publishId);

        if (publishPost.getMeLike() != null && publishPost.getMeLike()) {

            call = MobifyApplication.getInstance().getCenturionInterface().removeLike(login.getToken(), publishId);

        }

        new Executor<ResponseBody>()
                .execAsync(call, new APICallbackImpl<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody response) {

                        hideLoadingSpinner();
                        loadPost();

                    }

                    @Override
                    public void onError(String responseBody) {

                        hideLoadingSpinner();
                        showError(getString(R.string.generic_error));

                    }

                });
    }

    /**
     * Mirror of toggleLike: when meLike is false it undoes the unlike, otherwise (null or liked)
     * it calls unlikePost, then reloads on success.
     */
    private void toggleUnlike() {
        showLoadingSpinner();

        Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface().unlikePost(login.getToken(), publishId);

        if (publishPost.getMeLike() != null && !publishPost.getMeLike()) {

            call = MobifyApplication.getInstance().getCenturionInterface().undoUnlikePost(login.getToken(), publishId);

        }

        new Executor<ResponseBody>()
                .execAsync(call, new APICallbackImpl<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody response) {

                        hideLoadingSpinner();
                        loadPost();

                    }

                    @Override
                    public void onError(String responseBody) {

                        hideLoadingSpinner();
                        showError(getString(R.string.generic_error));

                    }

                });
    }

    /**
     * Without extras nothing is loaded and the placeholder stays. Launches from a notification or
     * a deep link clear DeepLinkHandler's pending link, and the notification is acknowledged only
     * when a "notification_id" extra is present.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            publishId = bundle.getLong("publish_id");
            fromNotification = bundle.getBoolean("from_notification", false);
            if (fromNotification || bundle.getBoolean("FROM_DEEP_LINK_PARAM", false)) {
                DeepLinkHandler.INSTANCE.clearPendingLink();
                if (bundle.containsKey("notification_id")) {
                    PushSettingsManager.getInstance().ackNotification(bundle.getLong("notification_id"));
                }
            }
            loadPost();
        }
    }

    /**
     * Entry point for both the first display and every refresh after an action. Each successful
     * load saves the post locally and sends a view request, whose result is ignored. Only then
     * does it bind the UI. An error shows "content not available" and leaves the previous content
     * as it was.
     */
    private void loadPost() {
        showLoadingSpinner();

        Call<PublishPost> call = MobifyApplication.getInstance().getCenturionInterface().getPublishedPost(login.getToken(), publishId);
        new Executor<PublishPost>()
                .execAsync(call, new APICallbackImpl<PublishPost>() {
                    @Override
                    public void onSuccess(PublishPost response) {

                        hideLoadingSpinner();
                        // Stored before binding, replacing any earlier stored copy of this post.
                        SugarRecord.save(response);
                        publishPost = response;

                        Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface().viewPost(login.getToken(), publishId);
                        new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody response) {

                            }

                            @Override
                            public void onError(String responseBody) {

                            }
                        });

                        bindPost();

                    }

                    @Override
                    public void onError(String responseBody) {

                        hideLoadingSpinner();
                        showError(getString(R.string.content_not_available));

                    }
                });
    }

    /**
     * Hides the row first, so a null or empty tag string also clears tags shown by an earlier
     * bind. For "news, sports" the text becomes "news  sports  ", with spans over [0,4) and
     * [6,12). An empty item, as in "a,,b", yields a zero-length span.
     */
    private void showTags(String tags) {
        tagsLayout.setVisibility(View.GONE);

        if (tags != null && !tags.isEmpty()) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            int start = 0;

            String[] components = tags.split(",");

            for (String component : components) {
                String tag = component.trim();
                stringBuilder.append(tag).append("  ");
                stringBuilder.setSpan(new TagSpan(tag), start, start + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Skip the tag and the two separating spaces
                start += tag.length() + 2;
            }

            tagsText.setText(stringBuilder);
            // LinkMovementMethod is what routes taps to the ClickableSpan objects. Without it the
            // tags would not respond.
            tagsText.setMovementMethod(LinkMovementMethod.getInstance());
            tagsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before readIntentExtras, because loading ends in bindPost, which uses every field
     * set here.
     */
    private void bindViews() {
        organizationImage = findViewById(R.id.image_view_organization);
        organizationNameText = findViewById(R.id.text_view_organization);
        dateText = findViewById(R.id.text_view_date);
        coverImage = findViewById(R.id.image_view_cover);
        titleText = findViewById(R.id.text_view_title);
        descriptionText = findViewById(R.id.text_view_description);
        dateCreatedText = findViewById(R.id.text_view_date_created);
        contentWebView = findViewById(R.id.web_view_content);
        tagsLayout = findViewById(R.id.layout_tags);
        tagsText = findViewById(R.id.text_view_tags);
        bottomMenuLayout = findViewById(R.id.menu_bottom);
        commentsLayout = findViewById(R.id.layout_comments);
        commentsSeparator = findViewById(R.id.separator_comments);
        commentsCountText = findViewById(R.id.text_view_comments_count);
        shareLayout = findViewById(R.id.layout_share);
        shareSeparator = findViewById(R.id.separator_share);
        likesLayout = findViewById(R.id.layout_likes);
        likeIcon = findViewById(R.id.image_like);
        likesCountText = findViewById(R.id.text_view_likes_count);
        // The unlike controls are bound to likeLayout, unlikeIcon and unlikesCountText.
        likeLayout = findViewById(R.id.layout_unlikes);
        unlikeIcon = findViewById(R.id.image_unlike);
        unlikesCountText = findViewById(R.id.text_view_unlikes_count);
        unlikesSeparator = findViewById(R.id.separator_unlikes);
        contentLayout = findViewById(R.id.layout_content);
        placeholderLayout = findViewById(R.id.placeholder);
        pollLayout = findViewById(R.id.layout_poll);
        pollText = findViewById(R.id.txt_poll);
        pollYesButton = findViewById(R.id.btn_poll_yes);
        pollNoButton = findViewById(R.id.btn_poll_no);

        // These locals hide the fields of the same names and point to the placeholder's own title
        // and description.
        TextView titleText = findViewById(R.id.txt_placeholder_title);
        TextView descriptionText = findViewById(R.id.txt_placeholder_description);

        titleText.setText(R.string.no_data_title);
        descriptionText.setText(R.string.no_data_description);

    }

    /**
     * Sends a vote only when the user has not voted yet. The body {"yes": true} or {"yes": false}
     * is built as text and parsed into a JsonObject for the request. On success it shows a message
     * and reloads, so the percentages appear.
     */
    private void votePoll(boolean response) {

        if (publishPost.getMePoll() == null) {

            showLoadingSpinner();

            JsonParser parser = new JsonParser();
            JsonObject object = parser.parse("{\"yes\": " + String.valueOf(response).toLowerCase() + "}").getAsJsonObject();
            Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface().votePost(login.getToken(), publishId, object);
            new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody response) {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.poll_success));

                    loadPost();
                }

                @Override
                public void onError(String responseBody) {
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                }
            });

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 comes only from onCommentsClick. The post is reloaded whatever the result code,
        // and other codes go to the superclass.
        if(requestCode == 100) {
            loadPost();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * super runs first and finishes this screen. A deep-link launch then starts MainActivity in a
     * new cleared task, so back leads into the app instead of out of it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.getBoolean("FROM_DEEP_LINK_PARAM", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Order matters: the layout must be set before bindViews looks up views, and bindViews must
     * run before readIntentExtras starts the load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_detail);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        login = MobifyApplication.getInstance().getLogin();
        // Without a login the layout is shown with nothing bound or loaded.
        if (login == null) {
            return;
        }

        bindViews();
        readIntentExtras();
    }

    /**
     * Up from a deep-link launch opens MainActivity in a new cleared task, the same as back does.
     * Every other item, or a non-deep-link launch, goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null &&
                bundle.getBoolean("FROM_DEEP_LINK_PARAM", false) &&
                item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A tappable tag. The tap stores the tag under "filterByTag" in the "LoginPersistence"
     * preferences, opens MainActivity's timeline page with CLEAR_TOP, and finishes this screen.
     */
    private class TagSpan extends ClickableSpan {

        private String tag;

        TagSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View widget) {
            SharedPreferences preferences = getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("filterByTag", tag);
            editor.apply();
            startActivity(new Intent(PublishDetailActivity.this, MainActivity.class)
                    .putExtra("SHOW_PAGE", "timeline")
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }

        /**
         * Removes the underline that ClickableSpan draws by default, so tags look like plain text.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

    }

}
