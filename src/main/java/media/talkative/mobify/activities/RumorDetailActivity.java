package media.talkative.mobify.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import br.com.cni.talkative.R;

import com.orm.SugarRecord;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import media.talkative.mobify.base.BaseToolbarActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Rumor;

import app.account.DeepLinkHandler;
import app.account.PushSettingsManager;
import app.util.DateUtils;
import app.util.ImageCache;

import retrofit2.Call;

/**
 * One rumor (rumor_id), opened from the timeline, a push notification (from_notification,
 * notification_id) or a deep link (FROM_DEEP_LINK_PARAM): its organization, date, cover and title,
 * laid out as PublishDetailActivity shows a post.
 */
public class RumorDetailActivity extends BaseToolbarActivity {

    private long rumorId;
    private Login login;

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            rumorId = bundle.getLong("rumor_id");
            if (bundle.getBoolean("from_notification", false) || bundle.getBoolean("FROM_DEEP_LINK_PARAM", false)) {
                DeepLinkHandler.INSTANCE.clearPendingLink();
                if (bundle.containsKey("notification_id")) {
                    PushSettingsManager.getInstance().ackNotification(bundle.getLong("notification_id"));
                }
            }
            loadRumor();
        }
    }

    private void loadRumor() {
        showLoadingSpinner();

        Call<Rumor> call = MobifyApplication.getInstance().getCenturionInterface().getRumor(login.getToken(), rumorId);
        new Executor<Rumor>().execAsync(call, new APICallbackImpl<Rumor>() {
            @Override
            public void onSuccess(Rumor response) {
                hideLoadingSpinner();
                bindRumor(response);
            }

            @Override
            public void onError(String responseBody) {
                hideLoadingSpinner();
                showError(getString(R.string.content_not_available));
            }
        });
    }

    private void bindRumor(Rumor rumor) {
        ((TextView) findViewById(R.id.text_view_title)).setText(rumor.getTitle());

        Organization organization = SugarRecord.findById(Organization.class, rumor.getOrganization());
        if (organization != null) {
            ((TextView) findViewById(R.id.text_view_organization)).setText(organization.getName());
            if (organization.getAvatar() != null) {
                Picasso.with(this).load(organization.getAvatar()).into((CircleImageView) findViewById(R.id.image_view_organization));
            }
        }

        ImageView coverImage = findViewById(R.id.image_view_cover);
        String file = ImageCache.getImageUrl(this, rumor, Rumor.class);
        if (file != null) {
            coverImage.setVisibility(View.VISIBLE);
            Picasso.with(this).load(file).into(coverImage);
        } else {
            coverImage.setVisibility(View.GONE);
        }

        SimpleDateFormat formatSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        formatSource.setTimeZone(TimeZone.getTimeZone("GMT"));
        if (rumor.getCreatedAt() != null) {
            try {
                Date date = formatSource.parse(rumor.getCreatedAt());
                ((TextView) findViewById(R.id.text_view_date)).setText(DateUtils.getRelativeTime(date));
                ((TextView) findViewById(R.id.text_view_date_created))
                        .setText(new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault()).format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
    }

    /** From a deep link the app has no screen below this one, so leaving rebuilds MainActivity. */
    private boolean reopenMain() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("FROM_DEEP_LINK_PARAM", false)) {
            startActivity(new Intent(this, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rumor_detail);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        login = MobifyApplication.getInstance().getLogin();
        if (login == null) {
            return;
        }

        readIntentExtras();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        reopenMain();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && reopenMain()) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
