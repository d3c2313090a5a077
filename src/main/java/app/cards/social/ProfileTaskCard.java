/*
 * Restyles a social card for profile tasks, picking one of two colour schemes from the
 * `useClearCards` boolean resource. In the clear scheme the header, bottom, scroll areas and
 * expanded area are white and the icon gets a profile-coloured tint and border. In the other
 * scheme these areas are purple, the perform button is rounded, and the profile layout is dark
 * purple. `resetCardStyle` later applies a network-specific style for the profile channel and
 * hands every other case to the superclass.
 */
package app.cards.social;

import android.content.Context;
import android.view.View;

import br.com.cni.talkative.R;
import media.talkative.mobify.base.MobifyApplication;

import tasks.TaskData;

/**
 * Card styled for profile tasks.
 */
public class ProfileTaskCard extends SocialCard {

    /**
     * The superclass constructor runs first and provides the inherited views (`socialNetworkIcon`,
     * `header`, `bottom` and so on), so they can be restyled here.
     */
    public ProfileTaskCard(Context context, TaskData taskData, boolean expanded, View parent) {
        super(context, taskData, expanded, parent);
        // The same flag is read again in `resetCardStyle`, so both places must agree on which
        // scheme is active.
        if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
            socialNetworkIcon.setImageResource(R.drawable.item_perfil);
            socialNetworkIcon.setColorFilter(this.context.getResources().getColor(R.color.borderProfile));
            socialNetworkIcon.setBorderColor(this.context.getResources().getColor(R.color.borderProfile));
            header.setBackgroundColor(this.context.getResources().getColor(android.R.color.white));
            bottom.setBackgroundColor(this.context.getResources().getColor(android.R.color.white));
            scrollView.setBackgroundColor(this.context.getResources().getColor(android.R.color.white));
            scrollExpandedView.setBackgroundColor(this.context.getResources().getColor(android.R.color.white));
            expandedView.setBackgroundColor(this.context.getResources().getColor(android.R.color.white));
        } else {
            header.setBackgroundColor(this.context.getResources().getColor(R.color.purpleProfile));
            bottom.setBackgroundColor(this.context.getResources().getColor(R.color.purpleProfileDark));
            socialNetworkIcon.setImageResource(R.drawable.item_perfil);
            scrollView.setBackgroundColor(this.context.getResources().getColor(R.color.purpleProfileDark));
            scrollExpandedView.setBackgroundColor(this.context.getResources().getColor(R.color.purpleProfileDark));
            expandedView.setBackgroundColor(this.context.getResources().getColor(R.color.purpleProfile));
            performButton.setBackgroundResource(R.drawable.btn_rounded_perfil);
            profileLayout.setBackgroundColor(this.context.getResources().getColor(R.color.purpleProfileDark));
        }

        // Profile cards never show the description text, whichever colour scheme is used.
        description.setVisibility(View.GONE);
    }

    @Override
    public void resetCardStyle() {
        // A null channel or type throws `NullPointerException` in the string switch rather than
        // falling to `default`.
        String channel = task.getChannel();
        switch (channel) {
            case "profile":
                // In clear mode the tint and profile border set in the constructor are removed
                // before a network style is applied, so that style starts from an untinted icon
                // with a white border.
                if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
                    socialNetworkIcon.setColorFilter(null);
                    socialNetworkIcon.setBorderColor(context.getResources().getColor(android.R.color.white));
                }
                String type = task.getType();
                switch (type) {
                    case "twitter":
                        styleTwitter(false);
                        break;
                    case "instagram":
                        styleInstagram(false);
                        break;
                    case "facebook":
                        styleFacebook(false);
                        break;
                    case "linkedin":
                        styleLinkedin(false);
                        break;
                    // Profile tasks whose type is not one of these four networks keep the
                    // superclass styling.
                    default:
                        super.resetCardStyle();
                }
                break;
            default:
                super.resetCardStyle();
        }
    }
}
