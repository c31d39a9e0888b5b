// Stands in for MultiImageSelectorActivity (me.nereo.multi_image_selector): lists the images in MediaStore,
// lets the user tick up to EXTRA_SELECT_COUNT of them (one in MODE_SINGLE) and returns their paths as EXTRA_RESULT.
// The camera tile is left out.
package me.nereo.multi_image_selector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView

class MultiImageSelectorActivity : Activity() {
    private val paths = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val max = intent.getIntExtra(EXTRA_SELECT_COUNT, 9)
        val multi = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { c ->
            while (c.moveToNext()) c.getString(0)?.let { paths.add(it) }
        }
        val list = ListView(this)
        list.choiceMode = if (multi) ListView.CHOICE_MODE_MULTIPLE else ListView.CHOICE_MODE_SINGLE
        // Rows show paths as text, not the library's thumbnail grid.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, paths)
        // Over the limit the tick is silently undone, where the library shows a toast; single mode
        // also waits for OK.
        list.setOnItemClickListener { _, _, position, _ ->
            if (list.checkedItemCount > (if (multi) max else 1)) list.setItemChecked(position, false)
        }
        val done = Button(this)
        done.text = "OK"
        done.setOnClickListener {
            val picked = ArrayList<String>()
            val checked = list.checkedItemPositions
            for (i in paths.indices) if (checked[i]) picked.add(paths[i])
            setResult(RESULT_OK, Intent().putStringArrayListExtra(EXTRA_RESULT, picked))
            finish()
        }
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        root.addView(done)
        setContentView(root)
    }

    companion object {
        const val EXTRA_SHOW_CAMERA = "show_camera"
        const val EXTRA_SELECT_COUNT = "max_select_count"
        const val EXTRA_SELECT_MODE = "select_count_mode"
        const val EXTRA_RESULT = "select_result"
        const val MODE_SINGLE = 0
        const val MODE_MULTI = 1
    }
}
