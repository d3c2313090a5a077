/*
 * Turns one history JSON object into a History by copying type and sent_at, and keeps content only
 * for a fixed list of type values.
 */
package media.talkative.mobify.gson.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import media.talkative.mobify.models.History
import java.lang.reflect.Type

class HistoryDeserializer : JsonDeserializer<History> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): History? {
        val history = History()
        // If the type key is missing, get returns null and asString fails, so every entry must
        // carry a type.
        history.type = json.asJsonObject.get("type").asString
        val obj: String?
        when (history.type) {
            "reply_comment", "new_post", "new_ranking", "end_ranking", "new_rumor", "access", "badge", "new_contact", "wololo", "new_badge", "new_task", "task_failed", "task_succeeded", "notification" -> {
                obj = json.asJsonObject.get("content").asString
            }
            else -> {
                obj = null
            }
        }
        history.obj = obj
        history.sentAt = json.asJsonObject.get("sent_at").asString
        return history
    }
}
