/*
 * Renders the answer area of a task by type: a free-text message, a single-choice poll, a
 * multi-choice poll or a photo. The message and photo views are inflated synchronously on first
 * use and then reused. Poll and multipoll rows are inflated asynchronously in batches;
 * `onInflateFinished` attaches each row and counts down its batch, and the last row of a batch
 * marks that kind ready and replays any render that was deferred. `resetCardStyle` routes the
 * `talkative` and `publishing` channels to a `show...` method. Each of these hides every answer
 * view, binds the rows and rebinds `performButton` to send a parameter map through
 * `callbacks.performTask`.
 */
package app.cards.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.com.cni.talkative.R;
import media.talkative.mobify.base.MobifyApplication;

import tasks.TaskData;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import imageload.LoadResult;
import callbacks.ImageCallback;

/**
 * Card that renders a task's answer area by type: free-text message, single-choice poll,
 * multi-choice poll or photo. Poll rows are inflated through AsyncLayoutInflater and arrive in
 * onInflateFinished, so rendering waits until they are ready.
 */
public class TaskCard extends TaskCardViewHolder implements AsyncLayoutInflater.OnInflateFinishedListener {

    /**
     * The container that every answer view and inflated row is added to; it comes from
     * `R.id.layout_task_perfil` in the parent.
     */
    private final ViewGroup taskLayout;

    /**
     * Poll rows still awaited from the current batch; `addPollOptions` overwrites it and
     * `onInflateFinished` decrements it.
     */
    private int pollCount;
    private int multipollCount;
    /**
     * Becomes true when the last row of a poll batch arrives, and false again while an extra batch
     * is requested.
     */
    private boolean pollReady;
    /**
     * Text of the tapped poll option; it is reset to null on each render and sent as-is under
     * `option`.
     */
    private String selectedOption;

    /**
     * Inflated poll rows in arrival order; the list only grows and is reused across renders, with
     * surplus rows hidden.
     */
    private List<ViewGroup> pollViews;

    private boolean multipollReady;
    /**
     * Records that a render was requested while rows were still inflating; `onInflateFinished`
     * clears it and calls `resetCardStyle` again.
     */
    private boolean pendingRender;
    private List<ViewGroup> multipollViews;
    /**
     * The `TextView`s of the checked multipoll rows, in tap order; a new list is created on each
     * multipoll render.
     */
    private List<TextView> selectedOptions;

    private View messageView;
    private View imageView;

    public TaskCard(Context context, TaskData data, boolean expanded, View parent) {
        super(context, data, expanded, parent);
        taskLayout = parent.findViewById(R.id.layout_task_perfil);
        taskLayout.setOnClickListener(null);
        scrollView.setOnClickListener(null);
        performButton.setBackgroundResource(R.drawable.btn_rounded_dafault);
        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_white, 0, 0, 0);
        ViewCompat.setBackgroundTintList(expandButton, ContextCompat.getColorStateList(this.context, android.R.color.white));

        socialNetworkIcon.setImageResource(R.drawable.item_poll);
        socialNetworkIcon.setColorFilter(this.context.getResources().getColor(R.color.borderProfile));
        socialNetworkIcon.setBorderColor(this.context.getResources().getColor(R.color.borderProfile));
        header.setBackgroundColor(this.context.getResources().getColor(android.R.color.white));
        bottom.setBackgroundColor(this.context.getResources().getColor(android.R.color.white));
        scrollView.setBackgroundColor(this.context.getResources().getColor(android.R.color.white));
        scrollExpandedView.setBackgroundColor(this.context.getResources().getColor(android.R.color.white));
        expandedView.setBackgroundColor(this.context.getResources().getColor(android.R.color.white));
        taskLayout.setBackgroundColor(this.context.getResources().getColor(android.R.color.white));

        title.setTextColor(this.context.getResources().getColor(R.color.textDarkGrey));
        description.setTextColor(this.context.getResources().getColor(R.color.textDarkGrey));
        type.setTextColor(this.context.getResources().getColor(R.color.textDarkGrey));
        points.setTextColor(this.context.getResources().getColor(R.color.textDarkGrey));
        closeAt.setTextColor(this.context.getResources().getColor(R.color.textDarkGrey));

        // Only non-clear cards recolour the organisation name and tint the separator.
        if(!MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            organizationName.setTextColor(this.context.getResources().getColor(R.color.greenTalkative));
        }

        taskLayout.setVisibility(View.VISIBLE);
        if(!MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            ImageView separator = parent.findViewById(R.id.image_separator);
            separator.setColorFilter(this.context.getResources().getColor(R.color.borderProfile));
        }
        // Starts inflating 10 rows for each poll type. Until onInflateFinished has counted them all,
        // resetCardStyle only sets pendingRender.
        initPoll();
        initMultipoll();
    }

    /**
     * The message view is inflated once and reused; its text is cleared on every render, and the
     * perform button sends whatever is typed.
     */
    private void showMessageItem() {
        hideAllItems();
        if (messageView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            messageView = inflater.inflate(R.layout.view_task_message_item, taskLayout, false);
            taskLayout.addView(messageView);
        }
        final TextView answer = messageView.findViewById(R.id.txt_answer);
        answer.setText("");
        performButton.setOnClickListener(view -> sendAnswer(answer, view));

        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * If there are more options than rows, more rows are requested and the render is deferred
     * instead of drawing. For example, a multipoll with 12 options and 10 rows calls
     * `addMultipollOptions(2)`; when both rows arrive, `onInflateFinished` re-runs
     * `resetCardStyle` and all 12 rows are drawn.
     */
    private void showMultipollItems() {
        hideAllItems();

        String[] options = task.getWololoTargetOptions();
        int viewCount = pollViews.size();
        if (task.getType().equals("multipoll")) {
            viewCount = multipollViews.size();
        }
        if (options.length > viewCount) {
            multipollReady = false;
            pendingRender = true;
            addMultipollOptions(options.length - multipollViews.size());
        } else {
            ViewGroup viewGroup;
            ImageView icon;
            TextView text;

            final View.OnClickListener optionClickListener = view -> toggleMultipollOption(view);
            // The selection starts empty on every render, so checks from an earlier render are not
            // sent.
            selectedOptions = new ArrayList<>();

            for (int i = 0; i < options.length; i++) {
                viewGroup = multipollViews.get(i);
                viewGroup.setVisibility(View.VISIBLE);
                //bounding box for the view
                ViewGroup linearLayout = (ViewGroup) viewGroup.getChildAt(0);
                //icon
                icon = (ImageView) linearLayout.getChildAt(0);
                //text
                text = (TextView) linearLayout.getChildAt(1);

                // The listener sits on the inner layout, so `toggleMultipollOption` receives the
                // view whose child 0 is the icon and child 1 is the text.
                linearLayout.setOnClickListener(optionClickListener);
                text.setText(options[i]);
                icon.setImageResource(R.drawable.ic_check_unchecked);
                text.setTextColor(context.getResources().getColor(R.color.textLightGrey));
            }
            // Rows left over from a task with more options stay inflated but hidden.
            for (int i = options.length; i < multipollViews.size(); i++) {
                multipollViews.get(i).setVisibility(View.GONE);
            }
        }
        // The button is rebound even on the deferred path; pressing it then sends `options` as
        // null, because the selection is not yet built.
        performButton.setOnClickListener(view -> sendMultipollAnswer(view));
    }

    /**
     * Same flow as the multipoll path, using radio icons and a single `selectedOption`. For
     * example, 3 options with 10 rows shows rows 0 to 2 and hides rows 3 to 9.
     */
    private void showPollItems() {
        hideAllItems();

        String[] options = task.getWololoTargetOptions();
        if (options.length > pollViews.size()) {
            pollReady = false;
            pendingRender = true;
            addPollOptions(options.length - pollViews.size());
        } else {
            ViewGroup viewGroup;
            ImageView icon;
            TextView text;

            final View.OnClickListener optionClickListener = view -> selectPollOption(view);
            selectedOption = null;

            for (int i = 0; i < options.length; i++) {
                viewGroup = pollViews.get(i);
                viewGroup.setVisibility(View.VISIBLE);
                //bounding box for the view
                ViewGroup linearLayout = (ViewGroup) viewGroup.getChildAt(0);
                //icon
                icon = (ImageView) linearLayout.getChildAt(0);
                //text
                text = (TextView) linearLayout.getChildAt(1);

                linearLayout.setOnClickListener(optionClickListener);
                text.setText(options[i]);
                icon.setImageResource(R.drawable.ic_radio_unchecked);
                text.setTextColor(context.getResources().getColor(R.color.textLightGrey));
            }
            for (int i = options.length; i < pollViews.size(); i++) {
                pollViews.get(i).setVisibility(View.GONE);
            }
        }
        performButton.setOnClickListener(view -> sendPollAnswer(view));
    }

    /**
     * The null checks cover calls made before the lists or lazily inflated views exist.
     */
    private void hideAllItems() {
        if (pollViews != null) {
            for (View v : pollViews) {
                v.setVisibility(View.GONE);
            }
        }
        if (multipollViews != null) {
            for (View v : multipollViews) {
                v.setVisibility(View.GONE);
            }
        }
        if (messageView != null) messageView.setVisibility(View.GONE);
        if (imageView != null) imageView.setVisibility(View.GONE);
    }

    /**
     * On success the bitmap is shown, the result message is kept in the picture's tag and the
     * status tag becomes TRUE. On error the generic error is shown and both tags are reset.
     */
    private void onPhotoLoaded(ImageView picture, ImageView pictureStatus, LoadResult result) {
        if (result.getError() == null) {
            picture.setImageBitmap(result.getBitmap());
            picture.setTag(result.getMessage());

            pictureStatus.setImageResource(R.drawable.ic_remove_pic);
            pictureStatus.setTag(Boolean.TRUE);
        } else {
            callbacks.showError(context.getString(R.string.generic_error));
            picture.setImageResource(R.drawable.square_bonus_on);
            pictureStatus.setImageResource(R.drawable.item_pic);
            pictureStatus.setTag(Boolean.FALSE);
            picture.setTag("");
        }
    }

    /**
     * A TRUE tag on `picture` means a photo is held, so a click clears it. Otherwise the host is
     * asked through `callbacks.pickImage` for an image, and the result is routed to
     * `onPhotoLoaded`.
     */
    private void onPhotoClicked(ImageView picture, ImageView pictureStatus, View view) {
        if (((Boolean) picture.getTag())) {
            pictureStatus.setImageResource(R.drawable.square_bonus_on);
            picture.setImageResource(R.drawable.item_pic);
            picture.setTag(Boolean.FALSE);
            pictureStatus.setTag("");
        } else {
            final ImageCallback callback = result -> onPhotoLoaded(pictureStatus, picture, result);
            callbacks.pickImage(callback);
        }
    }

    /**
     * A null tag is sent as an empty `file` value rather than failing.
     */
    private void sendPhoto(ImageView picture, View view) {
        String file = picture.getTag() == null ? "" : picture.getTag().toString();
        Map<String, String> params = new HashMap<>();
        params.put("file", file);
        callbacks.performTask(task, params);
    }

    /**
     * The text is sent under `answer` without any check, so an empty answer is submitted as an
     * empty string.
     */
    private void sendAnswer(TextView answer, View view) {
        Map<String, String> params = new HashMap<>();
        params.put("answer", answer.getText().toString());
        callbacks.performTask(task, params);
    }

    /**
     * Checked state is tracked by `TextView` identity in `selectedOptions`, so tapping the same
     * row twice unchecks it.
     */
    private void toggleMultipollOption(View view) {
        ViewGroup viewGroup = (ViewGroup) view;
        //icon
        ImageView icon = (ImageView) viewGroup.getChildAt(0);
        //text
        TextView text = (TextView) viewGroup.getChildAt(1);

        if (this.selectedOptions.contains(text)) {
            icon.setImageResource(R.drawable.ic_check_unchecked);
            text.setTextColor(context.getResources().getColor(R.color.textLightGrey));
            this.selectedOptions.remove(text);
        } else {
            icon.setImageResource(R.drawable.ic_check_checked);
            text.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            this.selectedOptions.add(text);
        }
    }

    /**
     * Builds a JSON array of the checked texts in tap order. For example, `Yes` and `A "b"` give
     * `["Yes","A \"b\""]`. With nothing checked, `options` is sent as null.
     */
    private void sendMultipollAnswer(View button) {
        StringBuilder builder = new StringBuilder();
        String answer = null;

        if ((this.selectedOptions != null) && (this.selectedOptions.size() > 0)) {
            builder.append("[");
            for(int i = 0; i < this.selectedOptions.size(); i++) {
                if(i > 0) builder.append(",");
                TextView text = this.selectedOptions.get(i);
                // escape backslashes and quotes so the answer stays valid JSON
                String option = text.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"");
                builder.append("\"").append(option).append("\"");
            }
            answer = builder.append("]").toString();
        }

        Map<String, String> params = new HashMap<>();
        params.put("options", answer);
        callbacks.performTask(task, params);
    }

    /**
     * Every row in `pollViews` is unchecked first, including hidden ones, so at most one row shows
     * as checked.
     */
    private void selectPollOption(View view) {
        ViewGroup viewGroup;
        ImageView icon;
        TextView text;
        for (ViewGroup v : pollViews) {
            ViewGroup linearLayout = (ViewGroup) v.getChildAt(0);
            //icon
            icon = (ImageView) linearLayout.getChildAt(0);
            //text
            text = (TextView) linearLayout.getChildAt(1);

            icon.setImageResource(R.drawable.ic_radio_unchecked);
            text.setTextColor(context.getResources().getColor(R.color.textLightGrey));
        }
        viewGroup = (ViewGroup) view;
        //icon
        icon = (ImageView) viewGroup.getChildAt(0);
        //text
        text = (TextView) viewGroup.getChildAt(1);
        icon.setImageResource(R.drawable.ic_radio_checked);
        text.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
        this.selectedOption = text.getText().toString();
    }

    /**
     * If no option was tapped since the last render, `option` is sent as null.
     */
    private void sendPollAnswer(View button) {
        Map<String, String> params = new HashMap<>();
        params.put("option", selectedOption);
        callbacks.performTask(task, params);
    }

    /**
     * Starts the first batch of 10 multipoll rows.
     */
    private void initMultipoll() {
        this.addMultipollOptions(10);
    }

    /**
     * The count is decremented once per inflated row in onInflateFinished. Reaching zero marks
     * multipolls ready.
     */
    private void addMultipollOptions(int count) {
        multipollCount = count;
        if (multipollViews == null) {
            multipollViews = new ArrayList<>();
        }
        for (int i = 0; i < multipollCount; i++) {
            final AsyncLayoutInflater inflater = new AsyncLayoutInflater(context);
            inflater.inflate(R.layout.view_task_multipoll_item, taskLayout, this);
        }
    }

    /**
     * Starts the first batch of 10 poll rows.
     */
    private void initPoll() {
        this.addPollOptions(10);
    }

    private void addPollOptions(int count) {
        pollCount = count;
        if (pollViews == null) {
            pollViews = new ArrayList<>();
        }
        for (int i = 0; i < pollCount; i++) {
            final AsyncLayoutInflater inflater = new AsyncLayoutInflater(context);
            inflater.inflate(R.layout.view_task_poll_item, taskLayout, this);
        }
    }

    private void showImageItem() {
        hideAllItems();
        if (imageView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            imageView = inflater.inflate(R.layout.view_task_image_item, taskLayout, false);
            taskLayout.addView(imageView);
        }

        final ImageView photoHolder = imageView.findViewById(R.id.photo_holder);
        final ImageView badge = imageView.findViewById(R.id.photo_badge);
        photoHolder.setTag("");
        badge.setTag(Boolean.FALSE);

        photoHolder.setOnClickListener(view -> onPhotoClicked(badge, photoHolder, view));
        performButton.setOnClickListener(view -> sendPhoto(photoHolder, view));
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * `AsyncLayoutInflater` does not attach the rows it inflates, so each row is added to
     * `taskLayout` here before it is recorded.
     */
    @Override
    public void onInflateFinished(View view, int layoutId, ViewGroup parent) {
        if (parent != null) {
            parent.addView(view);
        }
        // Any layout other than the multipoll item is treated as a poll row.
        if (layoutId == R.layout.view_task_multipoll_item) {
            multipollViews.add((ViewGroup) view);
            synchronized (this) {
                // The decrement and the ready check run under the card's lock, so only one arrival
                // sees the batch reach zero and replays the render.
                if (--multipollCount <= 0) {
                    multipollReady = true;
                    if (pendingRender) {
                        pendingRender = false;
                        // `resetCardStyle` routes by the task type again. If the batch that
                        // finished belongs to the other kind, the still-unready branch sets
                        // `pendingRender` again and waits for its own batch.
                        resetCardStyle();
                    }
                }
            }
        } else {
            pollViews.add((ViewGroup) view);
            synchronized (this) {
                if (--pollCount <= 0) {
                    pollReady = true;
                    if (pendingRender) {
                        pendingRender = false;
                        resetCardStyle();
                    }
                }
            }
        }
    }

    @Override
    public void resetCardStyle() {
        String channel = task.getChannel();
        switch (channel) {
            case "talkative":
            case "publishing":
                String type = task.getType();
                switch (type) {
                    case "message":
                        showMessageItem();
                        break;
                    case "multipoll":
                        // Rows still inflating: deferred until onInflateFinished completes the batch.
                        if (multipollReady) {
                            showMultipollItems();
                        } else {
                            pendingRender = true;
                        }
                        break;
                    case "image":
                        showImageItem();
                        break;
                    case "poll":
                        // Like the multipoll case, the poll render is deferred until
                        // `onInflateFinished` finishes the poll batch.
                        if (pollReady) {
                            showPollItems();
                        } else {
                            pendingRender = true;
                        }
                        break;
                    default:
                        super.resetCardStyle();
                }
                break;
            default:
                super.resetCardStyle();
        }
    }
}
