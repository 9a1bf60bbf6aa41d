/*
 * Backs a sticker picker list: each row shows an image loaded by Picasso from an asset URI, or a
 * back arrow for the "back" entry. getStickerList builds the list this adapter expects, and each
 * tap hands the row's string to onClick.
 */
package com.tallalia.bikephotoeditor.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.tallalia.bikephotoeditor.R
import com.tallalia.bikephotoeditor.utils.inflate
import com.squareup.picasso.Picasso

class StickerAdapter(
    private val list: ArrayList<String>,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<StickerAdapter.StickerHolder>() {
class StickerHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(path: String, onClick: (String) -> Unit) {
        with(this.itemView) {
            // The "back" entry is a plain string in the list, so onClick receives "back" exactly
            // as it would a sticker URI.
            if (path == "back"){
                findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_arrow_back_black_24dp)
            } else {
                Picasso.get().load(path).into(findViewById<ImageView>(R.id.ivIcon))

            }
        }
        // The listener is set on every bind so a recycled row reports its current path, not the
        // one it showed before.
        this.itemView.setOnClickListener {
            onClick(path)
        }
    }
}

override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerHolder =
    StickerHolder(parent.inflate(R.layout.layout_row_tools))

override fun getItemCount(): Int = list.size

override fun onBindViewHolder(holder: StickerHolder, position: Int) =
    holder.bind(list[position], onClick)

companion object {
    fun getStickerList(context: Context): ArrayList<String> {
        val stickerList = ArrayList<String>()
        stickerList.add("back")
        context.assets.list("stickers")?.forEach {
            stickerList.add("file:///android_asset/stickers/$it")
        }
        return stickerList
    }
}
}
