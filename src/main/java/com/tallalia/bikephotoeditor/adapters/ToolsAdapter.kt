/*
 * Shows a list of MzTool entries as rows with an icon and a title, and passes the tapped tool to
 * onClick.
 */
package com.tallalia.bikephotoeditor.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tallalia.bikephotoeditor.R
import com.tallalia.bikephotoeditor.models.MzTool
import com.tallalia.bikephotoeditor.utils.inflate

class ToolsAdapter(
    val list: ArrayList<MzTool>,
    val onClick: (MzTool) -> Unit
) : RecyclerView.Adapter<ToolsAdapter.ToolsHolder>() {
class ToolsHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(mzTool: MzTool, onClick: (MzTool) -> Unit) {
        with(this.itemView) {
            // icon is used as a drawable resource id, so it must name a drawable, not a raw
            // bitmap.
            findViewById<ImageView>(R.id.ivIcon).setImageResource(mzTool.icon)
            findViewById<TextView>(R.id.tvTitle).text = mzTool.name
        }
        // The listener is replaced on each bind, so a recycled row reports its current tool.
        this.itemView.setOnClickListener {
            onClick(mzTool)
        }
    }
}

/**
 * Uses the same row layout as StickerAdapter, which must contain both ivIcon and tvTitle.
 */
override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolsHolder =
    ToolsHolder(parent.inflate(R.layout.layout_row_tools))

override fun getItemCount(): Int = list.size

override fun onBindViewHolder(holder: ToolsHolder, position: Int) =
    holder.bind(list[position], onClick)
}
