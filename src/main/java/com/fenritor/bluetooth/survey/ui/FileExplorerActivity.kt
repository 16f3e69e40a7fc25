/*
 * Lets the user browse downward from a starting folder and pick a data file, handing its path and
 * name back as an activity result. onCreate settles the root and the first folder, then
 * listDirectory reads, sorts and filters the entries and passes them to the inner adapter. A tap
 * on a row goes to onFileClicked, which either lists that folder through listDirectory or sets
 * RESULT_OK and finishes. currentDir and rootDir are the shared state: listDirectory moves
 * currentDir, and the Up button only climbs to a parent whose path still begins with rootDir's
 * path.
 */
package com.fenritor.bluetooth.survey.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityFileExplorerBinding
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 列出指定目录下的子目录和数据文件，点击文件返回其路径。
 */
class FileExplorerActivity : AppCompatActivity() {

    /**
     * The keys under which the caller passes the start folder and reads back the chosen file's
     * absolute path and bare name.
     */
    companion object {
        const val EXTRA_FILE_PATH = "file_path"
        const val EXTRA_FILE_NAME = "file_name"
        const val EXTRA_START_DIR = "start_dir"
        // 允许选择的数据文件后缀
        private val SUPPORTED_EXTS = setOf("csv", "txt", "dat", "json")
    }

    private lateinit var binding: ActivityFileExplorerBinding

    /**
     * The click callback is built here, at construction, so the adapter only ever reports the
     * tapped File back to this activity.
     */
    private val adapter = FileExplorerAdapter { file -> onFileClicked(file) }

    /**
     * The folder shown now; it changes only after listDirectory finds a folder that exists.
     */
    private var currentDir: File? = null
    /**
     * The upper bound for the Up button, fixed once in onCreate.
     */
    private var rootDir: File? = null

    /**
     * Created lazily, on the first file row that shows a modified time, and uses the device
     * locale.
     */
    private val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFileExplorerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupButtons()
        binding.rvFiles.adapter = adapter

        // 确定起始目录：优先使用传入的 START_DIR，否则使用应用数据目录
        val startDirPath = intent.getStringExtra(EXTRA_START_DIR)
        // Without a usable start folder, the app's external files folder is both root and start;
        // if that is unavailable, the internal files folder is used.
        val defaultBase = getExternalFilesDir(null) ?: filesDir
        rootDir = defaultBase
        currentDir = defaultBase
        // A start folder that is missing or is a plain file is ignored without any message, so
        // browsing stays at the default base.
        if (startDirPath != null) {
            val f = File(startDirPath)
            if (f.exists() && f.isDirectory) {
                currentDir = f
                rootDir = f
            }
        }

        listDirectory(currentDir)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "选择数据文件"
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    private fun setupButtons() {
        // Example: with root /a/b and current /a/b/c, the parent /a/b passes the prefix test; at
        // /a/b the parent /a fails it and the toast is shown instead.
        binding.btnUp.setOnClickListener {
            val dir = currentDir ?: return@setOnClickListener
            val parent = dir.parentFile
            // 不允许超出根目录
            if (parent != null && parent.canRead() && rootDir != null
                && parent.absolutePath.startsWith(rootDir!!.absolutePath)) {
                listDirectory(parent)
            } else {
                Toast.makeText(this, "已到达根目录", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * An invalid folder only shows the empty view; the old path text and list entries stay, and
     * currentDir is left alone.
     */
    private fun listDirectory(dir: File?) {
        if (dir == null || !dir.exists() || !dir.isDirectory) {
            showEmpty(true)
            return
        }
        currentDir = dir
        binding.tvPath.text = dir.absolutePath

        // listFiles returns null when the folder can't be read, which then becomes an empty list;
        // folders sort before files, and each group is ordered by lower-cased name.
        val children = dir.listFiles()?.sortedWith(
            compareByDescending<File> { it.isDirectory }.thenBy { it.name.lowercase(Locale.getDefault()) }
        ) ?: emptyList()

        // Files pass only when their extension is one of SUPPORTED_EXTS, ignoring case, so a name
        // like "LOG.CSV" passes; a file with no extension never passes, while folders always pass.
        val filtered = children.filter { f ->
            f.isDirectory || f.extension.lowercase(Locale.getDefault()) in SUPPORTED_EXTS
        }

        showEmpty(filtered.isEmpty())
        adapter.submit(filtered)
    }

    /**
     * Folders are entered in place with no back stack; only the Up button moves back out.
     */
    private fun onFileClicked(file: File) {
        if (file.isDirectory) {
            listDirectory(file)
        } else {
            // 返回该文件的绝对路径给调用者
            val result = Intent().apply {
                putExtra(EXTRA_FILE_PATH, file.absolutePath)
                putExtra(EXTRA_FILE_NAME, file.name)
            }
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    /**
     * Exactly one of the list and the empty message is visible at any time.
     */
    private fun showEmpty(empty: Boolean) {
        binding.rvFiles.visibility = if (empty) View.GONE else View.VISIBLE
        binding.tvEmpty.visibility = if (empty) View.VISIBLE else View.GONE
    }

    // ==================== 文件列表 Adapter ====================
    private inner class FileExplorerAdapter(
        private val onItemClick: (File) -> Unit
    ) : RecyclerView.Adapter<FileExplorerAdapter.VH>() {

        private val items = mutableListOf<File>()

        /**
         * The whole list is replaced and redrawn, with no per-item diffing.
         */
        fun submit(list: List<File>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_file, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val ivIcon: ImageView = itemView.findViewById(R.id.iv_icon)
            private val tvName: TextView = itemView.findViewById(R.id.tv_name)
            private val tvInfo: TextView = itemView.findViewById(R.id.tv_info)

            fun bind(file: File) {
                tvName.text = file.name
                if (file.isDirectory) {
                    ivIcon.setImageResource(R.drawable.ic_folder)
                    ivIcon.setColorFilter(getColor(R.color.primary))
                    // The count reads the folder on every bind and applies the same filter as
                    // listDirectory, so it matches what opening the folder would list; an
                    // unreadable folder shows 0.
                    val count = file.listFiles()?.count {
                        it.isDirectory || it.extension.lowercase() in SUPPORTED_EXTS
                    } ?: 0
                    tvInfo.text = "文件夹 · $count 项"
                } else {
                    ivIcon.setImageResource(R.drawable.ic_file)
                    ivIcon.setColorFilter(getColor(R.color.text_secondary))
                    // Example: 1536 bytes gives 1.5 KB; 3145728 bytes is 3072 KB, which is not
                    // below 1024, so it shows as 3.00 MB.
                    val sizeKb = file.length() / 1024.0
                    val sizeStr = if (sizeKb < 1024) String.format("%.1f KB", sizeKb)
                    else String.format("%.2f MB", sizeKb / 1024)
                    val timeStr = dateFormat.format(Date(file.lastModified()))
                    tvInfo.text = "$sizeStr · $timeStr"
                }
                // The listener is reset on every bind, because a recycled row may now hold a
                // different File.
                itemView.setOnClickListener { onItemClick(file) }
            }
        }
    }
}
