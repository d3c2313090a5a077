package media.talkative.mobify.base.api;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/** The server's error bodies reach the hook that their status and code name. */
public class CallbackImplTest {

    interface Api {
        @GET("x")
        Call<String> get();
    }

    private static List<String> run(int code, String body) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> new okhttp3.Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(ResponseBody.create(body, MediaType.get("application/json"))).build()).build();
        Api api = new Retrofit.Builder().baseUrl("http://localhost/").client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(Api.class);
        List<String> calls = new ArrayList<>();
        new Executor<String>().execSync(api.get(), new APICallback<String>() {
            public void onFieldError(JsonArray a) { calls.add("field " + a.get(0).getAsJsonObject().get("field").getAsString()); }
            public void onError(String m) { calls.add("error " + m); }
            public void onSuccess(String r) { calls.add("success " + r); }
            public void onServerError(String m) { calls.add("server " + m); }
            public void onInternalServerError(String m) { calls.add("internal " + m); }
            public void onUniqueError(String m) { calls.add("unique " + m); }
            public void onAuthenticationFailedError(String m) { calls.add("auth " + m); }
            public void onOAuthTokenInvalidError(String m) { calls.add("oauth " + m); }
            public void onAccountBlockedError(String m) { calls.add("blocked " + m); }
            public void onTaskDisabledError(String m) { calls.add("disabled " + m); }
            public void onAccountDisabledError(String m) { calls.add("account " + m); }
        });
        return calls;
    }

    @Test
    public void routesEachStatusAndCodeToItsHook() {
        assertEquals(List.of("success ok"), run(200, "\"ok\""));
        assertEquals(List.of("field email"),
                run(400, "{\"code\":\"field_error\",\"errors\":[{\"field\":\"email\",\"error\":\"bad\"}]}"));
        assertEquals(List.of("auth wrong password"), run(401, "{\"code\":\"authentication_failed\",\"errors\":\"wrong password\"}"));
        assertEquals(List.of("auth expired"), run(401, "{\"code\":\"expired_password\",\"errors\":\"expired\"}"));
        assertEquals(List.of("unique taken"), run(400, "{\"code\":\"unique\",\"errors\":\"taken\"}"));
        assertEquals(List.of("server other"), run(403, "{\"code\":\"something\",\"errors\":\"other\"}"));
        assertEquals(List.of("internal boom"), run(500, "boom"));
        assertEquals(1, run(400, "not json").size());
    }
}
