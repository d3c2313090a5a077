/*
 * Lists navigation entries after the rows counted by the HeaderAdapter base, then ends with one
 * footer row showing the app version. getItemViewType decides each row's kind by splitting the
 * base's type 0 into items (0) and the footer (1). onCreateViewHolder inflates the matching layout
 * and onBindViewHolder fills it, while any other type is passed to the base. Clicking an item row
 * hands its NavigationItem to the OnNavigationListener.
 */
package app.navigation2

import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ids.ViewIds
import app.navigation.NavigationItem
import br.com.cni.talkative.R
import media.talkative.mobify.base.HeaderAdapter

class NavigationAdapter(
    private val header: String?,
    private val dataset: ArrayList<NavigationItem>,
    private val listener: OnNavigationListener) :
    HeaderAdapter(header) {

    interface OnNavigationListener {
        fun onNavigate(navigation: NavigationItem)
    }

    class NavigationViewHolder(itemView: View) : HeaderAdapter.ViewHolder(itemView)

    override fun getItemCount(): Int {
        /**
         * The extra 1 is the footer row, so an empty dataset still yields the footer plus the
         * base's rows.
         */
        return dataset.size + 1 + super.getItemCount()
    }

    override fun getItemViewType(position: Int): Int {
        // The position right after the last navigation item is the footer (type 1)
        return super.getItemViewType(position).let { type ->
            if (type == 0 && position - super.getItemCount() == dataset.size) {
                1
            } else
                type
        }
    }

    override fun onBindViewHolder(holder: HeaderAdapter.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                // Subtracting the base's count turns the adapter position into a dataset index.
                val navigation = dataset[position - super.getItemCount()]
                holder.itemView.findViewById<ImageView>(ViewIds.iconView).setImageResource(navigation.iconResId)
                // When the item gives no title, its id is tried as a string resource, and any
                // failure leaves the title null.
                val title = navigation.getTitle() ?: try {
                    holder.itemView.context.getString(navigation.id)
                } catch (ex: Exception) {
                    null
                }
                holder.itemView.findViewById<TextView>(ViewIds.titleView).text = title
                holder.itemView.findViewById<LinearLayout>(ViewIds.itemLayout).setOnClickListener {
                    listener.onNavigate(navigation)
                }
            }
            1 -> {
                // An unknown package name falls back to an empty version string, so the footer
                // still formats.
                val versionName =
                    try {
                        holder.itemView.context.packageManager
                            .getPackageInfo(holder.itemView.context.packageName, 0).versionName
                    } catch (ex: PackageManager.NameNotFoundException) {
                        ""
                    }
                holder.itemView.findViewById<TextView>(ViewIds.versionView).text =
                    String.format(holder.itemView.context.getString(R.string.version_fmt), versionName)
            }
            else -> {
                super.onBindViewHolder(holder, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderAdapter.ViewHolder {
        val layoutId = when (viewType) {
            0 -> R.layout.view_navigation_item
            1 -> R.layout.view_navigation_footer
            else -> {
                return super.onCreateViewHolder(parent, viewType)
            }
        }
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return NavigationViewHolder(view)
    }

    companion object
}
