/*
 * Styles a task card for the "talkative" and "publishing" channels, choosing between an all-white
 * look and a green look from the useClearCards boolean resource read through MobifyApplication.
 * The constructor applies the base section colors once, after the parent has set up the inherited
 * views. resetCardStyle reapplies those colors and then picks the channel icon and button icon by
 * task type. Any channel or type it does not handle is passed on to the parent's resetCardStyle.
 */
package app.cards.social;

import android.content.Context;
import android.view.View;

import br.com.cni.talkative.R;
import media.talkative.mobify.base.MobifyApplication;
import tasks.TaskData;

public class ChannelTaskCard extends TaskCardViewHolder {

    /**
     * Uses the header, bottom, scroll, expanded and button views inherited from the parent, so
     * they must already exist when the parent constructor returns.
     */
    public ChannelTaskCard(Context context, TaskData task, boolean expand, View expandable) {
        super(context, task, expand, expandable);

        // When the flag is true, every section is plain white. When it is false, the header and
        // expanded view get the lighter green and the bottom and scroll areas get the dark green.
        final boolean useClearCards = MobifyApplication.getInstance().getBool(R.bool.useClearCards);
        if (useClearCards) {
            performButton.setBackgroundResource(R.drawable.btn_rounded_dafault);
            header.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.white));
            bottom.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.white));
        } else {
            header.setBackgroundColor(context.getResources()
                    .getColor(R.color.greenTalkative));
            bottom.setBackgroundColor(context.getResources()
                    .getColor(R.color.greenTalkativeDark));
            scrollView.setBackgroundColor(context.getResources()
                    .getColor(R.color.greenTalkativeDark));
            scrollExpandedView.setBackgroundColor(context.getResources()
                    .getColor(R.color.greenTalkativeDark));
            expandedView.setBackgroundColor(context.getResources()
                    .getColor(R.color.greenTalkative));
            // The button background is the same drawable in both branches; only the section colors
            // differ.
            performButton.setBackgroundResource(R.drawable.btn_rounded_dafault);
        }
    }

    @Override
    public void resetCardStyle() {

        // The base colors are written first so that whatever earlier style calls changed is
        // overwritten before the type-specific changes below.
        final boolean useClearCards = MobifyApplication.getInstance().getBool(R.bool.useClearCards);
        if (useClearCards) {
            performButton.setBackgroundResource(R.drawable.btn_rounded_dafault);
            header.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.white));
            bottom.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.white));
            expandedView.setBackgroundColor(context.getResources()
                    .getColor(android.R.color.white));
        } else {
            header.setBackgroundColor(context.getResources()
                    .getColor(R.color.greenTalkative));
            bottom.setBackgroundColor(context.getResources()
                    .getColor(R.color.greenTalkativeDark));
            scrollView.setBackgroundColor(context.getResources()
                    .getColor(R.color.greenTalkativeDark));
            scrollExpandedView.setBackgroundColor(context.getResources()
                    .getColor(R.color.greenTalkativeDark));
            expandedView.setBackgroundColor(context.getResources()
                    .getColor(R.color.greenTalkative));
            performButton.setBackgroundResource(R.drawable.btn_rounded_dafault);
            // Only this branch clears the icon's color filter and resets its border to white. In
            // the clear branch the icon keeps whatever tint and border it already has.
            socialNetworkIcon.setColorFilter(null);
            socialNetworkIcon.setBorderColor(context.getResources()
                    .getColor(android.R.color.white));
        }
        // Both channel strings share the same type handling, and any other channel goes to the
        // parent. The switch runs on the string returned by getChannel, so a null channel throws
        // NullPointerException.
        switch (task.getChannel()) {
            case "talkative":
            case "publishing":

                switch (task.getType()) {
                    case "read":
                        socialNetworkIcon.setImageResource(R.drawable.item_publish);
                        // Passing 0 for top, right and bottom leaves only a left-hand icon on the
                        // button.
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_publish_white,
                                0, 0, 0);
                        break;
                    case "open_url":
                        socialNetworkIcon.setImageResource(R.drawable.item_url);
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_url_white,
                                0, 0, 0);
                        break;
                    case "checkin":

                        // Replaces the solid colors set above with the shape drawable, which is
                        // why this must run after the base styling. The clear style keeps its
                        // white sections.
                        if (!useClearCards) {
                            header.setBackgroundResource(R.drawable.shape_talkative);
                            bottom.setBackgroundResource(R.drawable.shape_talkative);
                            scrollView.setBackgroundResource(R.drawable.shape_talkative);
                            scrollExpandedView.setBackgroundResource(R.drawable.shape_talkative);
                            expandedView.setBackgroundResource(R.drawable.shape_talkative);
                        }
                        socialNetworkIcon.setImageResource(R.drawable.ic_pin);
                        performButton.setBackgroundResource(R.drawable.btn_rounded_dafault);
                        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pin, 0,
                                0, 0);
                        break;
                    // Any other type keeps the base colors set above and leaves the icons to the
                    // parent's resetCardStyle.
                    default:
                        super.resetCardStyle();
                }
                break;
            default:
                super.resetCardStyle();
        }
    }
}
