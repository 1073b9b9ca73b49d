// Stand-in for the media picker (net.alhazmy13.MediaPicker, not served by the registry). The app only shows
// its result contract: request code 42141 answers a String list "EXTRA_IMAGE_PATH", 53213 answers
// "EXTRA_VIDEO_PATH", both absolute file paths. This activity keeps that contract.
package net.alhazmy13.mediapicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import java.io.File

/**
 * Lists the image files of the device's Pictures folder (or the video files of its Movies folder),
 * subfolders included, with a check box each; OK returns the ticked files' absolute paths. Start it
 * from an Activity with [start], so the result reaches that Activity's onActivityResult under
 * [IMAGE_REQUEST_CODE] or [VIDEO_REQUEST_CODE].
 */
class MediaPickerActivity : Activity() {
    private val video get() = intent.getBooleanExtra(EXTRA_VIDEO, false)
    private val paths = ArrayList<String>()
    private lateinit var list: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val folder = Environment.getExternalStoragePublicDirectory(if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES)
        title = folder.name
        val empty = TextView(this).apply { text = "No files in ${folder.absolutePath}"; gravity = Gravity.CENTER }
        list = ListView(this).apply { choiceMode = ListView.CHOICE_MODE_MULTIPLE; emptyView = empty }
        val ok = Button(this).apply { setText(android.R.string.ok) }
        ok.setOnClickListener {
            val picked = ArrayList<String>()
            val checked = list.checkedItemPositions
            for (i in paths.indices) if (checked.get(i)) picked.add(paths[i])
            setResult(RESULT_OK, Intent().putStringArrayListExtra(if (video) EXTRA_VIDEO_PATH else EXTRA_IMAGE_PATH, picked))
            finish()
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(empty, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(ok, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        })
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            load(folder)
        } else {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 0)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        load(Environment.getExternalStoragePublicDirectory(if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES))
    }

    private fun load(folder: File) {
        val extensions = if (video) VIDEO_EXTENSIONS else IMAGE_EXTENSIONS
        paths.clear()
        folder.walkTopDown().filter { it.isFile && it.extension.lowercase() in extensions }
            .sortedBy { it.name.lowercase() }
            .forEach { paths.add(it.absolutePath) }
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, paths.map { File(it).name })
    }

    companion object {
        const val IMAGE_REQUEST_CODE = 42141
        const val VIDEO_REQUEST_CODE = 53213
        const val EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH"
        const val EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH"
        private const val EXTRA_VIDEO = "video"
        private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp")
        private val VIDEO_EXTENSIONS = setOf("mp4", "3gp", "mkv", "webm", "mov")

        /** Opens the image picker, or the video picker when [video] is true, for [activity]'s result. */
        @JvmStatic
        fun start(activity: Activity, video: Boolean) {
            val intent = Intent(activity, MediaPickerActivity::class.java).putExtra(EXTRA_VIDEO, video)
            activity.startActivityForResult(intent, if (video) VIDEO_REQUEST_CODE else IMAGE_REQUEST_CODE)
        }
    }
}
