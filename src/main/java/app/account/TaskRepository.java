package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.cni.talkative.R;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Task;

import app.util.TaskDialogs;

import okhttp3.MultipartBody;

import retrofit2.Call;

import events.EventDispatcher;

/**
 * Singleton for answering, uploading, completing and fetching tasks and for thunderclap
 * participation. Results go out through completion handlers or EventDispatcher.
 */
public class TaskRepository {

	/**
	 * Instância única de TaskRepository.
	 */
	private static TaskRepository instance;

	/**
	 * Método de instanciação de {@link TaskRepository}.
	 */
	private TaskRepository() {

	}

	/**
	 * Retorna a instancia de {@link TaskRepository}.
	 *
	 * @return {@link TaskRepository}.
	 */
	public static synchronized TaskRepository getInstance() {
		if (instance == null) {
			instance = new TaskRepository();
		}

		return instance;
	}

	/**
	 * Atualiza uma tarefa a partir dos campos informados.
	 *
	 * @param task               {@link Task}.
	 * @param fields             {@link java.util.Map}.
	 * @param taskCompleteHandler {@link TaskDialogs.TaskCompletionHandler}
	 */
	private void updateTask(final Task task, Map<String, String> fields, MultipartBody.Part filePart, final TaskDialogs.TaskCompletionHandler taskCompleteHandler) {
		// onStart always fires first, even when onError follows at once because the login or task
		// is missing.
		taskCompleteHandler.onStart();

		final Login login = MobifyApplication.getInstance().getLogin();
		if (login == null || task == null) {
			taskCompleteHandler.onError();
		} else {
			// enviando resposta para requisição através do API
			Call<Task> call;
			// Non-empty fields take precedence over filePart. With neither, the task is simply
			// completed. An empty map counts as no fields.
			if (fields != null && !fields.isEmpty()) {
				JsonObject payload = new JsonObject();

				for (String key : fields.keySet()) {
					payload.addProperty(key, fields.get(key));
				}

				call = MobifyApplication.getInstance().getCenturionInterface()
						.createTaskWololo(login.getToken(), task.getId(), payload);
			} else if (filePart != null) {
				call = MobifyApplication.getInstance().getCenturionInterface()
						.uploadTaskWololo(login.getToken(),
								task.getId(),
								new HashMap<String, Object>(),
								filePart);
			} else {
				call = MobifyApplication.getInstance().getCenturionInterface()
						.submitTaskWololo(login.getToken(), task.getId());
			}

			// Captured before execution so trackRequest gets the request URL and the elapsed time
			// from this point.
			final String trackProcessingKey = call.request().url().toString();
			final long trackProcessingTime = System.currentTimeMillis();

			Executor<Task> executor = new Executor<>();
			executor.execAsync(call, new APICallbackImpl<Task>() {
				@Override
				public void onSuccess(Task response) {
					// The caller's task object is updated in place from the response.
					task.processWololoCreateSuccess(response);

					trackRequest(trackProcessingKey, trackProcessingTime);

					taskCompleteHandler.onSuccess();
				}

				@Override
				public void onError(String error) {
					taskCompleteHandler.onError();
				}

				// A rejected token clears only the logged-in flag of this task's channel in
				// LoginPersistence. Unknown channels change no flag. onLoginRequired then gets the
				// message field, or null for uploads and plain completions.
				@Override
				public void onOAuthTokenInvalidError(String error) {
					SharedPreferences prefsLogin =
							MobifyApplication.getInstance().
									getSharedPreferences("LoginPersistence",
											Context.MODE_PRIVATE);

					switch (task.getChannel()) {
						case "facebook":
							prefsLogin.edit().putBoolean("fb_logged", false).apply();
							break;
						case "twitter":
							prefsLogin.edit().putBoolean("twitter_logged", false).apply();
							break;
						case "instagram":
							prefsLogin.edit().putBoolean("insta_logged", false).apply();
							break;
						case "linkedin":
							prefsLogin.edit().putBoolean("li_logged", false).apply();
							break;
					}

					taskCompleteHandler.onLoginRequired(fields != null ? fields.get("message") : null);
				}
			});
		}
	}

	/**
	 * Obtem uma tarefa pelo id.
	 *
	 * @param id             {@link long}.
	 */
	public void fetchTask(final long id) {
		// Always signals sync state true, unlike fetchTasks, which passes its flag through.
		EventDispatcher.getInstance().notifySyncState(true);

		// pegando o Login do usuário
		Login login = MobifyApplication.getInstance().getLogin();

		if (login != null) {
			// fazendo requisição para retornar a Task
			final Call<Task> centurionTaskCall =
					MobifyApplication.getInstance().getCenturionInterface()
							.getTask(login.getToken(), id);

			final long trackProcessingTime = System.currentTimeMillis();

			Executor<Task> executor = new Executor<>();
			executor.execAsync(centurionTaskCall, new APICallbackImpl<Task>() {
				@Override
				public void onSuccess(Task response) {
					trackRequest(centurionTaskCall.request().url().toString(), trackProcessingTime);

					// With the restriction flag on, only a task of restrictedOrganizationId is
					// delivered as an update. Any other organization sends notifySyncEmpty
					// instead.
					if (MobifyApplication.getInstance().
							getResources().getBoolean(R.bool.hasRestrictOrganization)) {
						// The integer resource is boxed to Long so equals compares values.
						// Comparing a Long with an Integer through equals is always false.
						if (response.getOrganization().equals(Long.valueOf(MobifyApplication.getInstance().
								getResources().getInteger(R.integer.restrictedOrganizationId)))) {
							EventDispatcher.getInstance().notifyTaskUpdated(response);
						} else {
							EventDispatcher.getInstance().notifySyncEmpty();
						}
					} else {
						EventDispatcher.getInstance().notifyTaskUpdated(response);
					}

					// notifySyncEnded is sent on every path (success, error and no login), so it
					// serves as the closing event.
					EventDispatcher.getInstance().notifySyncEnded();
				}

				@Override
				public void onError(String error) {
					EventDispatcher.getInstance().notifySyncEmpty();
					EventDispatcher.getInstance().notifySyncEnded();
				}
			});
		} else {
			EventDispatcher.getInstance().notifySyncEmpty();
			EventDispatcher.getInstance().notifySyncEnded();
		}
	}

	/**
	 * Atualiza uma tarefa a partir dos campos informados.
	 *
	 * @param task               {@link Task}.
	 * @param fields             {@link java.util.Map}.
	 * @param taskCompleteHandler {@link TaskDialogs.TaskCompletionHandler}
	 */
	public void updateTaskFields(Task task, Map<String, String> fields, TaskDialogs.TaskCompletionHandler taskCompleteHandler) {
		updateTask(task, fields, null, taskCompleteHandler);
	}

	/**
	 * Atualiza uma tarefa a partir das partes informadas.
	 *
	 * @param task               {@link Task}.
	 * @param filePart           {@link MultipartBody.Part}.
	 * @param taskCompleteHandler {@link TaskDialogs.TaskCompletionHandler}
	 */
	public void uploadTaskPart(Task task, MultipartBody.Part filePart, TaskDialogs.TaskCompletionHandler taskCompleteHandler) {
		updateTask(task, null, filePart, taskCompleteHandler);
	}

	/**
	 * Sincroniza as tarefas do usuário.
	 *
	 * @param isFirstSync {@link boolean}.
	 */
	public void fetchTasks(final boolean isFirstSync) {
		EventDispatcher.getInstance().notifySyncState(isFirstSync);

		// pegando o Login do usuário
		Login login = MobifyApplication.getInstance().getLogin();

		if (login != null) {
			// fazendo requisição para retornar as Tasks
			final Call<List<Task>> centurionTaskCall =
					MobifyApplication.getInstance().getCenturionInterface()
							.getAccountTasks(login.getToken());

			final long trackProcessingTime = System.currentTimeMillis();

			Executor<List<Task>> executor = new Executor<>();
			executor.execAsync(centurionTaskCall, new APICallbackImpl<List<Task>>() {
				@Override
				public void onSuccess(List<Task> response) {
					trackRequest(centurionTaskCall.request().url().toString(), trackProcessingTime);

					if (MobifyApplication.getInstance().
							getResources().getBoolean(R.bool.hasRestrictOrganization)) {
						// Filtered copy. If no task matches, an empty list is still delivered.
						List<Task> ecTasks = new ArrayList<>();

						for (Task task : response) {
							// Boxed to Long for the same reason as in fetchTask.
							if ((task.getOrganization()).equals(Long.valueOf(MobifyApplication.getInstance()
									.getResources().getInteger(R.integer.restrictedOrganizationId)))) {
								ecTasks.add(task);
							}
						}

						EventDispatcher.getInstance().notifyTasksSynced(ecTasks);
					} else {
						EventDispatcher.getInstance().notifyTasksSynced(response);
					}

					EventDispatcher.getInstance().notifySyncEnded();
				}

				@Override
				public void onError(String error) {
					// Error and no login both send failed then ended. Success sends synced
					// then ended.
					EventDispatcher.getInstance().notifySyncFailed();
					EventDispatcher.getInstance().notifySyncEnded();
				}
			});
		} else {
			EventDispatcher.getInstance().notifySyncFailed();
			EventDispatcher.getInstance().notifySyncEnded();
		}
	}

	/**
	 * Metodo para alterar/recuperar status de participação no thunderclap.
	 *
	 * @param task                 {@link Task}
	 * @param isParticipationState {@link boolean}
	 */
	public void toggleThunderclapWololo(final Task task, final boolean isParticipationState) {
		// Opened with notifyJobsCleared. Every path ends with notifyJobCleaned.
		EventDispatcher.getInstance().notifyJobsCleared();

		// Recuperando o login do usuário
		Login login = MobifyApplication.getInstance().getLogin();

		if (login != null) {
			// True joins the thunderclap and false leaves it. The task and its id must be
			// non-null.
			Call<Task> wololoTaskCall =
					(isParticipationState)
							? MobifyApplication.getInstance().getCenturionInterface()
							.createTaskThunderclap(login.getToken(), task.getId().longValue())
							: MobifyApplication.getInstance().getCenturionInterface()
							.deleteTaskThunderclap(login.getToken(), task.getId().longValue());

			Executor<Task> executor = new Executor<>();
			executor.execAsync(wololoTaskCall, new APICallbackImpl<Task>() {
				@Override
				public void onSuccess(Task response) {
					// Only the two thunderclap fields are copied. A null response leaves the task
					// unchanged but is still reported as a status change.
					if (response != null) {
						task.setMeCreateThunderclapWololo(response.isMeCreateThunderclapWololo());
						task.setThunderclapGoalPercent(response.getThunderclapGoalPercent());
					}

					EventDispatcher.getInstance().notifyJobStatusChanged(task, isParticipationState);
					EventDispatcher.getInstance().notifyJobCleaned();
				}

				@Override
				public void onError(String error) {
					// On failure or without login, notifyJobUpdated is sent in place of
					// notifyJobStatusChanged, with the requested state.
					EventDispatcher.getInstance().notifyJobUpdated(task, isParticipationState);
					EventDispatcher.getInstance().notifyJobCleaned();
				}
			});
		} else {
			EventDispatcher.getInstance().notifyJobUpdated(task, isParticipationState);
			EventDispatcher.getInstance().notifyJobCleaned();
		}
	}

	private void trackRequest(String strUrl, long startTime) {}

}
