/*
 * Contract for overlays that attach to a parent, toggle selection guides and report edits through
 * Operation.
 */
package com.tallalia.bikephotoeditor.utils

interface Sticker {
    interface Operation {
        fun onDelete()
        fun onTop()
        fun onSelect(sticker: Sticker)
        fun onFlip()
    }

    fun addToParent()
    fun showSelection(show: Boolean)
}
