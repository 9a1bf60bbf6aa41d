/*
 * Pairs a numeric id and a name with an integer icon value.
 */
package com.tallalia.bikephotoeditor.models

class MzTool(
    var id: Int,
    var name: String,
    var icon: Int
)
