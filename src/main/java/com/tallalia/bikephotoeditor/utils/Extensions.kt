/*
 * Extension shorthands: a short toast from any Context, and inflating a layout into a ViewGroup
 * without attaching it.
 */
package com.tallalia.bikephotoeditor.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun Context.toast(message: String) = toast(this, message)

fun ViewGroup.inflate(layoutRes: Int): View = LayoutInflater.from(context).inflate(layoutRes, this, false)
