/*
 * Shows AppIcon entries in row_app_item rows and reports taps through onClick. The adapter only
 * sizes the list and passes each position to AppIconHolder.bind. That method chooses the image
 * source, sets the name label and attaches both listeners on every bind. A long press opens
 * Utilities.showIconAlert with the row's current drawable, name and description, and its positive
 * action calls Utilities.showOnPlayStore with playStorePath.
 */
package com.tallalia.bikephotoeditor.adapters

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.tallalia.bikephotoeditor.R
import com.tallalia.bikephotoeditor.models.AppIcon
import com.tallalia.bikephotoeditor.utils.Utilities
import com.tallalia.bikephotoeditor.utils.inflate
import com.squareup.picasso.Picasso

class AppIconAdapter(
    private val list: ArrayList<AppIcon>,
    private val onClick: (AppIcon) -> Unit
) :
    RecyclerView.Adapter<AppIconAdapter.AppIconHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppIconHolder {
        return AppIconHolder(
            parent.inflate(R.layout.row_app_item)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: AppIconHolder, position: Int) {
        holder.bind(list[position], onClick)
    }

    class AppIconHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(appIcon: AppIcon, onClick: (AppIcon) -> Unit) {
            itemView.run {
                findViewById<AppCompatTextView>(R.id.tvAppName).text = appIcon.appName

                // An icon of -1 means there is no drawable resource. In that case the URL is
                // loaded if there is one; otherwise a loading drawable is shown and the name is
                // hidden as GONE. Any other value is used as a resource id.
                if (appIcon.icon == -1) {
                    if (appIcon.iconUrl != null) {
                        Picasso.get().load(appIcon.iconUrl).resize(100, 100)
                            .into(findViewById<AppCompatImageView>(R.id.ivAppIcon))
                        // Reset to VISIBLE because a recycled row may still be GONE from an
                        // earlier item that had no URL.
                        findViewById<AppCompatTextView>(R.id.tvAppName).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tvAppName).isSelected = true
                    } else {
                        findViewById<AppCompatImageView>(R.id.ivAppIcon)
                            .setImageResource(R.drawable.progress_bar_loading)
                        findViewById<AppCompatTextView>(R.id.tvAppName).visibility = View.GONE
                    }
                } else {
                    findViewById<AppCompatTextView>(R.id.tvAppName).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tvAppName).isSelected = true
                    findViewById<AppCompatImageView>(R.id.ivAppIcon).setImageResource(appIcon.icon)
                }

                // Replaced on every bind so a recycled row reports the item it now shows.
                setOnClickListener {
                    onClick(appIcon)
                }

                setOnLongClickListener {
                    Utilities.showIconAlert(
                        context,
                        findViewById<AppCompatImageView>(R.id.ivAppIcon).drawable,
                        appIcon.appName,
                        "Download Now",
                        "Cancel",
                        appIcon.appDesc,
                        {
                            Utilities.showOnPlayStore(context, appIcon.playStorePath)
                        }) {
                    }
                    // Returning true consumes the long press so the ordinary click does not also
                    // fire.
                    return@setOnLongClickListener true
                }
            }
        }
    }
}
