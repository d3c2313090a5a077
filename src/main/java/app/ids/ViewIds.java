package app.ids;

/**
 * The ids of the views the code looks up through this class: each constant is R.id.&lt;its name&gt;,
 * and the layout that shows the view declares that id. A name is the id as written (toolbar =
 * R.id.toolbar, swipeRefresh = R.id.swipeRefresh, edt_postal = R.id.edt_postal); a name in upper
 * case stands for the same words in lower case (COMMENTS_LIST = R.id.comments_list). Each screen
 * adds its constants here together with the layouts that declare them.
 */
public final class ViewIds {
}
