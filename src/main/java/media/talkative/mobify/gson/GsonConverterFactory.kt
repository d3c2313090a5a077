/*
 * Builds a Retrofit converter whose Gson parses Timeline and History with the custom
 * deserializers, while all other types use Gson's default reflection.
 */
package media.talkative.mobify.gson

import com.google.gson.GsonBuilder
import media.talkative.mobify.gson.deserializers.HistoryDeserializer
import media.talkative.mobify.gson.deserializers.TimelineDeserializer
import media.talkative.mobify.models.History
import media.talkative.mobify.models.Timeline

class GsonConverterFactory {
    companion object {
        /**
         * Each call makes a new Gson; both adapters must be registered before builder.create(),
         * which fixes the set of adapters.
         */
        fun create(): retrofit2.converter.gson.GsonConverterFactory {
            val builder = GsonBuilder()
            builder.registerTypeAdapter(Timeline::class.java, TimelineDeserializer())
            builder.registerTypeAdapter(History::class.java, HistoryDeserializer())
            return retrofit2.converter.gson.GsonConverterFactory.create(builder.create())
        }
    }
}
