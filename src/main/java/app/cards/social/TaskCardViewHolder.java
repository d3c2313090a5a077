/*
 * Binds a Task to a task card in a RecyclerView and drives its expand and collapse behaviour. The
 * constructor finds the views, sets a default look and wires the connect and perform buttons. bind
 * fills in the organization, points, cover, title, action labels and close time, then applies
 * resetCardStyle, updateThunderclap, updateDoneState and updateReward in that order, each able to
 * override the state set before it. expand and collapse resize the card, switch its expanded
 * sections and lock or unlock list scrolling. A shared ExpandState records which holder is
 * expanded so a recycled holder can be collapsed when it is bound again.
 */
package app.cards.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cni.talkative.R;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.cards.CardHolder;

import tasks.TaskData;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.components.ScrollLinearLayoutManager;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.OrganizationSettings;
import media.talkative.mobify.models.Task;

import app.util.ChannelPackages;
import app.util.DateUtils;
import app.util.ImageCache;
import app.util.SocialLogin;
import app.util.StringUtils;
import app.util.TutorialHelper;

/**
 * Renders the task card and kept the reference to it's views
 */
public class TaskCardViewHolder extends CardHolder {
    /**
     * Private login preferences, read by isLoginRequired to tell whether the user has already
     * connected a social network.
     */
    private final SharedPreferences loginPrefs;
    public final TaskData callbacks;
    public final Context context;
    private final View rootView;
    final View preview;
    private final View updateContainer;
    private final View doneLayout;
    private final View pointsLayout;
    private final View commentsLayout;
    private final View commentsCountLayout;
    private final TextView commentsCount;
    private final TextView commentText;
    private final View thunderclapLayout;
    private final View thunderclapHint;
    private final ImageView thunderclapIndicator;
    private final ImageView coinIcon;
    private final Switch thunderclapSwitch;
    private final View thunderclapProgress;
    private final View thunderclapRemaining;
    private final View rewardLayout;
    private final TextView rewardText;
    private final ImageView coverImage;
    private final View pointsContainer;
    private final ImageView separator;
    private final View taskDetailLayout;
    private final boolean enabled;
    final TextView title;
    final TextView type;
    final TextView points;
    final TextView organizationName;
    final TextView description;
    final TextView closeAt;
    final Button connectButton;
    final Button performButton;
    final View expandedView;
    final View scrollExpandedView;
    final View expandButton;
    final View profileLayout;
    final View scrollView;
    final View bottom;
    final View header;
    public final CircleImageView organizationAvatar;
    public final CircleImageView socialNetworkIcon;
    public final View cardContainer;
    /**
     * Set on each bind. The click listeners created in the constructor read this field when
     * clicked, so they always act on whichever task is currently bound.
     */
    public Task task;

    public TaskCardViewHolder(Context context, TaskData callbacks, boolean enabled, View itemView) {
        super(itemView);

        this.context = context;
        this.enabled = enabled;
        rootView = itemView;

        this.callbacks = callbacks;

        cardContainer = itemView.findViewById(R.id.card_container);
        taskDetailLayout = itemView.findViewById(R.id.layout_task_detail);
        coverImage = itemView.findViewById(R.id.coverImage);
        pointsContainer = itemView.findViewById(R.id.container_points);
        organizationAvatar = itemView.findViewById(R.id.organization_holder);
        title = itemView.findViewById(R.id.task_title);
        type = itemView.findViewById(R.id.task_type);
        socialNetworkIcon = itemView.findViewById(R.id.icon_social_network);
        closeAt = itemView.findViewById(R.id.task_close_at);
        separator = itemView.findViewById(R.id.image_separator);
        points = itemView.findViewById(R.id.task_points);
        organizationName = itemView.findViewById(R.id.organization);
        updateContainer = itemView.findViewById(R.id.container_task_update);
        header = itemView.findViewById(R.id.view_header);
        bottom = itemView.findViewById(R.id.view_bottom);
        expandButton = itemView.findViewById(R.id.expand_button);
        // The tag holds the expanded flag as a Boolean. The toggle listener reads it to choose
        // between expand and collapse, so it must start as false.
        expandButton.setTag(false);
        description = itemView.findViewById(R.id.task_description);
        preview = itemView.findViewById(R.id.task_preview);
        expandedView = itemView.findViewById(R.id.expanded_view);
        scrollExpandedView = itemView.findViewById(R.id.scroll_expanded_view);
        connectButton = itemView.findViewById(R.id.btn_connect);
        performButton = itemView.findViewById(R.id.btn_perform_task);
        profileLayout = itemView.findViewById(R.id.layout_task_perfil);
        scrollView = itemView.findViewById(R.id.scroll);
        coinIcon = itemView.findViewById(R.id.coin);
        thunderclapLayout = itemView.findViewById(R.id.layout_thunderclap);
        thunderclapHint = itemView.findViewById(R.id.hint_thunderclap);
        thunderclapIndicator = itemView.findViewById(R.id.img_thunderclap_indicator);
        thunderclapSwitch = itemView.findViewById(R.id.switch_thunderclap);
        thunderclapProgress = itemView.findViewById(R.id.progress_thunderclap);
        thunderclapRemaining = itemView.findViewById(R.id.progress_remaining_thunderclap);
        doneLayout = itemView.findViewById(R.id.layout_done);
        pointsLayout = itemView.findViewById(R.id.layout_points);
        commentsLayout = itemView.findViewById(R.id.layout_comments);
        commentsCountLayout = itemView.findViewById(R.id.layout_comments_count);
        commentsCount = itemView.findViewById(R.id.text_view_comments_count);
        commentText = itemView.findViewById(R.id.text_view_comment);
        rewardLayout = itemView.findViewById(R.id.layout_reward);
        rewardText = itemView.findViewById(R.id.text_view_reward);

        ImageView thunderclapIcon = itemView.findViewById(R.id.img_thunderclap_icon);

        // LightingColorFilter multiplies each channel by the first colour and then adds the
        // second, clamped to 255. Multiplying by white leaves the icon unchanged before yellowGold
        // is added, which pushes every pixel toward gold.
        Drawable icon = DrawableCompat.wrap(itemView.getContext().getResources().getDrawable(R.drawable.ic_thunderclap));

        icon.setColorFilter(new LightingColorFilter(Color.WHITE, ContextCompat.getColor(itemView.getContext(), R.color.yellowGold)));

        thunderclapIcon.setImageDrawable(icon);
        // The same tinted drawable instance is given to both the thunderclap icon and the
        // indicator.
        thunderclapIndicator.setImageDrawable(icon);

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a successful login the card swaps the connect button for the perform button
                // and clicks it, so a single tap both connects the account and starts the task.
                SocialLogin.LoginCallback callback = new SocialLogin.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        connectButton.setVisibility(View.GONE);
                        performButton.setVisibility(View.VISIBLE);
                        performButton.performClick();
                    }

                    @Override
                    public void onError(String error) {
                        // The error text returned by the login is not shown; the user sees the
                        // generic error string instead.
                        callbacks.showError(TaskCardViewHolder.this.context.getString(R.string.generic_error));
                    }
                };
                // The task is read when the click happens rather than when the holder is built, so
                // the holder connects the network of the task it currently shows.
                callbacks.connectSocialNetwork(task, callback);
            }
        });

        performButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The task is performed with an empty parameter map.
                callbacks.performTask(task, new HashMap<>());
            }
        });

        // Sets the default visibility of every section so a new holder starts collapsed, with only
        // the summary, points and action buttons showing.
        updateContainer.setVisibility(View.GONE);
        profileLayout.setVisibility(View.GONE);
        description.setVisibility(View.VISIBLE);
        preview.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        performButton.setVisibility(View.VISIBLE);
        expandButton.setVisibility(View.VISIBLE);
        socialNetworkIcon.setColorFilter(null);
        socialNetworkIcon.setBorderColor(context.getResources().getColor(android.R.color.white));

        // The useClearCards boolean resource picks the theme: white backgrounds with dark text, or
        // the default backgrounds with white text.
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            header.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottom.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));

            separator.setColorFilter(context.getResources().getColor(R.color.borderProfile));

            organizationName.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            type.setTextColor(context.getResources().getColor(R.color.grayTab));
            points.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            closeAt.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            title.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
        } else {
            organizationName.setTextColor(context.getResources().getColor(android.R.color.white));
            type.setTextColor(context.getResources().getColor(android.R.color.white));
            points.setTextColor(context.getResources().getColor(android.R.color.white));
            closeAt.setTextColor(context.getResources().getColor(android.R.color.white));
            title.setTextColor(context.getResources().getColor(android.R.color.white));
        }

        bottom.setVisibility(View.VISIBLE);
        expandedView.setVisibility(View.GONE);
        scrollExpandedView.setVisibility(View.GONE);
        // This tag is set to true here and to false by resetCardStyle, which bind always calls.
        cardContainer.setTag(true);
        cardContainer.setVisibility(View.VISIBLE);

        cardContainer.setOnClickListener(null);
        taskDetailLayout.setVisibility(View.GONE);
        socialNetworkIcon.setVisibility(View.VISIBLE);
        commentsLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
        pointsLayout.setVisibility(View.VISIBLE);

        ViewCompat.setBackgroundTintList(expandButton, null);

        // Read-only here; the keys checked in isLoginRequired are expected to be written elsewhere
        // under the same preference file name.
        loginPrefs = context.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
    }

    /**
     * Hides the reward row first, then shows it only when the task has non-empty reward text, so a
     * recycled holder never shows the previous task's reward.
     */
    private void updateReward() {
        rewardLayout.setVisibility(View.GONE);

        if (StringUtils.isNotEmpty(task.getWololoReward())) {
            rewardLayout.setVisibility(View.VISIBLE);
            rewardText.setText(task.getWololoReward());
        }
    }

    /**
     * Starts with the whole thunderclap UI hidden, then leaves early for plain "task" mode or when
     * the goal is reached. Only an unfinished thunderclap shows the progress bar and switch and
     * disables the action buttons.
     */
    private void updateThunderclap() {
        thunderclapLayout.setVisibility(View.GONE);
        thunderclapIndicator.setVisibility(View.INVISIBLE);
        thunderclapHint.setVisibility(View.GONE);

        if ("task".equals(task.getMode())) {
            return;
        }

        // Once the goal reaches 100 percent the progress bar stays hidden. The small indicator
        // appears only if the current user joined.
        if (task.getThunderclapGoalPercent() >= 100) {
            if (task.isMeCreateThunderclapWololo()) {
                thunderclapIndicator.setVisibility(View.VISIBLE);
            }

            return;
        }

        thunderclapLayout.setVisibility(View.VISIBLE);

        // bind enables both buttons just before calling this method, so a thunderclap still in
        // progress overrides them with a disabled waiting label.
        connectButton.setEnabled(false);
        performButton.setEnabled(false);

        connectButton.setText(R.string.thunderclap_waiting);
        performButton.setText(R.string.thunderclap_waiting);

        // The two weights always add up to 100, so the filled bar takes that share of the row. For
        // example, 40 percent gives weights 40 and 60.
        float percent = Math.min(100, task.getThunderclapGoalPercent());

        ((LinearLayout.LayoutParams) thunderclapProgress.getLayoutParams()).weight = percent;
        // Setting the params again, even though they are the same object, makes the layout pick up
        // the changed weight.
        thunderclapProgress.setLayoutParams(thunderclapProgress.getLayoutParams());

        ((LinearLayout.LayoutParams) thunderclapRemaining.getLayoutParams()).weight = 100 - percent;
        thunderclapRemaining.setLayoutParams(thunderclapRemaining.getLayoutParams());

        // The old listener is removed before setChecked so that restoring the saved state during
        // binding does not call setThunderclapEnabled as if the user had toggled it.
        thunderclapSwitch.setOnCheckedChangeListener(null);
        thunderclapSwitch.setChecked(task.isMeCreateThunderclapWololo());
        thunderclapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                callbacks.setThunderclapEnabled(task, checked);
            }
        });


        // The hint stays visible and clickable until that tutorial section is marked as viewed,
        // and the click opens the thunderclap tutorial for this task.
        if (!TutorialHelper.isSectionViewed(7)) {
            thunderclapHint.setVisibility(View.VISIBLE);
            thunderclapHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callbacks.showThunderclapTutorial(task);
                }
            });
        }
    }

    /**
     * For a task the user has already completed, shows the done layout instead of points, forces
     * the light colour scheme whatever the theme, shows comment controls if allowed, and removes
     * the card's click handlers so it cannot be toggled.
     */
    private void updateDoneState() {
        commentsLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
        pointsLayout.setVisibility(View.VISIBLE);

        if (task.isMeCreateWololo()) {
            doneLayout.setVisibility(View.VISIBLE);
            pointsLayout.setVisibility(View.GONE);

            // bind calls this after resetCardStyle, so these light colours replace the purple
            // theme on completed cards.
            header.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottom.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            separator.setColorFilter(context.getResources().getColor(R.color.borderProfile));
            organizationName.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            type.setTextColor(context.getResources().getColor(R.color.grayTab));
            points.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            closeAt.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            title.setTextColor(context.getResources().getColor(R.color.textDarkGrey));

            this.profileLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));

            // The comment row appears only on completed tasks that allow comments. The comment
            // text and the counter go to different callbacks.
            if (task.isCanComment()) {
                commentsLayout.setVisibility(View.VISIBLE);
                commentsCount.setText(String.valueOf(task.getCommentCounter()));

                commentText.setOnClickListener(this::openTaskComments);
                commentsCountLayout.setOnClickListener(this::openTaskCounter);
            }

            this.cardContainer.setOnClickListener(null);
            this.bottom.setOnClickListener(null);
            this.coverImage.setOnClickListener(null);
            this.scrollExpandedView.setOnClickListener(null);

            // INVISIBLE rather than GONE keeps the button's space in the layout, so the header
            // does not shift.
            expandButton.setVisibility(View.INVISIBLE);
        }
    }

    private void openTaskComments(View view) {
        callbacks.onCommentClick(task);
    }

    private void openTaskCounter(View view) {
        callbacks.onCommentsCountClick(task);
    }

    /**
     * Maps the task's channel to its login preference key. Any other channel passes null, which
     * isLoginRequired treats as no login needed.
     */
    private boolean checkChannelLogin(Task task) {
        switch (task.getChannel()) {
            case "facebook":
                return isLoginRequired("fb_logged");
            case "twitter":
                return isLoginRequired("twitter_logged");
            case "instagram":
                return isLoginRequired("insta_logged");
            case "linkedin":
                return isLoginRequired("li_logged");
            default:
                return isLoginRequired(null);
        }
    }

    /**
     * Builds the listener that toggles the card. It reads the expanded flag from the expand
     * button's tag, expands or collapses, and records the expanded holder in the shared state.
     */
    private View.OnClickListener createToggleListener(final TaskCardViewHolder holder, final int position, final Task task, final ExpandState state) {
        return new View.OnClickListener() {
            public void onClick(View view) {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes any open soft keyboard before the card changes size.
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // The holder's root view is assumed to sit directly inside the RecyclerView;
                // expand and collapse use it to control scrolling.
                RecyclerView listView = (RecyclerView) holder.rootView.getParent();
                if (!(boolean) holder.expandButton.getTag()) {
                    // The login check is evaluated at click time, so the connect or perform button
                    // reflects the current preferences.
                    if (holder.expand(listView, position, checkChannelLogin(task))) {
                        state.holder = holder;
                    }
                } else {
                    holder.collapse(listView);
                    state.holder = null;
                }
            }
        };
    }

    /**
     * True only for a known channel whose flag is missing or false. For example, "twitter" with
     * twitter_logged unset returns true, and expand then shows the connect button instead of
     * perform.
     */
    private boolean isLoginRequired(String key) {
        return key != null && !loginPrefs.getBoolean(key, false);
    }

    /**
     * Fills the card for one task. Steps that come later in the method override view state set by
     * earlier ones, so their order matters.
     */
    @Override
    public void bind(
        Object item,
        int position,
        boolean showOrganizationName,
        List<? extends Organization> organizations,
        final ExpandState state
    ) {
        Task task = (Task) item;
        this.task = task;

        // A recycled holder may still be the expanded one from its previous item. It is collapsed
        // and the shared state cleared before it shows new data.
        if (state.holder == this) {
            collapse(null);
            state.holder = null;
        }

        OrganizationSettings organizationSettings = null;

        // Uses the first organization whose id matches the task's organization; its settings
        // control whether points are shown. With no match the settings stay null and the name and
        // avatar are left untouched.
        for (Organization organization : organizations) {
            if (!organization.getId().equals(task.getOrganization())) {
                continue;
            }
            organizationSettings = organization.getOrganizationSettings();

            if (showOrganizationName) {
                organizationName.setText(organization.getName());

                if (organization.getAvatar() != null) {
                    // The grey colour acts as a placeholder until Picasso finishes loading the
                    // avatar.
                    organizationAvatar.setImageResource(R.color.textMediumGrey);
                    Picasso.with(this.context).load(organization.getAvatar()).into(organizationAvatar);
                }
            }
            break;
        }

        // Points are hidden but keep their space when there is no matching organization, its
        // points module is off, or the task has no positive point value; for example, 0 or null
        // hides them.
        if (
            organizationSettings == null ||
            !organizationSettings.getModulePoints() ||
            task.getWololoPoints() == null ||
            task.getWololoPoints() <= 0
        ) {
            pointsContainer.setVisibility(View.INVISIBLE);
        } else {
            this.pointsContainer.setVisibility(View.VISIBLE);
            this.points.setText(String.valueOf(task.getWololoPoints()));
        }

        // The progress animation acts as a placeholder while Picasso loads the cover. With no
        // cover URL the image is removed from the layout.
        coverImage.setImageResource(R.drawable.progress_animation);
        String url = ImageCache.getImageUrl(this.context, task, Task.class);
        coverImage.setVisibility(View.VISIBLE);

        if (url != null && !url.isEmpty()) {
            coverImage.setVisibility(View.VISIBLE);
            Picasso.with(this.context).load(url).into(coverImage);
        } else {
            coverImage.setVisibility(View.GONE);
        }

        coinIcon.setImageResource(ChannelPackages.getCoinDrawable(task.getWololoPoints()));
        title.setText(StringUtils.truncate(task.getTitle(), 255, "..."));
        description.setText(task.getDescription());

        // The same toggle listener is attached to every area of the card that expands or collapses
        // it.
        View.OnClickListener toggleListener = createToggleListener(this, position, task, state);

        cardContainer.setOnClickListener(toggleListener);
        bottom.setOnClickListener(toggleListener);
        coverImage.setOnClickListener(toggleListener);
        scrollExpandedView.setOnClickListener(toggleListener);

        // Stays empty when the task has no channel or type, so the perform button then shows no
        // text.
        String channel = "";

        if (task.getChannel() != null && task.getType() != null) {
            // Chooses the perform button label. Types not listed fall to the default, which shares
            // the "share at" label with share, movie and link. For message and image, the
            // publishing channel changes the label to a reply.
            switch (task.getType()) {
                case "comment":
                    channel = context.getString(R.string.comment_at);
                    break;
                case "message":
                case "image":
                    if (task.getChannel().equals("publishing")) {
                        channel = context.getString(R.string.send_reply);
                    } else {
                        channel = context.getString(R.string.share_at);
                    }
                    break;
                case "share":
                case "movie":
                case "link":
                default: // SHARE
                    channel = context.getString(R.string.share_at);
                    break;
                case "tweet":
                    channel = context.getString(R.string.tweet_this);
                    break;
                case "retweet":
                    channel = context.getString(R.string.retweet_this);
                    break;
                case "like":
                    channel = context.getString(R.string.lite_at);
                    break;
                case "open_url":
                    channel = context.getString(R.string.task_type_link);
                    break;
                case "watch":
                    channel = context.getString(R.string.watch_at);
                    break;
                case "read":
                    channel = context.getString(R.string.task_type_read);
                    break;
                case "notifications":
                    channel = context.getString(R.string.task_type_activate);
                    break;
                case "invitation":
                    channel = context.getString(R.string.task_type_invite);
                    break;
                case "checkin":
                    channel = context.getString(R.string.task_type_checkin);
                    break;
                case "poll":
                case "multipoll":
                    channel = context.getString(R.string.send_reply);
                    break;
                case "instagram":
                case "twitter":
                case "facebook":
                case "linkedin":
                    channel = context.getString(R.string.connect);
                    break;
                case "avatar":
                case "cpf":
                case "cni":
                case "gender":
                case "born_at":
                case "addr_cep":
                    channel = context.getString(R.string.save);
                    break;
            }

            // Chooses the type label. There is no default here, so an unlisted type keeps whatever
            // label the view already had.
            switch (task.getType()) {
                case "like":
                    type.setText(R.string.task_type_like);
                    break;
                case "watch":
                    type.setText(R.string.task_type_watch);
                    break;
                case "comment":
                    type.setText(R.string.task_type_coment);
                    break;
                case "read":
                    type.setText(R.string.task_type_read);
                    break;
                case "share":
                case "movie":
                case "link":
                    type.setText(R.string.task_type_share);
                    break;
                case "facebook":
                case "twitter":
                case "linkedin":
                case "instagram":
                case "cni":
                case "cpf":
                case "avatar":
                case "born_at":
                case "gender":
                case "addr_cep":
                case "review":
                case "notifications":
                    type.setText(R.string.task_type_profile);
                    break;
                case "poll":
                case "multipoll":
                    type.setText(R.string.task_type_poll);
                    break;
                case "tweet":
                    type.setText(R.string.task_type_tweet);
                    break;
                case "message":
                case "image":
                    if (task.getChannel().equals("publishing")) {
                        type.setText(R.string.task_type_poll);
                    } else {
                        type.setText(R.string.task_type_share);
                    }
                    break;
                case "open_url":
                    type.setText(R.string.task_type_link);
                    break;
                case "retweet":
                    type.setText(R.string.task_type_retweet);
                    break;
                case "invitation":
                    type.setText(R.string.task_type_invite);
                    break;
                case "checkin":
                    type.setText(R.string.task_type_checkin);
                    // Check-in tasks add two line breaks and the formatted target location to the
                    // description.
                    description.setText(
                        task.getDescription()
                            .concat(System.lineSeparator())
                            .concat(System.lineSeparator())
                            .concat(String.format(context.getString(R.string.task_checkin_location), task.getWololoTargetLocation()))
                    );
                    break;
            }
        }

        // Resets the button texts and enabled state for this task before updateThunderclap may
        // disable them again.
        connectButton.setText(R.string.connect);
        performButton.setText(channel);
        connectButton.setEnabled(true);
        performButton.setEnabled(true);

        updateContainer.setVisibility(View.GONE);
        expandButton.setVisibility(View.VISIBLE);

        // resetCardStyle replaces the click handlers set above on the card container, bottom,
        // cover and expanded scroll view, and makes a container click go to onUpdateClick.
        resetCardStyle();

        // Reads the close time as a UTC timestamp in the pattern shown. After a successful parse
        // the formatter's calendar holds the parsed instant, and that is what gets turned into
        // relative text.
        final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            isoDateFormat.parse(task.getCloseAt());

            closeAt.setText(DateUtils.getRelativeTime(isoDateFormat.getCalendar().getTime()));

            separator.setVisibility(View.VISIBLE);
            closeAt.setVisibility(View.VISIBLE);
        } catch (java.lang.Exception ignored) {
            closeAt.setText("");
            separator.setVisibility(View.GONE);
            closeAt.setVisibility(View.GONE);
        }

        // These run last so that their overrides win: thunderclap state disables buttons, done
        // state recolours the card and clears its handlers, and the reward row is shown or hidden.
        updateThunderclap();
        updateDoneState();
        updateReward();
    }

    /**
     * Returns the card to its wrap-content summary size. listView may be null, as when bind
     * collapses a recycled holder; scrolling is then not touched.
     */
    public void collapse(@Nullable RecyclerView listView) {
        int margin;

        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            // The margin is converted from dp using screen density. At density 2.0, 16dp becomes
            // 32px at the sides and 16px at the top and bottom; the other theme uses only a 12dp
            // bottom margin.
            margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
            ((RelativeLayout.LayoutParams)cardContainer.getLayoutParams()).setMargins(margin, margin / 2, margin, margin / 2);
        } else {
            margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            ((RelativeLayout.LayoutParams)cardContainer.getLayoutParams()).setMargins(0, 0, 0, margin);
        }

        // The expand arrow rotates back to 90 degrees over 200ms, the reverse of the -90 rotation
        // in expand.
        expandButton.animate().rotation(90).setInterpolator(new LinearInterpolator()).setDuration(200);
        rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootView.requestLayout();
        ((FrameLayout.LayoutParams) thunderclapLayout.getLayoutParams()).gravity = Gravity.BOTTOM;
        expandedView.setVisibility(View.GONE);
        expandedView.setEnabled(false);
        scrollExpandedView.setVisibility(View.GONE);
        scrollExpandedView.setEnabled(false);

        // expand locks scrolling while a card is open, so collapsing must unlock it here or the
        // list would stay frozen.
        if (listView != null) {
            ((ScrollLinearLayoutManager) listView.getLayoutManager()).setScrollEnabled(true);
        }

        this.callbacks.onCardCollapsed();

        // Clearing the flag makes the next toggle click expand the card.
        expandButton.setTag(false);
    }

    /**
     * Applies the theme colours and the default perform button look. It then removes the existing
     * click handlers from the card areas, shows the update container and makes a container click
     * call onUpdateClick.
     */
    public void resetCardStyle() {
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            socialNetworkIcon.setImageResource(R.drawable.item_user);
            socialNetworkIcon.setColorFilter(null);
            socialNetworkIcon.setBorderColor(context.getResources().getColor(android.R.color.white));

            header.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            bottom.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            this.header.setBackgroundColor(this.context.getResources().getColor(R.color.purpleProfile));
            this.bottom.setBackgroundColor(this.context.getResources().getColor(R.color.purpleProfileDark));
            this.socialNetworkIcon.setImageResource(R.drawable.item_user);
            this.scrollView.setBackgroundColor(this.context.getResources().getColor(R.color.purpleProfileDark));
            this.scrollExpandedView.setBackgroundColor(this.context.getResources().getColor(R.color.purpleProfileDark));
            this.expandedView.setBackgroundColor(this.context.getResources().getColor(R.color.purpleProfile));

            organizationName.setTextColor(context.getResources().getColor(android.R.color.white));
            type.setTextColor(context.getResources().getColor(android.R.color.white));
            points.setTextColor(context.getResources().getColor(android.R.color.white));
            closeAt.setTextColor(context.getResources().getColor(android.R.color.white));
            title.setTextColor(context.getResources().getColor(android.R.color.white));
        }
        // The perform button gets the default rounded background and a profile icon on its left.
        this.performButton.setBackgroundResource(R.drawable.btn_rounded_dafault);
        this.performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_profile_white, 0, 0, 0);

        this.cardContainer.setOnClickListener(null);
        this.bottom.setOnClickListener(null);
        this.coverImage.setOnClickListener(null);
        this.scrollExpandedView.setOnClickListener(null);

        updateContainer.setVisibility(View.VISIBLE);

        // Set after the handlers are cleared, so after bind this is the container's click handler.
        cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskCardViewHolder.this.callbacks.onUpdateClick();
            }
        });

        this.cardContainer.setTag(false);
    }

    /**
     * Grows the card to the parent's measured height so it fills the list viewport, shows the
     * expanded sections, then scrolls it into place and locks list scrolling. It currently always
     * returns true.
     */
    public boolean expand(
        final RecyclerView listView,
        final int position,
        boolean loginRequired) {
        // The parent must already be measured; its height becomes the card's new fixed height.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        int scrollViewHeight = parent.getMeasuredHeight();
        // The root view's previous layout height is stored in the expand button's tag, which is
        // set to true again at the end of this method.
        final int elevation = rootView.getLayoutParams().height;

        expandButton.setTag(elevation);

        int margin;

        // In the default theme the expanded card has no margins, so it fills the viewport edge to
        // edge.
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
            ((RelativeLayout.LayoutParams)cardContainer.getLayoutParams()).setMargins(margin, margin / 2, margin, margin / 2);
        } else {
            ((RelativeLayout.LayoutParams)cardContainer.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        expandButton.animate().rotation(-90).setInterpolator(new LinearInterpolator()).setDuration(200);
        rootView.getLayoutParams().height = scrollViewHeight;
        rootView.requestLayout();

        // Only one of the two action buttons is shown: connect when the channel still needs a
        // login, perform otherwise.
        if (loginRequired) {
            connectButton.setVisibility(View.VISIBLE);
            performButton.setVisibility(View.GONE);
        } else {
            performButton.setVisibility(View.VISIBLE);
            connectButton.setVisibility(View.GONE);
        }

        ((FrameLayout.LayoutParams) thunderclapLayout.getLayoutParams()).gravity = Gravity.TOP;
        // A completed task keeps its upper expanded section hidden and disabled; only the
        // scrollable part opens.
        expandedView.setVisibility(task.isMeCreateWololo() ? View.GONE : View.VISIBLE);
        expandedView.setEnabled(task.isMeCreateWololo() ? false : true);
        scrollExpandedView.setVisibility(View.VISIBLE);
        scrollExpandedView.setEnabled(true);

        scrollView.computeScroll();

        // Both handlers are created on the calling thread, normally the UI thread. The first delay
        // lets the new height apply before the list scrolls the card into view.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView != null) {
                    listView.smoothScrollToPosition(position);
                }

                scrollView.computeScroll();

                // The second delay gives the smooth scroll time to start before scrolling is
                // locked.
                Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            // If the list is still moving, the lock waits for the idle state, and
                            // the listener removes itself so it runs only once.
                            if (listView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                                listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                            ((ScrollLinearLayoutManager) recyclerView.getLayoutManager()).setScrollEnabled(false);
                                            recyclerView.removeOnScrollListener(this);
                                        }
                                    }
                                });
                            } else {
                                ((ScrollLinearLayoutManager) listView.getLayoutManager()).setScrollEnabled(false);
                            }
                        }

                        // Runs after the scroll handling, so callers are told the card is expanded
                        // only once it has been scrolled into place.
                        callbacks.onCardExpanded();
                    }
                }, 100);
            }
        }, 10);

        // Marks the card as expanded so the next toggle click collapses it.
        expandButton.setTag(true);

        return true;
    }

    /**
     * A single mutable record shared by all holders of a list, holding the holder that is
     * currently expanded, or null when none is.
     */
    public static class ExpandState {
        public TaskCardViewHolder holder;
    }
}
