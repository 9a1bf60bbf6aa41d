/*
 * Base for adapters that show an image and a caption in row_basic_image rows. It creates the
 * holders and routes each onBindViewHolder to the abstract bind. A subclass supplies getItemCount
 * and decides which BasicImageHolder.bind overload to call for each position.
 */
package com.tallalia.bikephotoeditor.adapters

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.tallalia.bikephotoeditor.R
import com.tallalia.bikephotoeditor.utils.inflate
import com.squareup.picasso.Picasso

abstract class BasicImageAdapter : RecyclerView.Adapter<BasicImageAdapter.BasicImageHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasicImageHolder {
        return BasicImageHolder(parent.inflate(R.layout.row_basic_image))

    }

    override fun onBindViewHolder(holder: BasicImageHolder, position: Int) {
        bind(holder, position)
    }

    abstract fun bind(holder: BasicImageHolder, position: Int)

    class BasicImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        // The four bind overloads differ only in the image source: a Drawable, a resource id, a
        // Bitmap, or a path that Picasso loads. Each one sets the caption, which defaults to
        // empty, so a recycled row never keeps an older caption.
        fun bind(drawable: Drawable, text: String = "") {
            itemView.run {
                findViewById<AppCompatImageView>(R.id.ivBasicImage).setImageDrawable(drawable)
                findViewById<AppCompatTextView>(R.id.tvBasicText).text = text
            }
        }

        fun bind(res: Int, text: String = "") {
            itemView.run {
                findViewById<AppCompatImageView>(R.id.ivBasicImage).setImageResource(res)
                findViewById<AppCompatTextView>(R.id.tvBasicText).text = text
            }
        }

        fun bind(bitmap: Bitmap, text: String = "") {
            itemView.run {
                findViewById<AppCompatImageView>(R.id.ivBasicImage).setImageBitmap(bitmap)
                findViewById<AppCompatTextView>(R.id.tvBasicText).text = text
            }
        }

        fun bind(path: String, text: String = "") {
            itemView.run {
                // Picasso loads asynchronously, so the image may appear after the caption has
                // already been set.
                Picasso.get().load(path)
                    .into(findViewById<AppCompatImageView>(R.id.ivBasicImage))
                findViewById<AppCompatTextView>(R.id.tvBasicText).text = text
            }
        }
    }
}
