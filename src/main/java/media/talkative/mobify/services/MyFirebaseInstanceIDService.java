/*
 * Sends a Firebase push token to the backend. Firebase calls onNewToken, and sendTokenToServer,
 * which any Context can also call, builds a JSON body with the platform, an optional organization
 * id, the app version name and the token. It then posts that body asynchronously through the
 * logged-in user's API interface. With no login the token is not sent, and the outcome is only
 * logged.
 */
package media.talkative.mobify.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import br.com.cni.talkative.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Login;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
	/**
	 * Firebase hands each new push token to the messaging service (MyFirebaseMessagingService
	 * extends this class), which sends it on.
	 */
	@Override
	public void onNewToken(String token) {
		sendTokenToServer(this, token);
	}

	public static void sendTokenToServer(final Context context, String refreshedToken) {
		String restrictedOrganizationId = null;
		// The organization key is added only when the hasRestrictOrganization resource flag is
		// true; otherwise restrictedOrganizationId stays null and the key is left out.
		if (context.getResources().getBoolean(R.bool.hasRestrictOrganization)) {
			restrictedOrganizationId = String.valueOf(context.getResources().getInteger(R.integer.restrictedOrganizationId));
		}

		String appVersion = "";

		// If the package lookup fails, app_version is sent as an empty string.
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException ignored) {
		}

		// The body is built as text in the order type, organization when present, app_version,
		// token, then parsed into a JsonObject; the organization id is sent as a string.
		JsonObject jsonObject = new JsonParser().parse("{" +
				"\"type\":\"android\"," +
                (restrictedOrganizationId != null ? "\"organization\":\"" + restrictedOrganizationId + "\"," : "") +
				"\"app_version\":\"" + appVersion + "\"," +
				"\"token\":\"" + refreshedToken + "\"" +
				"}").getAsJsonObject();

		// Without a login this call sends nothing, and the token passed in is not kept.
		Login login = MobifyApplication.getInstance().getLogin(false);
		if (login != null) {
			Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface().registerNotificationEndpoint(login.getToken(), jsonObject);
			new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
				@Override
				public void onSuccess(ResponseBody body) {
					Log.v("notification token", "enviado com sucesso");
				}

				@Override
				public void onError(String error) {
					Log.v("notification token", "deu ruim");
				}
			});
		}
	}
}
