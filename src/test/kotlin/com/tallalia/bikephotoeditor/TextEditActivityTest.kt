package com.tallalia.bikephotoeditor

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.tallalia.bikephotoeditor.activities.TextEditActivity
import com.tallalia.bikephotoeditor.models.MzText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TextEditActivityTest {
    private val activity = Robolectric.buildActivity(TextEditActivity::class.java).setup().get()

    @Test
    fun doneReturnsTextColourFontAndSize() {
        val text = activity.findViewById<EditText>(R.id.etText)
        text.setText("Ride on")
        activity.findViewById<RecyclerView>(R.id.rvFontColor).getChildAt(2).performClick()
        assertEquals(Color.RED, text.currentTextColor)
        activity.findViewById<RecyclerView>(R.id.rvFontStyle).getChildAt(3).performClick()
        assertSame(ResourcesCompat.getFont(activity, R.font.font3), text.typeface)
        activity.findViewById<SeekBar>(R.id.sbFontSize).progress = 30
        activity.findViewById<Button>(R.id.btnDone).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val mzText = MzText.fromIntent(shadowOf(activity).resultIntent)
        assertEquals("Ride on", mzText.textString)
        assertEquals(Color.RED, mzText.color)
        assertEquals(R.font.font3, mzText.styleRes)
        assertEquals(30f, mzText.size)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelReturnsNoText() {
        activity.findViewById<Button>(R.id.btnCancel).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertNull(shadowOf(activity).resultIntent)
        assertTrue(activity.isFinishing)
        // A result without extras falls back to the defaults.
        assertEquals("", MzText.fromIntent(Intent()).textString)
    }
}
