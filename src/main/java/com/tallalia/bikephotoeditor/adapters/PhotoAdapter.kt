/*
 * Lists photos in row_photo rows, where each Item is either a drawable resource or a path, and
 * hands the tapped Item to onClick.
 */
package com.tallalia.bikephotoeditor.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.tallalia.bikephotoeditor.R
import com.tallalia.bikephotoeditor.utils.inflate
import com.squareup.picasso.Picasso

class PhotoAdapter(
    private var list: ArrayList<Item>,
    private var onClick: (Item) -> Unit
) : RecyclerView.Adapter<PhotoAdapter.PhotoHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
        return PhotoHolder(
            parent.inflate(R.layout.row_photo)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        holder.bind(list[position], onClick)
    }

    /**
     * A resId of 0 and an empty path both mean unset. bind checks resId first, so an Item with
     * both set shows the resource.
     */
    data class Item(var resId: Int = 0, var path: String = "")


    class PhotoHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: Item, onClick: (Item) -> Unit) {
            itemView.run {
                if (item.resId != 0) {
                    Picasso.get().load(item.resId)
                        .into(findViewById<ImageView>(R.id.ivPhoto))
                } else if (item.path.length > 0) {
                    // A target height of 0 makes Picasso keep the aspect ratio, so the image is
                    // scaled to 150 pixels wide.
                    Picasso.get().load(item.path).resize(150, 0)
                        .into(findViewById<ImageView>(R.id.ivPhoto))
                } else {
                    // Resource 0 clears the view so a recycled row does not keep showing the
                    // previous photo.
                    findViewById<ImageView>(R.id.ivPhoto).setImageResource(0)
                }

                setOnClickListener {
                    onClick(item)
                }
            }
        }
    }
}
