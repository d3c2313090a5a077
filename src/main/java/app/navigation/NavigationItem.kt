package app.navigation

import media.talkative.mobify.base.MobifyApplication

class NavigationItem(val id: Int, val iconResId: Int, private val title: String? = null) {

    // Falls back to the string resource given by id when no title was set
    fun getTitle(): String? {
        return if (title != null) {
            title
        } else {
            // getString throws when id is not a string resource, as with custom page ids, so null
            // is returned then.
            try {
                MobifyApplication.getInstance().getString(id)
            } catch (e: Exception) {
                null
            }
        }
    }
}
