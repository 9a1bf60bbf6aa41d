/*
 * Gathers the app's Android plumbing: the gallery pick with its storage permission round trip,
 * Play Store links, a two-button icon dialog, a seek bar shortcut, timestamped file names, media
 * scanning and photo sharing. The gallery flow runs in order. selectImageFromGallery asks for
 * permissions when any is missing. The activity forwards the answer to onPermissionResult, which
 * retries the pick once all are granted. The activity's result then goes through onActivityResult,
 * which yields the picked Uri. Both request codes stay private, so only these methods can tell
 * their results apart.
 */
package com.tallalia.bikephotoeditor.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Utilities {
    private const val RC_GALLERY = 1001
    private const val RC_STORAGE_PERMISSION = 1002
    // Reading picks from the gallery; writing is for Save, which writes into Pictures.
    private val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    fun selectImageFromGallery(activity: Activity) {
        // Asks for both permissions even if only one is missing, and returns without picking; the
        // pick starts only on a later call.
        if (storagePermissions.any { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }) {
            ActivityCompat.requestPermissions(activity, storagePermissions, RC_STORAGE_PERMISSION)
            return
        }
        activity.startActivityForResult(
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            RC_GALLERY
        )
    }

    fun onPermissionResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != RC_STORAGE_PERMISSION) return
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // a refusal.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            selectImageFromGallery(activity)
        else
            toast(activity, "Storage permission is needed to pick a photo")
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Uri? =
        if (requestCode == RC_GALLERY && resultCode == Activity.RESULT_OK) data?.data else null

    fun showOnPlayStore(context: Context, packageName: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }

    fun rateApp(activity: Activity) = showOnPlayStore(activity, activity.packageName)

    fun showIconAlert(
        context: Context, icon: Drawable?, title: String, positiveText: String, negativeText: String,
        message: String, onPositive: () -> Unit, onNegative: () -> Unit
    ) {
        AlertDialog.Builder(context)
            .setIcon(icon)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText) { _, _ -> onPositive() }
            .setNegativeButton(negativeText) { _, _ -> onNegative() }
            .show()
    }

    fun onSeekbarChange(seekBar: SeekBar, onChange: (Int) -> Unit) {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Reports every progress change, including ones set from code, because fromUser is
            // ignored.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = onChange(progress)
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    fun createFilePath(prefix: String, extension: String) =
        prefix + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + "." + extension

    fun addToGallery(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }

    fun sharePhoto(activity: Activity, uri: Uri) {
        // Android 7 refuses file Uris in intents, so files go out through the FileProvider.
        val stream = if (uri.scheme == "file")
            // The authority must match a FileProvider declared for this package, and a path
            // outside that provider's configured folders makes getUriForFile throw.
            FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", File(uri.path!!))
        else uri
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/*")
            .putExtra(Intent.EXTRA_STREAM, stream)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, "Share photo"))
    }
}

fun toast(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
