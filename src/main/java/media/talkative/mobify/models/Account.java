/*
 * Represents the user's account both as a Gson-mapped JSON object and as a Sugar table row. The
 * scalar fields and the Profile are stored with the row. The organization and external-account
 * lists are @Ignore, so they are loaded lazily from their own tables on the first get and then
 * cached in the field. getProfileInBackground refreshes the profile from the API, then saves it
 * and this account.
 */
package media.talkative.mobify.models;

import android.util.Log;

import br.com.cni.talkative.R;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.List;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;

import app.util.ThemeDrawables;

import retrofit2.Call;

import com.orm.dsl.Ignore;

public class Account extends SugarRecord {

	@Expose
	@SerializedName("date_joined")
	private String mDateJoined;

	@Expose
	@SerializedName("is_active")
	private Boolean mIsActive;

	@Expose
	@SerializedName("points")
	private Integer mPoints;

	@SerializedName("points_access")
	private Integer mPointsAccess;

	@SerializedName("days_access")
	private Integer mDayAccess;

	@SerializedName("settings")
	private Settings mSettings;

	@Expose
	@SerializedName("profile")
	private Profile mProfile;

	@Expose
	@SerializedName("organization_is_active_set")
	@Ignore
	private List<Organization> mOrganization;

	@Expose
	@SerializedName("externalaccount_set")
	@Ignore
	private List<ExternalAccount> mExternalAccount;

	public String getDateJoined() {
		return mDateJoined;
	}

	public Integer getDayAccess() {
		return mDayAccess;
	}


	/**
	 * Queries ExternalAccount rows whose m_account column equals this row's id. An empty result is
	 * cached too, so only a null field, for example after setExternalaccountSet(null), triggers a
	 * new query.
	 */
	public List<ExternalAccount> getExternalaccountSet() {
		if (mExternalAccount == null)
			mExternalAccount = SugarRecord.find(ExternalAccount.class, "m_account = ?", String.valueOf(this.getId()));

		return mExternalAccount;
	}

	public Boolean getIsActive() {
		return mIsActive;
	}

	/**
	 * Picks the organization filter once and caches the result. A custom organization id from
	 * ThemeDrawables wins. Next comes the restricted id from resources, when
	 * hasRestrictOrganization is true. Otherwise the result is every active organization whose
	 * m_custom_app is 0. Each result is sorted by m_name.
	 */
	public List<Organization> getOrganizationSet() {
		if (mOrganization == null){
			Long org_id = ThemeDrawables.Factory.getCustomOrganizationId(MobifyApplication.getInstance());
			if (org_id != null) {
				mOrganization = SugarRecord.find(Organization.class, "m_status=? and id=?", new String[]{"active", String.valueOf(org_id)}, null, "m_name ASC", null);
			} else if (MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRestrictOrganization)){
				mOrganization = SugarRecord.find(Organization.class, "m_status=? and id=?", new String[]{"active", String.valueOf(MobifyApplication.getInstance().getResources().getInteger(R.integer.restrictedOrganizationId))}, null, "m_name ASC", null);
			} else {
				mOrganization = SugarRecord.find(Organization.class, "m_status=? and m_custom_app=0", new String[]{"active"}, null, "m_name ASC", null);
			}
		}
		return mOrganization;
	}

	public Integer getPoints() {
		return mPoints;
	}

	public Integer getPointsAccess() {
		return mPointsAccess;
	}

	public Profile getProfile() {
		return mProfile;
	}

	/**
	 * On success the profile row is updated, set on this account and this account is updated, all
	 * before the callback runs. On error only a log line is written and the callback is never
	 * called.
	 */
	public void getProfileInBackground(String useremail, final ProfileCallback profileCallback) {
		Call<Profile> profileCall = MobifyApplication.getInstance().getCenturionInterface().getProfile(useremail);
		new Executor<Profile>().execAsync(profileCall, new APICallbackImpl<Profile>() {
			@Override
			public void onSuccess(Profile response) {
				response.update();
				Account.this.setProfile(response);
				Account.this.update();
				Log.println(Log.DEBUG, "centurion", "perfil recebido com sucesso");
				if (profileCallback != null)
					profileCallback.onSuccess(response);
			}

			@Override
			public void onError(String errorMessage) {
				Log.println(Log.DEBUG, "centurion", "erro ao receber o perfil");
			}
		});
	}

	public Settings getSettings() {
		return mSettings;
	}

	public void setDateJoined(String dateJoined) {
		mDateJoined = dateJoined;
	}

	public void setDayAccess(Integer dayAccess) {
		mDayAccess = dayAccess;
	}

	public void setExternalaccountSet(List<ExternalAccount> externalaccountSet) {
		mExternalAccount = externalaccountSet;
	}

	public void setIsActive(Boolean isActive) {
		mIsActive = isActive;
	}

	public void setPoints(Integer points) {
		mPoints = points;
	}

	public void setPointsAccess(Integer pointsAccess) {
		mPointsAccess = pointsAccess;
	}

	public void setProfile(Profile profile) {
		mProfile = profile;
	}

	public void setSettings(Settings settings) {
		mSettings = settings;
	}

	public void setmOrganization(List<Organization> mOrganization) {
		this.mOrganization = mOrganization;
	}

	/**
	 * Has only a success method, so callers cannot learn about failures through it.
	 */
	public interface ProfileCallback {
		public void onSuccess(Profile profile);
	}
}
