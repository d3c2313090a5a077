/*
 * Turns a list of account invitations into RecyclerView rows, with a blank 48dp spacer as the
 * first row and one invitation in each row after it. Position 0 is always the spacer, so the item
 * row at adapter position p reads invitations[p - 1]; getItemCount and getItemViewType keep that
 * offset consistent. Each row shows the name, an avatar loaded with Picasso, the parent's name
 * when the parent is not the logged-in account, and points with performance. updateDataset swaps
 * in a new list, and sortConnections reorders the list in place with one of the nested
 * comparators; both then redraw every row.
 */
package app.comments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.util.DimensionUtils
import br.com.cni.talkative.R
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Collections
import java.util.Comparator
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.models.AccountInvitation

class ConnectionsAdapter(dataset: List<AccountInvitation>): RecyclerView.Adapter<ConnectionsAdapter.ItemViewHolder>() {

    companion object {
        private const val typeHeader = 0
        private const val typeItem = 1
    }

    class ItemViewHolder(v: View): RecyclerView.ViewHolder(v)

    /**
     * A var so updateDataset can swap it; sortConnections sorts this same list object in place, so
     * the list passed in is reordered too.
     */
    private var invitations = dataset
    /**
     * Fetched once when the adapter is built, and it may be null.
     */
    private val login = MobifyApplication.getInstance().login

    override fun getItemCount(): Int {
        return invitations.size + 1 // +1 for header
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) typeHeader else typeItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Any view type other than typeItem gets a plain full-width View 48dp tall, so the spacer
        // needs no layout file.
        val res = if (viewType == typeItem) {
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_my_connections_conns_item, parent, false)
        } else {
            View(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(48))
            }
        }
        return ItemViewHolder(res)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The header row matches no branch and binds nothing.
        when (getItemViewType(position)) {
            typeItem -> {
                val item = invitations[position - 1] // adapter position vs dataset position
                with(holder.itemView) {
                    findViewById<TextView>(ViewIds.nameText)?.apply {
                        text = item.account.name
                    }

                    // Resetting to the default avatar first stops a recycled row from showing the
                    // previous account's picture until Picasso fills in the new one.
                    findViewById<CircleImageView>(ViewIds.avatar)?.setImageResource(R.drawable.ic_avatar_image_default)
                    Picasso.with(context)
                            .load(item.account.avatar128)
                            .into(findViewById<CircleImageView>(ViewIds.avatar))

                    // Example: if the logged-in account id is 7 and the invitation's parent id is
                    // 7, the parent row is hidden; if the parent id is 9, the row is shown with
                    // that parent's name. With no login the left side is null, so a non-null
                    // parent id shows the row.
                    if (login?.account?.id != item.parent.id) {
                        findViewById<LinearLayout>(ViewIds.parentLayout)?.visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.parentName)?.text = item.parent.name
                    } else {
                        findViewById<LinearLayout>(ViewIds.parentLayout)?.visibility = View.GONE
                    }

                    // The resource format receives points first, then performance percent, in that
                    // order.
                    findViewById<TextView>(ViewIds.performance)?.text = String.format(
                            holder.itemView.context.getString(R.string.fmt_my_connections_conn_performance),
                            item.points,
                            item.performancePercent)
                }
            }
        }
    }

    /**
     * Every comparator here casts Any to AccountInvitation, so any other element type throws
     * ClassCastException. Desc variants swap the arguments to compareValues: performance 80
     * against 50 gives compareValues(50, 80) < 0, so 80 sorts first.
     */
    class ByPerformanceDesc: Comparator<Any> {
        override fun compare(o1: Any, o2: Any) : Int {
            return compareValues((o2 as AccountInvitation).performancePercent, (o1 as AccountInvitation).performancePercent)
        }
    }

    class ByPerformance: Comparator<Any> {
        override fun compare(o1: Any, o2: Any) : Int {
            return compareValues((o1 as AccountInvitation).performancePercent, (o2 as AccountInvitation).performancePercent)
        }
    }

    class ByPointsDesc: Comparator<Any> {
        override fun compare(o1: Any, o2: Any) : Int {
            return compareValues((o2 as AccountInvitation).points, (o1 as AccountInvitation).points)
        }
    }

    class ByPoints: Comparator<Any> {
        override fun compare(o1: Any, o2: Any) : Int {
            return compareValues((o1 as AccountInvitation).points, (o2 as AccountInvitation).points)
        }
    }

    /**
     * Wraps another comparator and breaks its ties by account name in ascending order; the Second,
     * Third and Fourth variants below apply the same tie-break.
     */
    class ThenByName(private val comparator: Comparator<Any>) : Comparator<Any> {
        override fun compare(o1: Any, o2: Any) : Int {
            val result = comparator.compare(o1, o2)
            return if (result == 0) {
                // Example: two invitations both at 50 points fall through to their names, so "Ana"
                // sorts before "Bruno".
                compareValues((o1 as AccountInvitation).account.name, (o2 as AccountInvitation).account.name)
            } else result
        }
    }

    class ThenByNameSecond(private val comparator: Comparator<Any>) : Comparator<Any> {
        override fun compare(o1: Any, o2: Any) : Int {
            val result = comparator.compare(o1, o2)
            return if (result == 0) {
                compareValues((o1 as AccountInvitation).account.name, (o2 as AccountInvitation).account.name)
            } else result
        }
    }
    class ThenByNameThird(private val comparator: Comparator<Any>) : Comparator<Any> {
        override fun compare(o1: Any, o2: Any) : Int {
            val result = comparator.compare(o1, o2)
            return if (result == 0) {
                compareValues((o1 as AccountInvitation).account.name, (o2 as AccountInvitation).account.name)
            } else result
        }
    }
    class ThenByNameFourth(private val comparator: Comparator<Any>) : Comparator<Any> {
        override fun compare(o1: Any, o2: Any) : Int {
            val result = comparator.compare(o1, o2)
            return if (result == 0) {
                compareValues((o1 as AccountInvitation).account.name, (o2 as AccountInvitation).account.name)
            } else result
        }
    }

    /**
     * Stores the new list reference without copying it.
     */
    fun updateDataset(value: List<AccountInvitation>) {
        invitations = value
        notifyDataSetChanged()
    }

    /**
     * position indexes the resource array of sort keys. An index at or past the array's end does
     * nothing and skips the refresh. A key that matches none of the four cases leaves the order
     * unchanged but still refreshes.
     */
    fun sortConnections(position: Int) {
        val sort = MobifyApplication.getInstance().resources.getStringArray(R.array.my_connections_sort_values)
        if (position < sort.size) {
            when (sort[position]) {
                "less_engaged" -> Collections.sort(invitations, ThenByNameSecond(ByPerformance()))
                "highest_score" -> Collections.sort(invitations, ThenByNameThird(ByPointsDesc()))
                "lowest_score" -> Collections.sort(invitations, ThenByNameFourth(ByPoints()))
                "more_engaged" -> Collections.sort(invitations, ThenByName(ByPerformanceDesc()))
            }
            // A full refresh is needed because the sort moves items in place without per-item
            // notifications.
            notifyDataSetChanged()
        }
    }
}
