/*
 * Holds an app's store path, name, description, icon resource and optional icon URL.
 */
package com.tallalia.bikephotoeditor.models

data class AppIcon(
    var playStorePath: String,
    var appName:String = "",
    var appDesc: String = "",
    var icon: Int = -1,
    var iconUrl: String? = null
)
