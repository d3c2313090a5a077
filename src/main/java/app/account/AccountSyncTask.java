/*
 * Refreshes the logged-in user's account from the server on a background thread and mirrors it
 * into the local Sugar ORM tables. If a payload is given, an invitation is first consumed with it,
 * and the result is kept in a flag that travels with the final account event. The account response
 * then replaces stored organizations and organization pages, saves external accounts, profile and
 * account, and starts a ranking sync. Each path posts its events in order and ends with one
 * account-changed event.
 */
package app.account;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import br.com.cni.talkative.R;

import java.util.List;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.OrganizationPage;

import app.util.ThemeDrawables;

import okhttp3.ResponseBody;

import retrofit2.Call;

import events.EventDispatcher;

class AccountSyncTask extends AsyncTask<Void, Void, Void> {

	/**
	 * When non-null, an invitation is consumed with this value before the account is read. When
	 * null, that step is skipped.
	 */
	private String payload;

	AccountSyncTask(String payload) {
		this.payload = payload;
	}

	/**
	 * The listeners touch views, so each event is delivered on the main thread, in the order sent.
	 */
	private static void post(Runnable event) {
		new Handler(Looper.getMainLooper()).post(event);
	}

	@Override
	protected Void doInBackground(Void... voids) {
		post(() -> EventDispatcher.getInstance().notifyAccountRefreshed());
		// notifyAccountChanged receives one of three states: null when no payload was sent or
		// there is no login, false when the invitation request did not succeed, and true when it
		// did. The one-element array lets the anonymous callbacks write the value.
		final Boolean[] success = {null};

		// sincronizando dados com Centurion API
		final Login login = MobifyApplication.getInstance().getLogin();

		if (login != null) {
			// se receber um payload é pq ele foi alterado
			if (payload != null) {
				success[0] = false;

				// requisição de update criada
				Call<ResponseBody> centurionAccountUpdateCall =
						MobifyApplication.getInstance().getCenturionInterface()
								.consumeInvitation(login.getToken(), payload);

				// executando requisição no servidor
				Executor<ResponseBody> executor = new Executor<>();
				executor.execSync(centurionAccountUpdateCall, new APICallbackImpl<ResponseBody>() {
					@Override
					public void onSuccess(ResponseBody response) {
						success[0] = true;
					}

					@Override
					public void onError(String error) {

					}
				});
			}

			// criando requisição para retornar dados da Account
			Call<Account> centurionAccountCall =
					MobifyApplication.getInstance().getCenturionInterface()
							.getAccount(login.getToken());
			// executando requisição no servidor
			Executor<Account> executor = new Executor<>();

			executor.execSync(centurionAccountCall, new APICallbackImpl<Account>() {
				@Override
				public void onSuccess(Account response) {
					// A null organization set leaves the stored organizations and pages untouched,
					// but the account is still saved below.
					if (response.getOrganizationSet() != null) {
						Long organizationId = ThemeDrawables.Factory
								.getCustomOrganizationId(MobifyApplication.getInstance());

						// All rows are wiped first, so organizations missing from the response, or
						// filtered out below, disappear locally.
						com.orm.SugarRecord.deleteAll(Organization.class);

						if (organizationId != null) {
							for (Organization organizationsObject :
									response.getOrganizationSet()) {
								organizationsObject.getOrganizationSettings().save();
								organizationsObject.save();
							}
						} else {
							if (MobifyApplication.getInstance().
									getResources().getBoolean(R.bool.hasRestrictOrganization)) {
								for (int i = 0; i < response.getOrganizationSet().size(); i++) {
									Organization organization = response.getOrganizationSet().get(i);

									// Only the organization whose id equals
									// restrictedOrganizationId is saved. If none matches, the
									// table stays empty.
									if (organization.getId() ==
											MobifyApplication.getInstance().
													getResources().getInteger(R.integer.restrictedOrganizationId)) {
										organization.getOrganizationSettings().save();
										organization.save();
									}
								}
							} else {
								for (Organization organizationsObject :
										response.getOrganizationSet()) {
									organizationsObject.getOrganizationSettings().save();
									organizationsObject.save();
								}
							}
						}

						// criando requisição para retornar as páginas da organização
						Call<List<OrganizationPage>> centurionPageCall =
								MobifyApplication.getInstance().getCenturionInterface()
										.getOrganizationPages(login.getToken(), (organizationId != null)
												? organizationId.intValue()
												: MobifyApplication.getInstance().
												getResources().getBoolean(R.bool.hasRestrictOrganization)
												? MobifyApplication.getInstance().getResources().
												getInteger(R.integer.restrictedOrganizationId)
												: MobifyApplication.getInstance().getResources().
												getInteger(R.integer.defaultOrganizationId));

						// executando requisição no servdor
						Executor<List<OrganizationPage>> pageExecutor = new Executor<>();
						// Pages are requested for the custom organization id if there is one.
						// Otherwise the restricted id is used when hasRestrictOrganization is set,
						// else defaultOrganizationId. For example, with no custom id and the flag
						// false, defaultOrganizationId is used.
						pageExecutor.execSync(centurionPageCall, new APICallbackImpl<List<OrganizationPage>>() {
							@Override
							public void onSuccess(List<OrganizationPage> response) {
								// Old pages are deleted only once new ones arrive, so a failed
								// page request keeps the previous rows.
								com.orm.SugarRecord.deleteAll(OrganizationPage.class);
								com.orm.SugarRecord.saveInTx(response);
							}

							@Override
							public void onError(String error) {

							}
						});
					}

					com.orm.SugarRecord.saveInTx(response.getExternalaccountSet());
					response.getProfile().save();
					response.save();

					RankingRepository.getInstance().syncRankings();

					// These are posted in this order, so listeners see the profile change before
					// the account change.
					post(() -> EventDispatcher.getInstance().notifyProfileChanged());
					post(() -> EventDispatcher.getInstance().notifyAccountChanged(response, success[0]));
				}

				@Override
				public void onError(String error) {
					post(() -> EventDispatcher.getInstance().notifyAccountChanged(null, success[0]));
				}
			});
		} else {
			// Here success[0] is still null, since no request was made.
			post(() -> EventDispatcher.getInstance().notifyAccountChanged(null, success[0]));
		}

		return null;
	}
}
