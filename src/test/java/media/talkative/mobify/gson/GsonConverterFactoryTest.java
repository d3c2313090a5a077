package media.talkative.mobify.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.util.List;

import media.talkative.mobify.base.api.Paginator;
import media.talkative.mobify.models.History;
import media.talkative.mobify.models.PublishPost;
import media.talkative.mobify.models.Rumor;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.models.Timeline;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.Retrofit;

/** The app's converter turns the server's pages into models, each feed item by its type. */
public class GsonConverterFactoryTest {

    @SuppressWarnings("unchecked")
    private static <T> T parse(TypeToken<T> type, String json) throws Exception {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://localhost/").build();
        return (T) GsonConverterFactory.Companion.create().responseBodyConverter(type.getType(), new Annotation[0], retrofit)
                .convert(ResponseBody.create(json, MediaType.get("application/json")));
    }

    @Test
    public void feedItemsBecomeTheModelTheirTypeNames() throws Exception {
        Paginator<Timeline> page = parse(new TypeToken<Paginator<Timeline>>() {}, "{\"next\":null,\"count\":4,\"results\":["
                + "{\"type\":\"task\",\"object\":{\"id\":5,\"channel\":\"facebook\",\"wololo_points\":10,\"wololo_target_options\":[\"a\",\"b\"]}},"
                + "{\"type\":\"post\",\"object\":{\"post_id\":6,\"title\":\"News\",\"have_poll\":true}},"
                + "{\"type\":\"rumor\",\"object\":{\"id\":7,\"organization\":2}},"
                + "{\"type\":\"survey\",\"object\":{\"id\":8}}]}");
        List<Timeline> items = page.getResults();
        Task task = (Task) items.get(0).getObj();
        assertEquals(Long.valueOf(5), task.getId());
        assertEquals(Long.valueOf(10), task.getWololoPoints());
        assertEquals("b", task.getWololoTargetOptions()[1]);
        assertEquals("News", ((PublishPost) items.get(1).getObj()).getTitle());
        assertEquals(Long.valueOf(6), ((PublishPost) items.get(1).getObj()).getPostId());
        assertEquals(Long.valueOf(2), ((Rumor) items.get(2).getObj()).getOrganization());
        assertEquals("survey", items.get(3).getType());
        assertNull(items.get(3).getObj());
    }

    @Test
    public void historyKeepsContentOnlyForKnownTypes() throws Exception {
        Paginator<History> page = parse(new TypeToken<Paginator<History>>() {}, "{\"results\":["
                + "{\"type\":\"wololo\",\"content\":\"{\\\"bonus\\\":5}\",\"sent_at\":\"2024-01-02T10:00:00Z\"},"
                + "{\"type\":\"other\",\"content\":\"x\",\"sent_at\":\"2024-01-03T10:00:00Z\"}]}");
        assertTrue(page.getResults().get(0).getObj().contains("bonus"));
        assertNull(page.getResults().get(1).getObj());
        assertEquals("2024-01-03T10:00:00Z", page.getResults().get(1).getSentAt());
    }
}
