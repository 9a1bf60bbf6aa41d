/*
 * Lists selectable fonts as sample "Az" buttons, each rendered in its own typeface. Rows are drawn
 * through BasicImageAdapter's holder and then restyled here. Tapping a row passes the Typeface
 * together with its font resource id.
 */
package com.tallalia.bikephotoeditor.adapters

import android.content.Context
import android.graphics.Typeface
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.tallalia.bikephotoeditor.R

class TypefaceAdapter(
    private val list: ArrayList<Pair<Typeface?, Int>>,
    val onClick: (Typeface?, Int) -> Unit
) : BasicImageAdapter() {
    override fun bind(holder: BasicImageHolder, position: Int) {
        // Every row gets the same background and sample text; only the typeface set below tells
        // rows apart.
        holder.bind(R.drawable.btn_bg1, "Az")
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvBasicText).typeface =
            list[position].first
        holder.itemView.setOnClickListener {
            // The list entry is read when the tap happens, using the position captured at bind
            // time.
            onClick(list[position].first, list[position].second)
        }
    }

    override fun getItemCount(): Int = list.size

    companion object {
        /**
         * Loads all fonts at once, in a fixed order. The first entry uses Typeface.DEFAULT with id
         * 0 because it has no font resource. The Typeface is nullable so it can hold getFont's
         * nullable result.
         */
        fun getInstance(context: Context, onClick: (Typeface?, Int) -> Unit):
                TypefaceAdapter {
            val typefaceList = ArrayList<Pair<Typeface?, Int>>()
            typefaceList.addAll(
                arrayOf(
                    Pair(Typeface.DEFAULT, 0),
                    Pair(ResourcesCompat.getFont(context, R.font.font1), R.font.font1),
                    Pair(ResourcesCompat.getFont(context, R.font.font2), R.font.font2),
                    Pair(ResourcesCompat.getFont(context, R.font.font3), R.font.font3),
                    Pair(ResourcesCompat.getFont(context, R.font.font4), R.font.font4),
                    Pair(ResourcesCompat.getFont(context, R.font.font5), R.font.font5),
                    Pair(ResourcesCompat.getFont(context, R.font.font6), R.font.font6),
                    Pair(ResourcesCompat.getFont(context, R.font.font7), R.font.font7),
                    Pair(ResourcesCompat.getFont(context, R.font.font8), R.font.font8),
                    Pair(ResourcesCompat.getFont(context, R.font.font9), R.font.font9),
                    Pair(ResourcesCompat.getFont(context, R.font.font10), R.font.font10)
                )
            )
            return TypefaceAdapter(typefaceList, onClick)
        }
    }
}
