/*
 * Adapter that shows at most one row, a header holding title. With a title such as "News",
 * getItemCount returns 1 and row 0 has HEADER_TYPE, so the text is set. With a null title the
 * count is 0 and nothing is drawn.
 */
package media.talkative.mobify.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.cni.talkative.R
import app.ids.ViewIds
import media.talkative.mobify.components.CustomTextView

abstract class HeaderAdapter(val title: String?) :
    RecyclerView.Adapter<HeaderAdapter.ViewHolder>() {

    companion object {
        const val NONE_TYPE = 0
        const val HEADER_TYPE = 255
    }

    /**
     * Only position 0 is ever the header; subclasses can use NONE_TYPE for the other rows.
     */
    override fun getItemViewType(position: Int): Int {
        if (title == null) return NONE_TYPE
        return if (position == 0) HEADER_TYPE else NONE_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The same header layout is inflated for every view type.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.header_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == HEADER_TYPE) {
            holder.itemView.findViewById<CustomTextView>(ViewIds.textHeaderAdapter)?.text = title
        }
    }

    override fun getItemCount(): Int {
        return if (title != null) 1 else 0
    }

    open class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
