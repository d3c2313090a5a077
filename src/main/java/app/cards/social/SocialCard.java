/*
 * Styles a task card by the task's social channel and sends taps on its preview view to the shared
 * callbacks. The constructor passes its arguments to the base holder and attaches the click
 * listener. resetCardStyle then hides the preview, picks a style method by matching the channel
 * string, and falls back to the base class styling for any channel not listed. Each style method
 * reads the useClearCards boolean resource on every call. It either paints the header, bottom,
 * both scroll views and the expanded view white, or uses the network's base and dark colours. In
 * both cases it sets the network icon and the perform button's background and left drawable.
 */
package app.cards.social;

import android.content.Context;
import android.view.View;

import br.com.cni.talkative.R;
import media.talkative.mobify.base.MobifyApplication;
import tasks.TaskData;

/**
 * Every view and the task, context and callbacks used here are inherited from TaskCardViewHolder;
 * this class declares no fields of its own.
 */
public class SocialCard extends TaskCardViewHolder {

	/**
	 * The preview field must be non-null once super returns, or the setOnClickListener call below
	 * throws NullPointerException.
	 */
	public SocialCard(final Context context, final TaskData task, boolean isFirstTask, View v) {
		super(context, task, isFirstTask, v);

		preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The qualified SocialCard.this.task reads the holder's field at click time, not
				// the constructor's task argument, so the click reports whatever that field holds
				// when the tap happens.
				callbacks.onPreviewClick(SocialCard.this.task);
			}
		});
	}

	/**
	 * Re-applies the whole card look for the current task, so it can be called again after the
	 * channel changes.
	 */
	@Override
	public void resetCardStyle() {
		// Hiding the preview first gives every branch the same starting point. Branches that never
		// make it visible again end with it hidden: youtube, and the default branch unless the
		// base method changes it.
		preview.setVisibility(View.GONE);
		// A String switch compares with equals, so matching is exact and case-sensitive: "Twitter"
		// falls to the default branch. A null channel throws NullPointerException before any case
		// is tested.
		switch (task.getChannel()) {
			case "twitter":
				// Passing true turns the preview back on. The twitter, linkedin, facebook and
				// instagram branches do the same, so all four show the preview after a reset.
				styleTwitter(true);
				break;
			case "youtube":
				// styleYoutube takes no flag and never touches the preview, so a youtube card
				// keeps the GONE set just above.
				styleYoutube();
				break;
			case "linkedin":
				styleLinkedin(true);
				break;
			case "vimeo":
				styleVimeo();
				break;
			case "whatsapp":
				styleWhatsapp();
				break;
			case "facebook":
				styleFacebook(true);
				break;
			case "instagram":
				styleInstagram(true);
				break;
			default:
				// Unlisted channels get only the base styling; none of the network colours or
				// icons below are applied.
				super.resetCardStyle();
				break;
		}
    }

	/**
	 * The animate flag only decides whether the preview is made visible. With false the preview
	 * keeps whatever visibility it already had; the colours and icons are applied either way.
	 */
	void styleFacebook(boolean animate) {
		if (animate)
			preview.setVisibility(View.VISIBLE);
		// The flag is read from app resources on each call, so a card restyled after a
		// configuration change picks up the current value.
		if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
			performButton.setBackgroundResource(R.drawable.btn_rounded_facebook);
			socialNetworkIcon.setImageResource(R.drawable.item_facebook);
			// Only the left compound drawable is set. Zero in the top, right and bottom slots
			// leaves those positions empty.
			performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_facebook_white, 0, 0, 0);
			header.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			bottom.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		} else {
			// Non-clear mode uses a two-tone scheme: header and expanded view get the base colour,
			// while bottom and both scroll views get the dark variant. The linkedin, twitter,
			// vimeo, whatsapp and youtube methods follow the same split.
			header.setBackgroundColor(context.getResources().getColor(R.color.blueFacebook));
			bottom.setBackgroundColor(context.getResources().getColor(R.color.blueFacebookDark));
			scrollView.setBackgroundColor(context.getResources().getColor(R.color.blueFacebookDark));
			scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.blueFacebookDark));
			expandedView.setBackgroundColor(context.getResources().getColor(R.color.blueFacebook));
			performButton.setBackgroundResource(R.drawable.btn_rounded_facebook);
			socialNetworkIcon.setImageResource(R.drawable.item_facebook);
			performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_facebook_white, 0, 0, 0);
		}
	}

	/**
	 * Same structure as styleFacebook. The animate flag again only governs the preview's
	 * visibility.
	 */
	void styleInstagram(boolean animate) {
		if (animate) {
			preview.setVisibility(View.VISIBLE);
		}
		if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
			socialNetworkIcon.setImageResource(R.drawable.item_instagram);
			performButton.setBackgroundResource(R.drawable.btn_rounded_instagram);
			performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_instagram_white, 0, 0, 0);
			header.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			bottom.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		} else {
			// Unlike the other networks, non-clear Instagram sets shape drawables as backgrounds
			// instead of plain colours, keeping the base and dark split: header and expanded view
			// use shape_instagram, the rest use the dark shape.
			header.setBackgroundResource(R.drawable.shape_instagram);
			bottom.setBackgroundResource(R.drawable.shape_instagram_dark);
			socialNetworkIcon.setImageResource(R.drawable.item_instagram);
			scrollView.setBackgroundResource(R.drawable.shape_instagram_dark);
			scrollExpandedView.setBackgroundResource(R.drawable.shape_instagram_dark);
			expandedView.setBackgroundResource( R.drawable.shape_instagram);
			performButton.setBackgroundResource(R.drawable.btn_rounded_instagram);
			performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_instagram_white, 0, 0, 0);
		}
	}

	/**
	 * Mirrors styleFacebook with LinkedIn resources; with animate false the preview's visibility
	 * is left unchanged.
	 */
	void styleLinkedin(boolean animate) {
		if (animate)
			preview.setVisibility(View.VISIBLE);
		if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
			socialNetworkIcon.setImageResource(R.drawable.item_linkedin);
			performButton.setBackgroundResource(R.drawable.btn_rounded_linkedin);
			performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_linkedin_white, 0, 0, 0);
			header.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			bottom.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		} else {
			header.setBackgroundColor(context.getResources().getColor(R.color.blueLinkedin));
			bottom.setBackgroundColor(context.getResources().getColor(R.color.blueLinkedinDark));
			socialNetworkIcon.setImageResource(R.drawable.item_linkedin);
			scrollView.setBackgroundColor(context.getResources().getColor(R.color.blueLinkedinDark));
			scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.blueLinkedinDark));
			expandedView.setBackgroundColor(context.getResources().getColor(R.color.blueLinkedin));
			performButton.setBackgroundResource(R.drawable.btn_rounded_linkedin);
			performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_linkedin_white, 0, 0, 0);
		}
	}

	/**
	 * Mirrors styleFacebook with Twitter resources; resetCardStyle always passes true, so the
	 * preview is shown on reset.
	 */
	void styleTwitter(boolean animate) {
		if (animate)
			preview.setVisibility(View.VISIBLE);
		if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
			performButton.setBackgroundResource(R.drawable.btn_rounded_twitter);
			socialNetworkIcon.setImageResource(R.drawable.item_twitter);
			performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_twitter_white, 0, 0, 0);
			header.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			bottom.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		} else {
			header.setBackgroundColor(context.getResources().getColor(R.color.blueTwitter));
			bottom.setBackgroundColor(context.getResources().getColor(R.color.blueTwitterDark));
			scrollView.setBackgroundColor(context.getResources().getColor(R.color.blueTwitterDark));
			scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.blueTwitterDark));
			expandedView.setBackgroundColor(context.getResources().getColor(R.color.blueTwitter));
			performButton.setBackgroundResource(R.drawable.btn_rounded_twitter);
			socialNetworkIcon.setImageResource(R.drawable.item_twitter);
			performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_twitter_white, 0, 0, 0);
		}
	}

	/**
	 * Takes no animate flag and always makes the preview visible, whatever its earlier state.
	 */
	void styleVimeo() {
		preview.setVisibility(View.VISIBLE);
		// Both branches set the same eight view properties, so calling this after another
		// network's style fully replaces the earlier look.
		if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
			socialNetworkIcon.setImageResource(R.drawable.item_vimeo);
			performButton.setBackgroundResource(R.drawable.btn_rounded_vimeo);
			performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vimeo_white, 0, 0, 0);
			header.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			bottom.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		} else {
			header.setBackgroundColor(context.getResources().getColor(R.color.blackVimeo));
			bottom.setBackgroundColor(context.getResources().getColor(R.color.blackVimeoDark));
			socialNetworkIcon.setImageResource(R.drawable.item_vimeo);
			scrollView.setBackgroundColor(context.getResources().getColor(R.color.blackVimeoDark));
			scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.blackVimeoDark));
			expandedView.setBackgroundColor(context.getResources().getColor(R.color.blackVimeo));
			performButton.setBackgroundResource(R.drawable.btn_rounded_vimeo);
			performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vimeo_white, 0, 0, 0);
		}
	}

	/**
	 * Like styleVimeo, this unconditionally shows the preview before applying the WhatsApp
	 * colours.
	 */
	void styleWhatsapp() {
		preview.setVisibility(View.VISIBLE);
		if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
			socialNetworkIcon.setImageResource(R.drawable.item_whatsapp);
			performButton.setBackgroundResource(R.drawable.btn_rounded_whatsapp);
			performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whatsapp_white, 0, 0, 0);
			header.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			bottom.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		} else {
			header.setBackgroundColor(context.getResources().getColor(R.color.greenWhatsapp));
			bottom.setBackgroundColor(context.getResources().getColor(R.color.greenWhatsappDark));
			socialNetworkIcon.setImageResource(R.drawable.item_whatsapp);
			scrollView.setBackgroundColor(context.getResources().getColor(R.color.greenWhatsappDark));
			scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.greenWhatsappDark));
			expandedView.setBackgroundColor(context.getResources().getColor(R.color.greenWhatsapp));
			performButton.setBackgroundResource(R.drawable.btn_rounded_whatsapp);
			performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whatsapp_white, 0, 0, 0);
		}
	}

	/**
	 * The only style method that leaves the preview alone. Called from resetCardStyle it stays
	 * hidden; called on its own it keeps its current visibility.
	 */
	void styleYoutube() {
		if (MobifyApplication.getInstance().getBool(R.bool.useClearCards)) {
			socialNetworkIcon.setImageResource(R.drawable.item_youtube);
			performButton.setBackgroundResource(R.drawable.btn_rounded_youtube);
			performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_youtube_white, 0, 0, 0);
			header.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			bottom.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		} else {
			// Follows the base and dark split: header and expanded view get redYouTube, while
			// bottom and both scroll views get redYouTubeDark.
			header.setBackgroundColor(context.getResources().getColor(R.color.redYouTube));
			bottom.setBackgroundColor(context.getResources().getColor(R.color.redYouTubeDark));
			socialNetworkIcon.setImageResource(R.drawable.item_youtube);
			scrollView.setBackgroundColor(context.getResources().getColor(R.color.redYouTubeDark));
			scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.redYouTubeDark));
			expandedView.setBackgroundColor(context.getResources().getColor(R.color.redYouTube));
			performButton.setBackgroundResource(R.drawable.btn_rounded_youtube);
			performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_youtube_white, 0, 0, 0);
		}
	}
	
}
