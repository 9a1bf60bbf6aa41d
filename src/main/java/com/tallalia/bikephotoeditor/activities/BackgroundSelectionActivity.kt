package com.tallalia.bikephotoeditor.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tallalia.bikephotoeditor.R
import com.tallalia.bikephotoeditor.adapters.PhotoAdapter

class BackgroundSelectionActivity : AppCompatActivity() {
    private val list = arrayListOf<PhotoAdapter.Item>()
    private lateinit var photoAdapter: PhotoAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_background_selection)

        // orEmpty() turns a null listing into an empty loop, so a missing folder gives an empty
        // grid rather than a crash.
        for (s in assets.list("bgs").orEmpty())
            list += PhotoAdapter.Item(
                path = "file:///android_asset/bgs/$s"
            )
        setupUI()
    }

    private fun setupUI() {
        // The click callback is the only way out with a result. Leaving with Back sets no "path"
        // extra.
        photoAdapter = PhotoAdapter(list){
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("path",it.path)
            })
            finish()
        }
        findViewById<RecyclerView>(R.id.rvBackground).apply {
            layoutManager = GridLayoutManager(this@BackgroundSelectionActivity, 2)
            adapter = photoAdapter
        }
    }
}
