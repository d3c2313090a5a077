/*
 * Holds one page of a paged response: neighbour-page links, total count and items.
 */
package media.talkative.mobify.base.api

class Paginator<T> {
    var next: String? = null
    var previous: String? = null
    var count: Int = 0
    var results: ArrayList<T> = ArrayList()
}
