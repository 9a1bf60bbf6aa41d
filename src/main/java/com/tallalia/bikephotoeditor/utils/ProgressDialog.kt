/*
 * Wraps the inflated dialog_progress layout in an AlertDialog, setting it as the dialog's view at
 * construction.
 */
package com.tallalia.bikephotoeditor.utils

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.tallalia.bikephotoeditor.R
import kotlinx.android.synthetic.main.dialog_progress.view.*

class ProgressDialog(context: Context) : AlertDialog(context) {
    private val view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null)

    init {
        setView(view)
    }

    // Writes into the layout's tvTitle and does not call super, so the built-in title area stays
    // empty.
    override fun setTitle(title: CharSequence?) {
        view.tvTitle.text = title
    }
}
