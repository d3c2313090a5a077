/*
 * Shows a profile review task as a card with like and dislike images, then swaps the card for a
 * follow-up panel that depends on the answer. inflateSections inflates the review layout off the
 * main thread; onInflateFinished attaches it, wires the result panels and click handlers, and
 * marks the card ready. resetCardStyle only acts once the card is ready; before that it records
 * the request, and onInflateFinished replays it. Like and dislike store the answer in the task and
 * call performTask. When resetCardStyle runs afterwards, a true answer shows a panel inviting a
 * review and a false one shows a checklist whose checked options are sent as text through
 * sendReview.
 */
package app.cards.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import br.com.cni.talkative.R;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import media.talkative.mobify.base.MobifyApplication;
import tasks.TaskData;

public class ReviewTaskCard extends ProfileTaskCard2 {
    /**
     * Root of the inflated review layout; it stays null until onInflateFinished receives the
     * view_task_review id.
     */
    private View reviewView;
    /**
     * Result panels built in setupReviewViews; neither is attached until showReviewOk or
     * showReviewNok runs.
     */
    private View reviewOkView;
    private View reviewNokView;
    /**
     * The six checkbox rows of the negative panel, kept so the send button can read their state
     * when clicked.
     */
    private ViewGroup[] optionGroups;
    private ImageView likeImage;
    private ImageView dislikeImage;
    /**
     * Number of asynchronous inflations still outstanding; inflateSections sets it to 1 and
     * onInflateFinished decrements it.
     */
    private int pendingInflates;
    /**
     * Set once the review views and listeners exist; until then resetCardStyle only defers.
     */
    private boolean ready;
    /**
     * Records a resetCardStyle call made before the card was ready, so it can be replayed after
     * inflation.
     */
    private boolean refreshPending;

    public ReviewTaskCard(Context context, TaskData task, boolean expand, View expandable) {
        super(context, task, expand, expandable);
        // In both styles the icon is tinted and bordered with the profile border color and the
        // title, points and close date are dark grey. The non-clear style differs by its grey
        // backgrounds and a green organization name.
        final boolean useClearCards = MobifyApplication.getInstance().getBool(R.bool.useClearCards);
        if (useClearCards) {
            socialNetworkIcon.setImageResource(R.drawable.item_perfil);
            socialNetworkIcon.setColorFilter(context.getResources()
                    .getColor(R.color.borderProfile));
            socialNetworkIcon.setBorderColor(context.getResources()
                    .getColor(R.color.borderProfile));
            title.setTextColor(context.getResources()
                    .getColor(R.color.textDarkGrey));
            points.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            closeAt.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            header.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.white));
            bottom.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.white));
            profileLayout2.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.white));
        } else {
            header.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.white));
            bottom.setBackgroundColor(context.getResources().getColor(R.color.grayProfile));
            socialNetworkIcon.setImageResource(R.drawable.item_perfil);
            socialNetworkIcon.setColorFilter(context.getResources()
                    .getColor(R.color.borderProfile));
            socialNetworkIcon.setBorderColor(context.getResources()
                    .getColor(R.color.borderProfile));
            scrollExpandedView.setBackgroundColor(context.getResources()
                    .getColor(R.color.grayProfile));
            expandedView.setBackgroundColor(context.getResources()
                    .getColor(R.color.grayProfile));
            organizationName.setTextColor(context.getResources()
                    .getColor(R.color.greenTalkative));
            title.setTextColor(context.getResources()
                    .getColor(R.color.textDarkGrey));
            points.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            closeAt.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
            profileLayout2.setBackgroundColor(context.getResources()
                    .getColor(R.color.grayProfile));

        }

        // In either style the card starts expanded, with its bottom bar, connect and perform
        // buttons and description hidden, because the answer is given through the like and dislike
        // images instead.
        bottom.setVisibility(View.GONE);
        expandedView.setVisibility(View.VISIBLE);
        scrollExpandedView.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        performButton.setVisibility(View.GONE);
        description.setVisibility(View.GONE);

        cardContainer.setTag(false);
    }

    /**
     * A no-op, so the card stays in the expanded state set by the constructor.
     */
    @Override
    public void collapse(RecyclerView recyclerView) {
        // don't do anything
    }

    /**
     * Hides the card itself and leaves the positive panel as the only child of detailLayout.
     * removeAllViews first detaches whichever panel was there, since adding a view that already
     * has a parent throws IllegalStateException.
     */
    private void showReviewOk() {
        cardContainer.setVisibility(View.GONE);
        detailLayout.removeAllViews();
        detailLayout.addView(reviewOkView);
        detailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Works like showReviewOk but shows the negative checklist panel.
     */
    private void showReviewNok() {
        cardContainer.setVisibility(View.GONE);
        detailLayout.removeAllViews();
        detailLayout.addView(reviewNokView);
        detailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Needs reviewView set by onInflateFinished(). The result views use detailLayout only for layout
     * params and are attached later by showReviewOk() or showReviewNok().
     */
    private void setupReviewViews() {
        // Both images must exist in view_task_review. onInflateFinished attaches their listeners
        // right after this method returns.
        likeImage = (ImageView) reviewView.findViewById(R.id.image_like);
        dislikeImage = (ImageView) reviewView.findViewById(R.id.image_dislike);

        reviewOkView = LayoutInflater.from(context)
                .inflate(R.layout.view_task_review_ok, detailLayout, false);
        reviewOkView.findViewById(R.id.btn_not_now)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.close(); // close!!
                    }
                });
        reviewOkView.findViewById(R.id.btn_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the host to open the review first and only then closes the card.
                callbacks.openReview();
                callbacks.close();
            }
        });

        reviewNokView = LayoutInflater.from(context)
                .inflate(R.layout.view_task_review_nok, detailLayout, false);
        reviewNokView.findViewById(R.id.btn_not_now)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.close(); // close!!
                    }
                });
        // Toggles one option row and keeps its state as a Boolean in the row's tag; a row that was
        // never clicked has a null tag and counts as unchecked. The row must hold the image at
        // child 0 and the text at child 1. For example, a first click shows the checked icon with
        // green text and stores true; a second click restores the unchecked icon and dark grey
        // text and stores false.
        View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup layout = (ViewGroup) v;
                ImageView image = (ImageView) layout.getChildAt(0);
                TextView text = (TextView) layout.getChildAt(1);
                boolean checked = (layout.getTag() != null)
                        ? (boolean) layout.getTag() : false;
                if (!checked) {
                    image.setImageResource(R.drawable.ic_check_checked);
                    checked = true;
                    text.setTextColor(context.getResources()
                            .getColor(R.color.greenTalkative));
                } else {
                    image.setImageResource(R.drawable.ic_check_unchecked);
                    checked = false;
                    text.setTextColor(context.getResources()
                            .getColor(R.color.textDarkGrey));
                }
                layout.setTag(checked);
            }
        };
        // The contact-me row is handled like the five options, so its label is included in the
        // sent text when it is checked.
        ViewGroup[] viewGroups = new ViewGroup[] {
                (ViewGroup) reviewNokView.findViewById(R.id.check_option1),
                (ViewGroup) reviewNokView.findViewById(R.id.check_option2),
                (ViewGroup) reviewNokView.findViewById(R.id.check_option3),
                (ViewGroup) reviewNokView.findViewById(R.id.check_option4),
                (ViewGroup) reviewNokView.findViewById(R.id.check_option5),
                (ViewGroup) reviewNokView.findViewById(R.id.check_contactme)
        };
        optionGroups = viewGroups;
        for (ViewGroup g : viewGroups) {
            g.setOnClickListener(checkBoxClickListener);
        }
        reviewNokView.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rows are read at click time, so whatever is checked when send is pressed is
                // what gets sent.
                String review = collectCheckedOptions(optionGroups);
                callbacks.sendReview(review);
            }
        });
    }

    /**
     * Concatenates the label of each checked row in array order, each followed by a newline. With
     * options 2 and 5 checked, the result is their two labels on separate lines with a trailing
     * newline; with nothing checked, no text is added.
     */
    private String collectCheckedOptions(ViewGroup[] viewGroups) {
        String checked = "";
        for (ViewGroup g : viewGroups) {
            if (g.getTag() != null && (boolean) g.getTag()) {
                TextView txt = (TextView) g.getChildAt(1);
                checked = checked + txt.getText() + "\n";
            }
        }
        return checked;
    }

    /**
     * A no-op that reports false, so the card never changes its own expanded state.
     */
    @Override
    public boolean expand(RecyclerView recyclerView, int cardHeight, boolean animate) {
        return false; // don't do anything
    }

    @Override
    public void inflateSections() {
        // The counter is set before the inflation starts, so onInflateFinished can tell when the
        // single review layout has arrived.
        pendingInflates = 1;
        AsyncLayoutInflater inflater = new AsyncLayoutInflater(context);
        // The inflater builds the view in the background and calls back on this card with
        // profileLayout2 as the parent; the view is not attached until that callback runs.
        inflater.inflate(R.layout.view_task_review, profileLayout2, this);
    }

    @Override
    public void onInflateFinished(View view, int id, ViewGroup viewGroup) {
        // Other layout ids are still attached below but do not set reviewView.
        if (id == R.layout.view_task_review) {
            this.reviewView = view;
        }
        // Attaching happens here because the asynchronous inflater only builds the view and does
        // not attach it.
        viewGroup.addView(view);

        synchronized (this) {
            // Setup runs once the counter reaches zero; with one inflation started, that is the
            // first callback.
            if (--pendingInflates <= 0) {
                setupReviewViews();

                dislikeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> meta = new HashMap<>();
                        meta.put("like", "dislike");
                        // Stores false as the answer before calling performTask, so a later
                        // resetCardStyle shows the negative panel.
                        task.setmTaskDetail(false);
                        callbacks.performTask(task, meta);
                    }
                });
                likeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> meta = new HashMap<>();
                        meta.put("like", "like");
                        // Stores true as the answer, which leads a later resetCardStyle to show
                        // the positive panel.
                        task.setmTaskDetail(true);
                        callbacks.performTask(task, meta);
                    }
                });
                // The review section becomes visible only now that its listeners are in place.
                profileLayout2.setVisibility(View.VISIBLE);
                ready = true;
                // Replays a resetCardStyle call that arrived during inflation. ready is already
                // true, so this call applies the style instead of deferring again.
                if (refreshPending) {
                    resetCardStyle();
                    refreshPending = false;
                }
                return;
            }
        }
    }

    @Override
    public void resetCardStyle() {

        if (ready) {

            switch (task.getChannel()) {
                case "profile":

                    switch (task.getType()) {
                        case "review":
                            // A null answer means neither image has been clicked yet, so the like
                            // and dislike choice stays on screen. A non-null answer replaces the
                            // card with the matching panel.
                            if (task.getmTaskDetail() != null) {
                                if ((boolean) task.getmTaskDetail()) {
                                    showReviewOk();
                                } else {
                                    showReviewNok();
                                }
                            }
                            break;
                        // Other profile types, and every other channel below, get the parent's
                        // styling.
                        default:
                            super.resetCardStyle();
                    }
                    break;
                default:
                    super.resetCardStyle();

            }
        } else {
            // views are not inflated yet; the style is applied once they are
            refreshPending = true;
        }
    }
}
