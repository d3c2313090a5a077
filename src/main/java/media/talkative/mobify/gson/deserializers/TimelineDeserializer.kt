/*
 * Turns one timeline JSON object into a Timeline by reading type first and then parsing the nested
 * "object" field into the model that type selects.
 */
package media.talkative.mobify.gson.deserializers

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import media.talkative.mobify.models.PublishPost
import media.talkative.mobify.models.Rumor
import media.talkative.mobify.models.Task
import media.talkative.mobify.models.Timeline
import java.lang.reflect.Type

class TimelineDeserializer : JsonDeserializer<Timeline> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Timeline? {
        val potatoe = Timeline()
        potatoe.type = json.asJsonObject.get("type").asString
        // obj is Any?, so callers have to check its runtime class before they use it.
        val obj: Any?
        when (potatoe.type) {
            "post" -> obj = Gson().fromJson(json.asJsonObject.get("object"), PublishPost::class.java)
            "task" -> obj = Gson().fromJson(json.asJsonObject.get("object"), Task::class.java)
            "rumor" -> obj = Gson().fromJson(json.asJsonObject.get("object"), Rumor::class.java)
            else -> obj = null
        }
        potatoe.obj = obj
        return potatoe
    }

}
