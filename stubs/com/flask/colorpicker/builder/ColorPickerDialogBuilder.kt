// Stand-in for the colour picker library's dialog builder (com.flask.colorpicker.builder), which is
// not served here: a small working replacement with the members that the app calls.
package com.flask.colorpicker.builder

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.flask.colorpicker.ColorPickerView

class ColorPickerDialogBuilder private constructor(context: Context) {
    private val builder = AlertDialog.Builder(context)
    private val pickerView = ColorPickerView(context)

    companion object {
        fun with(context: Context) = ColorPickerDialogBuilder(context)
    }

    fun setTitle(title: String) = apply { builder.setTitle(title) }

    // Every type gets the one plain wheel.
    fun wheelType(wheelType: ColorPickerView.WHEEL_TYPE) = this

    fun setOnColorSelectedListener(listener: (Int) -> Unit) = apply { pickerView.onColorSelected = listener }

    fun setPositiveButton(text: CharSequence, listener: (DialogInterface, Int, Array<Int>?) -> Unit) = apply {
        builder.setPositiveButton(text) { dialog, _ -> listener(dialog, pickerView.selectedColor, arrayOf(pickerView.selectedColor)) }
    }

    fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener) =
        apply { builder.setNegativeButton(text, listener) }

    fun build(): AlertDialog = builder.setView(pickerView).create()
}
