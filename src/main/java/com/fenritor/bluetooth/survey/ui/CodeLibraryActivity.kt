/*
 * Screen for browsing, filtering, adding, editing and deleting code library entries, and for
 * choosing which entry is the default. The add button and the adapter's per-item popup menu lead
 * either to an edit dialog or straight to DAO calls. Each change runs on Dispatchers.IO inside
 * lifecycleScope, then shows a toast on the main thread and calls loadCodes(). loadCodes()
 * re-reads the list using the shared categoryFilter state. Whenever the default changes, the
 * chosen entry is copied into the "rtk_settings" preferences by syncDefaultToPrefs().
 */
package com.fenritor.bluetooth.survey.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenritor.bluetooth.databinding.ActivityCodeLibraryBinding
import com.fenritor.bluetooth.databinding.DialogEditCodeBinding
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.CodeLibrary
import com.fenritor.bluetooth.survey.ui.adapter.CodeLibraryAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CodeLibraryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCodeLibraryBinding
    /**
     * Built on first use, so the database is first touched when onCreate triggers loadCodes().
     */
    private val database by lazy { SurveyDatabase.getInstance(this) }
    /**
     * The only keys written here are default_code and default_code_value, in syncDefaultToPrefs().
     */
    private val prefs by lazy { getSharedPreferences("rtk_settings", MODE_PRIVATE) }

    private val adapter by lazy {
        // The adapter hands back both the tapped entry and the view to anchor the popup menu on.
        CodeLibraryAdapter { code, anchor -> showItemMenu(code, anchor) }
    }

    /** 当前 Chip 过滤分类，null = 全部 */
    private var categoryFilter: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCodeLibraryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupRecyclerView()
        setupButtons()
        setupFilterChips()
        observeCodes()
    }

    // ── Toolbar 设置 ──────────────────────────────────────────────────────────

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "编码库"
        }
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    // ── RecyclerView 设置 ─────────────────────────────────────────────────────

    private fun setupRecyclerView() {
        binding.rvCodes.layoutManager = LinearLayoutManager(this)
        binding.rvCodes.adapter = adapter
    }

    // ── 按钮 ──────────────────────────────────────────────────────────────────

    private fun setupButtons() {
        binding.btnAdd.setOnClickListener { showEditDialog(null) }
    }

    // ── Chip 过滤 ─────────────────────────────────────────────────────────────

    private fun setupFilterChips() {
        // Both listener arguments are ignored; the chips are read again, and the first checked one
        // wins in the order point, line, area. Any other state, including no chip checked, clears
        // the filter.
        binding.chipGroupCategory.setOnCheckedStateChangeListener { _, _ ->
            categoryFilter = when {
                binding.chipPoint.isChecked  -> "点"
                binding.chipLine.isChecked   -> "线"
                binding.chipArea.isChecked   -> "面"
                else                         -> null // "全部"
            }
            loadCodes()
        }
    }

    // ── 数据加载 ──────────────────────────────────────────────────────────────

    private fun observeCodes() {
        // This is a single load, not a live query, so every path that changes data must call
        // loadCodes() itself to refresh the list.
        loadCodes()
    }

    private fun loadCodes() {
        lifecycleScope.launch {
            val codes = withContext(Dispatchers.IO) {
                // The filter is copied once, so the null check and the DAO call below use the same
                // value.
                val filter = categoryFilter
                if (filter != null) {
                    database.codeLibraryDao().getByCategory(filter)
                } else {
                    database.codeLibraryDao().getAllList()
                }
            }
            // This runs back on the main thread after withContext returns, so updating the adapter
            // here is allowed.
            adapter.submitList(codes)
        }
    }

    // ── 编辑对话框 ────────────────────────────────────────────────────────────

    private fun showEditDialog(existing: CodeLibrary?) {
        // A null existing means a new entry; otherwise the dialog edits that entry and keeps its
        // id.
        val isEdit = existing != null
        val dialogBinding = DialogEditCodeBinding.inflate(LayoutInflater.from(this))

        // 预填字段
        dialogBinding.etCode.setText(existing?.code ?: "")
        dialogBinding.etName.setText(existing?.name ?: "")
        // A new entry starts with sort index "0".
        dialogBinding.etSort.setText((existing?.sortIndex ?: 0).toString())
        dialogBinding.cbDefault.isChecked = existing?.isDefault ?: false

        // 设置分类 Chip（新建时默认为“点”）
        when (existing?.category ?: "点") {
            "点" -> dialogBinding.chipPoint.isChecked = true
            "线" -> dialogBinding.chipLine.isChecked = true
            "面" -> dialogBinding.chipArea.isChecked = true
            else -> dialogBinding.chipOther.isChecked = true
        }

        AlertDialog.Builder(this)
            .setTitle(if (isEdit) "编辑编码" else "添加编码")
            .setView(dialogBinding.root)
            .setPositiveButton(if (isEdit) "保存" else "添加") { _, _ ->
                val code = dialogBinding.etCode.text.toString().trim()
                // The dialog closes whether or not the code is empty; an empty code only shows a
                // toast, and nothing is saved.
                if (code.isEmpty()) {
                    Toast.makeText(this, "编码不能为空", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                val name = dialogBinding.etName.text.toString().trim()
                val category = when {
                    dialogBinding.chipPoint.isChecked -> "点"
                    dialogBinding.chipLine.isChecked  -> "线"
                    dialogBinding.chipArea.isChecked  -> "面"
                    else                              -> "其他"
                }
                // A blank or non-numeric sort value, for example "abc", becomes 0.
                val sortIndex = dialogBinding.etSort.text.toString().toIntOrNull() ?: 0
                val isDefault = dialogBinding.cbDefault.isChecked

                // For an edit the row's id is kept; a new entry passes 0L. Both cases go through
                // insert in saveCode().
                val item = CodeLibrary(
                    id        = existing?.id ?: 0L,
                    code      = code,
                    name      = name,
                    category  = category,
                    sortIndex = sortIndex,
                    isDefault = isDefault
                )
                // The flag from before the edit lets saveCode() tell when the user has just
                // unchecked the default.
                saveCode(item, wasDefault = existing?.isDefault ?: false)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun saveCode(code: CodeLibrary, wasDefault: Boolean) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // The id returned by insert, not code.id, is the one passed to setDefault, so a
                // newly added entry can become the default.
                val id = database.codeLibraryDao().insert(code)
                if (code.isDefault) {
                    // 设为默认并同步到 SharedPreferences
                    database.codeLibraryDao().setDefault(id)
                    syncDefaultToPrefs(code)
                } else if (wasDefault) {
                    // 刚刚取消了默认，自动找第一项作为默认
                    val all = database.codeLibraryDao().getAllList()
                    all.firstOrNull()?.let {
                        database.codeLibraryDao().setDefault(it.id)
                        syncDefaultToPrefs(it)
                    }
                }
            }
            // The toast and the reload wait until the IO block has finished, so the list shows the
            // saved state.
            Toast.makeText(this@CodeLibraryActivity, "编码已保存", Toast.LENGTH_SHORT).show()
            loadCodes()
        }
    }

    // ── 条目菜单 ──────────────────────────────────────────────────────────────

    private fun showItemMenu(code: CodeLibrary, anchor: View) {
        val popup = PopupMenu(this, anchor)
        // Item ids 1 to 3 are the values matched in the click listener below; the third argument
        // sets their display order.
        popup.menu.add(0, 1, 0, if (code.isDefault) "当前默认" else "设为默认")
        popup.menu.add(0, 2, 1, "编辑")
        popup.menu.add(0, 3, 2, "删除")
        // When the entry is already the default, item 1 only shows its status and can't be picked.
        popup.menu.findItem(1).isEnabled = !code.isDefault

        // Returning true marks the three known ids as handled; any other id falls through as
        // unhandled.
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                1 -> { setDefault(code);        true }
                2 -> { showEditDialog(code);    true }
                3 -> { confirmDelete(code);     true }
                else -> false
            }
        }
        popup.show()
    }

    private fun setDefault(code: CodeLibrary) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // The DAO update and the preference sync run in the same IO block, so the toast
                // appears only after both are done.
                database.codeLibraryDao().setDefault(code.id)
                syncDefaultToPrefs(code)
            }
            Toast.makeText(this@CodeLibraryActivity, "已设为默认：${code.name}", Toast.LENGTH_SHORT).show()
            loadCodes()
        }
    }

    // ── 删除 ──────────────────────────────────────────────────────────────────

    private fun confirmDelete(code: CodeLibrary) {
        AlertDialog.Builder(this)
            .setTitle("确认删除")
            .setMessage("确定删除编码 '${code.code}'（${code.name}）？")
            .setPositiveButton("删除") { _, _ ->
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        // Deleting the default hands that role to the first remaining row. If none
                        // is left, the preferences still name the deleted code.
                        database.codeLibraryDao().delete(code)
                        if (code.isDefault) {
                            val all = database.codeLibraryDao().getAllList()
                            all.firstOrNull()?.let {
                                database.codeLibraryDao().setDefault(it.id)
                                syncDefaultToPrefs(it)
                            }
                        }
                    }
                    Toast.makeText(this@CodeLibraryActivity, "已删除", Toast.LENGTH_SHORT).show()
                    loadCodes()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ── SharedPreferences 同步 ────────────────────────────────────────────────

    /**
     * 将编码库中的默认项同步到 SharedPreferences。
     */
    private fun syncDefaultToPrefs(code: CodeLibrary) {
        // The display name is written under default_code and the code string under
        // default_code_value. apply() writes to disk in the background without blocking the
        // caller.
        prefs.edit()
            .putString("default_code", code.name)
            .putString("default_code_value", code.code)
            .apply()
    }
}
