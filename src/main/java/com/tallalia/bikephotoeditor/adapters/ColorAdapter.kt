/*
 * Offers solid color swatches on top of BasicImageAdapter, each drawn as a ColorDrawable with an
 * empty caption, and passes the tapped color int to onClick.
 */
package com.tallalia.bikephotoeditor.adapters

import android.graphics.Color
import android.graphics.drawable.ColorDrawable

class ColorAdapter(private val colorList: ArrayList<Int>,
                   val onClick: (Int) -> Unit) : BasicImageAdapter() {

    companion object {
        /**
         * Fills the list with eight fixed Color constants in display order.
         */
        fun getInstance(onClick: (Int) -> Unit): ColorAdapter {
            val list: ArrayList<Int> = ArrayList()
            list.addAll(arrayOf(Color.WHITE,Color.BLACK,Color.RED,Color.GREEN,Color.CYAN,Color.DKGRAY,Color.YELLOW,Color.BLUE))
            return ColorAdapter(list, onClick)
        }
    }

    override fun bind(holder: BasicImageHolder, position: Int) {
        holder.bind(ColorDrawable(colorList[position]))
        holder.itemView.setOnClickListener {
            onClick(colorList[position])
        }
    }

    override fun getItemCount(): Int {
        return colorList.size
    }
}
