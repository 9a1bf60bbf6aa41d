/*
 * Text editor screen. It builds one MzText while the user picks a color, a typeface and a size,
 * applying each choice to the EditText at once as a preview. Done copies the typed text into the
 * MzText and returns it as the result intent. Cancel returns RESULT_CANCELED with no data.
 */
package com.tallalia.bikephotoeditor.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tallalia.bikephotoeditor.R
import com.tallalia.bikephotoeditor.adapters.ColorAdapter
import com.tallalia.bikephotoeditor.adapters.TypefaceAdapter
import com.tallalia.bikephotoeditor.models.MzText
import com.tallalia.bikephotoeditor.utils.Utilities

class TextEditActivity : AppCompatActivity() {
    companion object {
        /**
         * With a null requestCode the screen is started without asking for a result, so Done's
         * intent goes nowhere.
         */
        fun start(activity: Activity, requestCode: Int?) {
            if (requestCode == null)
                activity.startActivity(Intent(activity, TextEditActivity::class.java))
            else
                activity.startActivityForResult(Intent(activity, TextEditActivity::class.java), requestCode)
        }
    }

    /**
     * Holds every choice until Done. The size stays at 18 until the seekbar is moved.
     */
    private val mzText = MzText("", 18f)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_edit)
        setupUI()
    }

    private fun setupUI() {
        findViewById<RecyclerView>(R.id.rvFontColor).apply {
            layoutManager = LinearLayoutManager(this@TextEditActivity, RecyclerView.HORIZONTAL, false)
            // The color is stored and also applied to the EditText so the preview matches what is
            // returned.
            adapter = ColorAdapter.getInstance {
                mzText.color = it
                this@TextEditActivity.findViewById<AppCompatEditText>(R.id.etText).setTextColor(it)
            }
        }

        findViewById<RecyclerView>(R.id.rvFontStyle).apply {
            layoutManager = LinearLayoutManager(this@TextEditActivity, RecyclerView.HORIZONTAL, false)
            // The view gets the Typeface, while mzText keeps only the style resource the adapter
            // reports.
            adapter = TypefaceAdapter.getInstance(this@TextEditActivity){typeface, style ->
                this@TextEditActivity.findViewById<AppCompatEditText>(R.id.etText).setTypeface(typeface)
                mzText.styleRes = style
            }
        }

        // Seekbar progress becomes the size as is. For example, progress 24 sets the EditText to
        // 24sp and mzText.size to 24f.
        Utilities.onSeekbarChange(findViewById(R.id.sbFontSize)){
            val f = it.toFloat()
            findViewById<AppCompatEditText>(R.id.etText).textSize = f
            mzText.size = f
        }

        findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        findViewById<AppCompatButton>(R.id.btnDone).setOnClickListener {
            // The text is read only here, so typing alone never changes mzText.
            mzText.textString = findViewById<AppCompatEditText>(R.id.etText).text.toString()
            setResult(RESULT_OK, mzText.toIntent(null))
            finish()
        }
    }
}
