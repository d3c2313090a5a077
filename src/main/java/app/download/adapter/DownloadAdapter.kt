/*
 * Shows organization downloads in a RecyclerView as one header row, one card per dataset item and,
 * while more pages remain, a trailing loading row. getItemCount and getItemViewType map adapter
 * positions onto the dataset with an offset of one for the header, and onBindViewHolder fills only
 * card rows using that same offset. appendDownloads grows the shared dataset list, updates
 * hasNext, then triggers a full rebind so the loading row appears or disappears with the new
 * count. Card taps are forwarded to the DownloadClickListener with the bound item.
 */
package app.download.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import br.com.cni.talkative.R
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import media.talkative.mobify.components.CustomTextView
import media.talkative.mobify.models.OrganizationDownload

class DownloadAdapter(
    private val dataset: ArrayList<OrganizationDownload>,
    private var hasNext: Boolean,
    private val listener: DownloadClickListener
) : RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder>() {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any value
     * other than header or card inflates the loading layout.
     */
    private val headerViewType = 0
    private val cardViewType = 1
    private val loadingViewType = 2

    class DownloadViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    /**
     * Receives the item of the tapped card; the click handler is set again on each bind, so a
     * recycled view reports its current item.
     */
    interface DownloadClickListener {
        fun onDownloadClick(download: OrganizationDownload)
    }

    override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {

        if (getItemViewType(position) == cardViewType) {
            // Position 0 is the header, so card position p shows dataset[p - 1].
            val download = dataset[position - 1]

            holder.itemView.findViewById<TextView>(ViewIds.downloadTitle)?.text = download.title

            // A null or empty cover URL skips the network load and shows the file image directly;
            // the same image also serves as placeholder and error image when loading.
            val emptyImage = download.cover128.isNullOrEmpty()

            if (!emptyImage) {
                Picasso.with(
                    holder.itemView.findViewById<ImageView>(ViewIds.downloadCover)?.context
                ).load(download.cover128)
                    .placeholder(R.drawable.file_image)
                    .error(R.drawable.file_image)
                    .fit()
                    .into(holder.itemView.findViewById<ImageView>(ViewIds.downloadCover))
            } else {
                holder.itemView.findViewById<ImageView>(ViewIds.downloadCover)?.
                setImageResource(R.drawable.file_image)
            }

            // Size is divided by 1024 twice, so 3145728 prints the extension followed by "-
            // 3.00MB"; the decimal separator follows the default locale.
            holder.itemView.findViewById<CustomTextView>(ViewIds.downloadDetails)?.text =
                String.format(
                    "%s - %.2fMB", download.extension,
                    download.size?.toFloat()?.div(1024)?.div(1024))

            // createdAt must be non-null and match the pattern with literal T and Z; the zone is
            // set to GMT so the timestamp is read as UTC rather than device time.
            val dtStart: String = download.createdAt!!
            val format =
                SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    Locale.getDefault()
                )
            format.timeZone = TimeZone.getTimeZone("GMT")
            val date: Date = format.parse(dtStart)

            // Printed in the device's default zone, so the shown day can differ from the UTC day
            // of the stored timestamp.
            holder.itemView.findViewById<TextView>(ViewIds.downloadDate)?.text =
                SimpleDateFormat(
                    "dd.MM.yyyy",
                    Locale.getDefault()
                ).format(date)

            holder.itemView.setOnClickListener {
                listener.onDownloadClick(download)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {

        val view = when (viewType) {
            headerViewType ->
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_download_header, parent, false)
            cardViewType ->
                LayoutInflater.from(parent.context).inflate(R.layout.card_download, parent, false)
            else -> LayoutInflater.from(parent.context).inflate(R.layout.view_loading, parent, false)
        }

        return DownloadViewHolder(view)
    }

    /**
     * notifyDataSetChanged is used because both the item count and the presence of the loading row
     * may change; downloads are added to the list passed to the constructor.
     */
    fun appendDownloads(downloads: List<OrganizationDownload>, hasMore: Boolean) {
        dataset.addAll(downloads)
        hasNext = hasMore
        this.notifyDataSetChanged()
    }

    /**
     * One extra row for the header, plus one for the loading row when hasNext; 3 items with
     * hasNext gives 5.
     */
    override fun getItemCount(): Int {
        return if (hasNext) dataset.size + 2
        else dataset.size + 1
    }

    /**
     * With 3 items: 0 is header, 1 to 3 are cards, 4 is loading, which is only reachable when
     * hasNext.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) headerViewType
        else if (position - 1 < dataset.size) cardViewType
        else loadingViewType
    }
}
