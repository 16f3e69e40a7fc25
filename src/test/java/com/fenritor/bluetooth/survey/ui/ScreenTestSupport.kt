package com.fenritor.bluetooth.survey.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.color.MaterialColors
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.time.Duration

/** Runs the main looper while Room's threads work, until [done]. */
fun runUntil(done: () -> Boolean) {
    repeat(300) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

fun <T> db(block: suspend SurveyDatabase.() -> T): T =
    runBlocking { SurveyDatabase.getInstance(RuntimeEnvironment.getApplication()).block() }

fun closeDb() {
    db { close() }
    SurveyDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

/** Every shown button carries a word or an image, and no two texts in sight (scrolled-off ones aside) overlap; the buttons of a toggle group share their borders. */
fun assertReadable(a: Activity) {
    val shown = a.window.decorView.descendants().filter { it.isShown }
    assertEquals(emptyList<View>(), shown.filter { it is Button && it.text.isBlank() || it is ImageButton && it.drawable == null })
    val boxes = shown.filter { it is TextView && it.text.isNotBlank() }.mapNotNull { v -> Rect().takeIf { v.getGlobalVisibleRect(it) }
        ?.apply { if (v.parent is MaterialButtonToggleGroup) inset((v as MaterialButton).strokeWidth, 0) } }
    boxes.forEachIndexed { i, r -> boxes.drop(i + 1).forEach { assertFalse("$r overlaps $it", Rect.intersects(r, it)) } }
}

fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

fun View.descendants(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).descendants() } else emptyList()

inline fun <reified T : View> AlertDialog.views(): List<T> = window!!.decorView.descendants().filterIsInstance<T>()

fun AlertDialog.press(which: Int = DialogInterface.BUTTON_POSITIVE) { getButton(which).performClick(); idle() }
fun AlertDialog.pick(position: Int) { listView.performItemClick(null, position, 0); idle() }
fun popupPick(title: String) {
    val popup = ShadowPopupMenu.getLatestPopupMenu()
    val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
    shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item); idle()
}
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The word beside this field or value: the hint that the TextInputLayout around it keeps once it holds text, else the TextView just before it in its row; null without either. */
fun View.label(): String? = generateSequence(parent) { it.parent }.filterIsInstance<TextInputLayout>().firstOrNull()?.hint?.toString()
    ?: (parent as? ViewGroup)?.run { getChildAt(indexOfChild(this@label) - 1) as? TextView }?.text?.toString()

/** Whether this button shows filled in the theme's primary colour, as the checked one of a toggle group should. */
fun MaterialButton.filled(): Boolean =
    backgroundTintList!!.getColorForState(drawableState, 0) == MaterialColors.getColor(this, com.google.android.material.R.attr.colorPrimary)

/** The system file picker: the OpenDocument/CreateDocument request is answered with [file]. */
fun answerPicker(activity: Activity, file: File) {
    val request = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}

fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    runUntil { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}
