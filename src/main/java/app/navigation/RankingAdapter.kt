/*
 * Feeds a RecyclerView with a header row followed by one row per ranking place, or by a single
 * placeholder row when there are no places. Positions are shifted by one for the header, so
 * position p shows dataset[p - 1]. Only item rows are bound with data; header and placeholder rows
 * show their layouts as inflated. setDataset swaps the whole list and redraws every row, and taps
 * on an item are passed to the listener.
 */
package app.navigation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import br.com.cni.talkative.R
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import media.talkative.mobify.models.RankingPlaces

class RankingAdapter(
    private val listener: RankingClickListener,
    private var dataset: MutableList<RankingPlaces>
) : RecyclerView.Adapter<RankingAdapter.RankingViewHolder>() {

    companion object {
        private const val HEADER_TYPE = 0
        private const val ITEM_TYPE = 1
        private const val PLACEHOLDER_TYPE = 2
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> HEADER_TYPE
            // Checked only after position 0, so an empty dataset gives the header at 0 and the
            // placeholder at 1.
            dataset.isEmpty() -> PLACEHOLDER_TYPE
            else -> ITEM_TYPE
        }
    }

    override fun getItemCount(): Int {
        return if (dataset.isNotEmpty()) {
            // Example: 3 places give 4 rows, with positions 1 to 3 mapping to indices 0 to 2; an
            // empty list still gives 2 rows.
            dataset.size + 1
        } else {
            2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingViewHolder {
        val res = when (viewType) {
            HEADER_TYPE -> R.layout.view_navigation_ranking_header
            ITEM_TYPE -> R.layout.view_navigation_ranking_item
            else -> R.layout.view_navigation_ranking_placeholder
        }
        val view = LayoutInflater.from(parent.context).inflate(res, parent, false)
        return RankingViewHolder(view)
    }

    override fun onBindViewHolder(holder: RankingViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ITEM_TYPE -> {
                val item = dataset[position - 1]

                // Avatar image
                if (item.organization != null) {
                    // Picasso shows the light grey colour while loading and on failure; without an
                    // organization, the same colour is set directly.
                    Picasso.with(holder.itemView.context)
                        .load(item.organization.avatar)
                        .placeholder(R.color.textLightGrey)
                        .error(R.color.textLightGrey)
                        .into(holder.itemView.findViewById<CircleImageView>(ViewIds.rankingAvatar))
                } else {
                    holder.itemView.findViewById<CircleImageView>(ViewIds.rankingAvatar).setImageResource(R.color.textLightGrey)
                }

                // Points text
                val pointsTextView = holder.itemView.findViewById<TextView>(ViewIds.rankingPoints)
                pointsTextView.text = java.lang.String.format(
                    holder.itemView.context.getString(R.string.fmt_navigation_rankings_points),
                    item.rankingAccount.points
                )

                // Click listener
                holder.itemView.setOnClickListener {
                    listener.onNavigationRankingClick(item)
                }
            }
            else -> return
        }
    }

    class RankingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setDataset(dataset: ArrayList<RankingPlaces>) {
        this.dataset = dataset
        /**
         * Every row is redrawn, since no per-item change is reported.
         */
        notifyDataSetChanged()
    }

    interface RankingClickListener {
        fun onNavigationRankingClick(places: RankingPlaces)
    }
}
