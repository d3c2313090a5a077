package app.cards.social;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.orm.SugarRecord;

import br.com.cni.talkative.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Organization;
import tasks.TaskData;

/**
 * Card for a task that asks the user to invite people (type "invitation" of the talkative and
 * publishing channels): its button shares the invitation link of the task's organization, as the
 * task's detail does.
 */
public class InvitationTaskCard extends ChannelTaskCard {

    public InvitationTaskCard(Context context, TaskData task, boolean expand, View expandable) {
        super(context, task, expand, expandable);
        performButton.setOnClickListener(view -> shareInvitation());
    }

    @Override
    public void resetCardStyle() {
        if (!"invitation".equals(task.getType())) {
            super.resetCardStyle();
            return;
        }
        // The channel palette of ChannelTaskCard, applied again: a done task before it may have
        // left this recycled card white.
        final boolean useClearCards = MobifyApplication.getInstance().getBool(R.bool.useClearCards);
        int light = context.getResources().getColor(useClearCards ? android.R.color.white : R.color.greenTalkative);
        int dark = context.getResources().getColor(useClearCards ? android.R.color.white : R.color.greenTalkativeDark);
        header.setBackgroundColor(light);
        expandedView.setBackgroundColor(light);
        bottom.setBackgroundColor(dark);
        scrollView.setBackgroundColor(dark);
        scrollExpandedView.setBackgroundColor(dark);
        socialNetworkIcon.setImageResource(R.drawable.item_talkative);
        performButton.setBackgroundResource(R.drawable.btn_rounded_dafault);
        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_url_white, 0, 0, 0);
    }

    private void shareInvitation() {
        Organization organization = SugarRecord.findById(Organization.class, task.getOrganization());
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, organization.getInvitationUrl());
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_with)));
    }
}
