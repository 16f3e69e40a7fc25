/*
 * Shows the photogrammetry entry screen with two buttons: one starts capture and the other opens
 * the file explorer. The project name comes from the rtk_settings preferences, with a default when
 * the key is missing. That project's task root becomes the explorer's start directory, but only if
 * the directory already exists.
 */
package com.fenritor.bluetooth.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.photogrammetry.PhotogrammetryTaskStore
import com.fenritor.bluetooth.survey.ui.FileExplorerActivity
import com.fenritor.bluetooth.survey.ui.PhotogrammetryActivity

class PhotogrammetryFragment : Fragment() {

    /**
     * Passes false so the view is not attached here; the fragment manager adds it to the
     * container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_photogrammetry, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.btn_start_capture).setOnClickListener {
            startActivity(Intent(requireContext(), PhotogrammetryActivity::class.java))
        }
        view.findViewById<Button>(R.id.btn_open_files).setOnClickListener {
            // 当前工程目录存在时，文件管理器默认从该目录打开。
            val project = requireContext().getSharedPreferences("rtk_settings", Context.MODE_PRIVATE)
                .getString("current_project", "默认工程")
                ?: "默认工程"
            // takeIf gives null for a task root that has not been created, so no start_dir extra
            // is added below.
            val taskRoot = PhotogrammetryTaskStore(requireContext(), project).rootDir.takeIf { it.exists() }
            startActivity(
                Intent(requireContext(), FileExplorerActivity::class.java).apply {
                    taskRoot?.let { putExtra("start_dir", it.absolutePath) }
                },
            )
        }
    }
}
