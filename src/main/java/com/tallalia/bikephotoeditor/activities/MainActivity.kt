/*
 * Home screen. It loads Google and Facebook ads into the shared adContainer and fills a "more
 * apps" grid from a server. It also starts the photo flow: gallery pick, then cropping, then
 * PhotoEraseActivity. Gallery and crop results both return through onActivityResult, which tells
 * them apart by request code. The grid list starts with a placeholder entry, which both Volley
 * listeners remove before refreshing. Back shows an exit dialog instead of leaving at once.
 */
package com.tallalia.bikephotoeditor.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.facebook.ads.NativeAdLayout
import com.tallalia.bikephotoeditor.R
import com.tallalia.bikephotoeditor.adapters.AppIconAdapter
import com.tallalia.bikephotoeditor.ads.FbAdsManager
import com.tallalia.bikephotoeditor.ads.GoogleAdManager
import com.tallalia.bikephotoeditor.models.AppIcon
import com.tallalia.bikephotoeditor.utils.Server
import com.tallalia.bikephotoeditor.utils.Utilities
import com.tallalia.bikephotoeditor.utils.toast
import com.google.android.gms.ads.AdSize
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

class MainActivity : AppCompatActivity() {
    private lateinit var googleAdManager: GoogleAdManager
    private lateinit var fbAdsManager: FbAdsManager
    private val appIcons = arrayListOf<AppIcon>()
    /**
     * Placeholder entry, shown in the grid while the request runs. It is removed by reference, so
     * it must stay this one instance.
     */
    private val refreshingIcon = AppIcon("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        googleAdManager = GoogleAdManager(this)
        googleAdManager.loadInterstitial()
        googleAdManager.loadBanner(
            findViewById(R.id.adContainer),
            AdSize.MEDIUM_RECTANGLE
        )

        googleAdManager.loadInterstitial()

        fbAdsManager = FbAdsManager(this)
        fbAdsManager.loadInterstitialAd()
        val nativeAdLayout = NativeAdLayout(this)
        // The native ad view goes into the same container as the banner.
        findViewById<LinearLayoutCompat>(R.id.adContainer).addView(nativeAdLayout)
        fbAdsManager.loadNativeAd(nativeAdLayout)

        // Added before setupUI so the adapter's first draw already shows the placeholder.
        appIcons.add(refreshingIcon)
        setupUI()
        setMoreAppData()
    }

    private fun setupUI() {
        findViewById<AppCompatButton>(R.id.btnStart).setOnClickListener {
            Utilities.selectImageFromGallery(this)
        }

        findViewById<RecyclerView>(R.id.rvMoreApps).apply {
            layoutManager = GridLayoutManager(this@MainActivity, 3)
            adapter = AppIconAdapter(appIcons) {
                // Entries whose playStorePath is empty do nothing when tapped.
                if (it.playStorePath.isNotEmpty())
                    Utilities.showOnPlayStore(this@MainActivity, it.playStorePath)
            }
        }
    }

    private fun setMoreAppData() {
        // The server's address is a setting, so that a run can point it at another machine.
        val url = System.getProperty("moreapps.url", "https://app.moreapps.example") + "/NewApps.php?pn=$packageName"
        // GET with no request body. Volley delivers both listeners on the main thread, so they can
        // touch appIcons and the views directly.
        val jsonObjectRequest = JsonObjectRequest(Request.Method.GET, url, null,
            Response.Listener { response ->
                appIcons.remove(refreshingIcon)
                // Any parse error ends the loop silently. Entries added before the failing one
                // stay in the list, and the grid is refreshed either way.
                try {
                    val jsonArray = response.getJSONArray("detail")
                    for (i in 0 until jsonArray.length()) {
                        val obj = jsonArray.getJSONObject(i)
                        appIcons.add(
                            AppIcon(
                                obj.getString("app_package"),
                                obj.getString("app_name"),
                                obj.getString("app_desc"),
                                -1,
                                obj.getString("app_icon")
                            )
                        )
                    }
                } catch (e: Exception) {
                }
                findViewById<RecyclerView>(R.id.rvMoreApps).adapter?.notifyDataSetChanged()
            }, Response.ErrorListener {
                appIcons.remove(refreshingIcon)
                findViewById<RecyclerView>(R.id.rvMoreApps).adapter?.notifyDataSetChanged()
            })
        // Queued on the shared Server instance. Nothing runs until the request is sent and
        // answered.
        Server.getInstance(this).addToRequestQueue(jsonObjectRequest)
    }

    /**
     * A crop result is handled first and returns early. Any other request code is passed to
     * Utilities.onActivityResult, and a null URI from it shows the failure toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // handle result of CropImageActivity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                handleCropResult(CropImage.getActivityResult(data))
            }
            return
        }

        // handle result of pick image chooser
        val imageUri = Utilities.onActivityResult(this, requestCode, resultCode, data)
        if (imageUri == null) {
            toast(this, "Failed to load image from gallery.")
            return
        }

        // Crops to a full-quality PNG with guidelines shown. Its result returns here under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
            .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
            .setOutputCompressQuality(100)
            .setGuidelines(CropImageView.Guidelines.ON)
            .setActivityTitle("Crop Photo")
            .start(this)
    }

    private fun handleCropResult(result: CropImage.ActivityResult?) {
        if (result == null) return
        // A crop that reports an error is dropped without notice. Only a success opens the eraser
        // and shows both interstitials.
        if (result.error == null) {
            val intent = Intent(this, PhotoEraseActivity::class.java)
            intent.data = result.uri
            startActivity(intent)

            googleAdManager.showInterstitial()
            fbAdsManager.showInterstitialAd()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission answers are forwarded to Utilities, which handles the requests the gallery
        // picker makes.
        Utilities.onPermissionResult(this, requestCode, permissions, grantResults)
    }

    /**
     * Each back press inflates a new dialog and loads fresh ads into it. The activity only closes
     * through Exit or Rate Us, which call super.onBackPressed().
     */
    override fun onBackPressed() {
        val dialogView = layoutInflater.inflate(R.layout.layout_dialog_exit, null)
        val alertDialog = AlertDialog.Builder(this).setView(dialogView).create()

        dialogView.findViewById<AppCompatButton>(R.id.btnExit).setOnClickListener {
            alertDialog.dismiss()
            super.onBackPressed()
        }

        dialogView.findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener {
            alertDialog.dismiss()
        }

        dialogView.findViewById<AppCompatButton>(R.id.btnRateUs).setOnClickListener {
            alertDialog.dismiss()
            Utilities.rateApp(this)
            super.onBackPressed()
        }

        googleAdManager.loadBanner(
            dialogView.findViewById<FrameLayout>(R.id.exitAdContainer),
            AdSize.MEDIUM_RECTANGLE
        )
        fbAdsManager.loadNativeAd(dialogView.findViewById<FrameLayout>(R.id.exitAdContainer))
        alertDialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the Facebook ad objects when the screen is destroyed.
        fbAdsManager.destroy()
    }
}
