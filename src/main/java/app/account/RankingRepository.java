package app.account;

import java.util.ArrayList;
import java.util.List;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.base.api.Paginator;
import media.talkative.mobify.models.Badge;
import media.talkative.mobify.models.BadgeType;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.OtherRankingAccount;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.models.Reward;

import retrofit2.Call;

import events.EventDispatcher;

/**
 * Singleton that fetches ranking data through the Centurion interface and mirrors it into the
 * local Sugar tables.
 */
public class RankingRepository {

	/**
	 * Instância única de RankingRepository.
	 */
	private static RankingRepository instance;

	/**
	 * Método de instanciação de RankingRepository.
	 */
	private RankingRepository() {

	}

	/**
	 * Retorna a instância do repositório.
	 *
	 * @return {@link RankingRepository}
	 */
	public static synchronized RankingRepository getInstance() {
		if (instance == null) {
			instance = new RankingRepository();
		}

		return instance;
	}

	public Paginator<OtherRankingAccount> loadOtherAccountsPage(final long rankingId, final int page) {
		// One-element array so the anonymous callback can assign the result. It is read right
		// after execSync returns, so it stays null when there is no login or the request fails.
		final Paginator<OtherRankingAccount>[] pageResult = new Paginator[]{null};

		// pegando o Login do usuário
		Login login = MobifyApplication.getInstance().getLogin();

		if (login != null) {
			// fazendo requisição para retornar uma página das contas do ranking
			Call<Paginator<OtherRankingAccount>> call =
					MobifyApplication.getInstance().getCenturionInterface()
							.getRankingAccounts(login.getToken(), String.valueOf(rankingId), page);

			// guardando a página retornada pela requisição
			Executor<Paginator<OtherRankingAccount>> executor = new Executor<>();
			executor.execSync(call, new APICallbackImpl<Paginator<OtherRankingAccount>>() {
				@Override
				public void onSuccess(Paginator<OtherRankingAccount> response) {
					pageResult[0] = response;
				}

				@Override
				public void onError(String error) {

				}
			});
		}

		return pageResult[0];
	}

	/**
	 * Returns an empty list, never null, when there is no login or the request fails.
	 */
	public List<OtherRankingAccount> loadOtherAccounts(long rankingId) {
		final List<OtherRankingAccount> otherRankingAccountList = new ArrayList<>();

		// pegando o Login do usuário
		Login login = MobifyApplication.getInstance().getLogin();

		if (login != null) {
			// fazendo requisição para retornar as contas do ranking
			Call<List<OtherRankingAccount>> call =
					MobifyApplication.getInstance().getCenturionInterface()
							.getRankingRewardAccounts(login.getToken(), String.valueOf(rankingId));

			// guardando as contas retornadas pela requisição
			Executor<List<OtherRankingAccount>> executor = new Executor<>();
			executor.execSync(call, new APICallbackImpl<List<OtherRankingAccount>>() {
				@Override
				public void onSuccess(List<OtherRankingAccount> response) {
					otherRankingAccountList.addAll(response);
				}

				@Override
				public void onError(String error) {

				}
			});
		}

		return otherRankingAccountList;
	}

	public void syncRankings() {
		// pegando o Login do usuário
		Login login = MobifyApplication.getInstance().getLogin();

		if (login != null) {
			// fazendo requisição para retornar os rankings
			Call<List<RankingAccount>> call =
					MobifyApplication.getInstance().getCenturionInterface()
							.getAccountRankings(login.getToken(), null);

			// preenchendo informações do ranking com os dados contidos na requisição
			Executor<List<RankingAccount>> executor = new Executor<>();
			executor.execSync(call, new APICallbackImpl<List<RankingAccount>>() {
				@Override
				public void onSuccess(List<RankingAccount> response) {
					// Full replace of all six tables, done only on success. Rankings missing from
					// the response disappear locally, and an error keeps the previous rows.
					com.orm.SugarRecord.deleteAll(RankingAccount.class);
					com.orm.SugarRecord.deleteAll(Ranking.class);
					com.orm.SugarRecord.deleteAll(BadgeType.class);
					com.orm.SugarRecord.deleteAll(Badge.class);
					com.orm.SugarRecord.deleteAll(OtherRankingAccount.class);
					com.orm.SugarRecord.deleteAll(Reward.class);

					for (RankingAccount ranking : response) {
						// Entries without a ranking are skipped entirely, including their reward,
						// badges and accounts.
						if (ranking.getRanking() != null) {
							// The reward is saved before the ranking account, so the account row
							// can refer to a reward that already has an id.
							if (ranking.getReward() != null) {
								ranking.getReward().save();
							}
							// The local id is set to the server pk so rows are keyed by it. For
							// example, pk 42 is saved as id 42, and re-syncing overwrites rather
							// than duplicates.
							ranking.getRanking().setId(ranking.getRanking().getPk());
							ranking.getRanking().save();
							ranking.setId(ranking.getPk());
							ranking.save();

							if (ranking.getBadges() != null) {
								for (Badge badge : ranking.getBadges()) {
									if (badge.getBadgeType() != null) {
										// The badge type is saved before the badge that refers to
										// it, for the same reason as the reward.
										badge.getBadgeType().save();
									}

									badge.save();
								}
							}

							if (ranking.getAccounts() != null) {
								for (OtherRankingAccount account : ranking.getAccounts()) {
									account.setId(account.getPk());
									account.save();
								}
							}
						}
					}

					// Listeners are notified only after a successful sync; errors stay silent.
					EventDispatcher.getInstance().notifyRankingChanged();
				}

				@Override
				public void onError(String error) {

				}
			});
		}
	}

	public void syncRanking(Long rankingId) {
		// pegando o Login do usuário
		Login login = MobifyApplication.getInstance().getLogin();

		if (login != null) {
			// fazendo requisição para retornar o ranking
			Call<Ranking> call =
					MobifyApplication.getInstance().getCenturionInterface()
							.getRanking(login.getToken(), String.valueOf(rankingId));

			// preenchendo informações do ranking com os dados contidos na requisição
			Executor<Ranking> executor = new Executor<>();
			executor.execSync(call, new APICallbackImpl<Ranking>() {
				@Override
				public void onSuccess(Ranking response) {
					// Only this ranking's rewards, matched by pk in m_ranking, are replaced.
					// Rewards of other rankings are kept.
					com.orm.SugarRecord.deleteAll(Reward.class, "m_ranking = ?", String.valueOf(response.getPk()));
					com.orm.SugarRecord.saveInTx(response.getRewards());
					response.setId(response.getPk());
					response.save();
				}

				@Override
				public void onError(String error) {

				}
			});
		}
	}


}
