package com.fenritor.bluetooth.survey.ui.fragment

import android.net.Uri
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class ProjectFragment : Fragment() {

    /** 弹框 */
    private fun showAddCodeDialog(codes: MutableList<SurveyCode>) {
        val ctx = requireContext()
        val dp = resources.displayMetrics.density
        // Converts 16dp to pixels, for example 32 px at density 2.0.
        val p = (16 * dp).toInt()

        val etName = EditText(ctx).apply { hint = "代码名称" }
        val spinnerCategory = Spinner(ctx).apply {
            adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, arrayOf("点", "线", "面"))
        }

        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(p, p, p, 0)
            addView(etName)
            addView(TextView(ctx).apply { text = "类别"; setPadding(0, p, 0, 0) })
            addView(spinnerCategory)
        }

        AlertDialog.Builder(ctx)
            .setTitle("添加代码")
            .setView(layout)
            .setPositiveButton("确定") { _, _ ->
                val name = etName.text.toString().trim()
                // The name is trimmed first, so a name of only spaces is rejected.
                if (name.isEmpty()) {
                    Toast.makeText(ctx, "代码名称不能为空", Toast.LENGTH_SHORT).show()
                    // The dialog still closes after this return, so the entered text is lost.
                    return@setPositiveButton
                }
                // The match is exact and case-sensitive, on the trimmed name.
                if (codes.any { it.name == name }) {
                    Toast.makeText(ctx, "代码 '$name' 已存在", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // This array must list the categories in the same order as the spinner adapter,
                // because the selected position is used as the index.
                val category = arrayOf("点", "线", "面")[spinnerCategory.selectedItemPosition]
                codes.add(SurveyCode(name, category))
                saveCodeLibrary(codes)
                Toast.makeText(ctx, "代码 '$name' 已添加", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showCodeActionDialog(codes: MutableList<SurveyCode>, idx: Int) {
        val ctx = requireContext()
        // idx is read when the dialog opens and used again on confirm, so the list must not be
        // reordered or shrunk in between.
        val code = codes[idx]
        val options = mutableListOf( "设为默认", "编辑", "删除")
        AlertDialog.Builder(ctx)
            .setTitle("操作 - ${code.name}")
            .setItems(options.toTypedArray()) { _, which ->
                when (which) {

                    0 -> {
                        // Clear every flag before setting this one, so that at most one code is
                        // marked default.
                        codes.forEach { it.isDefault = false }
                        codes[idx].isDefault = true
                        saveCodeLibrary(codes)
                        Toast.makeText(ctx, "已设为默认: ${code.name}", Toast.LENGTH_SHORT).show()
                    }

                    1 -> showEditCodeDialog(codes, idx)

                    2 -> {
                        AlertDialog.Builder(ctx)
                            .setTitle("确认删除")
                            .setMessage("确定删除代码 '${code.name}'？")
                            .setPositiveButton("删除") { _, _ ->
                                codes.removeAt(idx)
                                saveCodeLibrary(codes)
                                Toast.makeText(ctx, "已删除", Toast.LENGTH_SHORT).show()
                            }
                            .setNegativeButton("取消", null)
                            .show()
                    }
                }
            }
            .show()
    }

    private fun showEditCodeDialog(codes: MutableList<SurveyCode>, idx: Int) {
        val ctx = requireContext()
        val code = codes[idx]
        val dp = resources.displayMetrics.density
        val p = (16 * dp).toInt()

        val etName = EditText(ctx).apply { setText(code.name) }
        val spinnerCategory = Spinner(ctx).apply {
            adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, arrayOf("点", "线", "面"))
            // The category is matched by exact string against the same three labels, in the same
            // order.
            setSelection(arrayOf("点", "线", "面").indexOf(code.category))
        }

        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(p, p, p, 0)
            addView(TextView(ctx).apply { text = "代码名称" })
            addView(etName)
            addView(TextView(ctx).apply { text = "类别"; setPadding(0, p / 2, 0, 0) })
            addView(spinnerCategory)
        }

        AlertDialog.Builder(ctx)
            .setTitle("编辑代码")
            .setView(layout)
            .setPositiveButton("保存") { _, _ ->
                val name = etName.text.toString().trim()
                if (name.isEmpty()) {
                    Toast.makeText(ctx, "代码名称不能为空", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                codes[idx] = code.copy(name = name, category = arrayOf("点", "线", "面")[spinnerCategory.selectedItemPosition])
                saveCodeLibrary(codes)
                Toast.makeText(ctx, "已更新", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }


    /** 导入项目csv文件 */
    private fun importCsv(uri: Uri) {
        val ctx = requireContext()
        val currentProject = getCurrentProject()
        // Runs in the view's lifecycle scope, so the import is cancelled if the view is destroyed.
        // The context and project are read before launching.
        viewLifecycleOwner.lifecycleScope.launch {
            importCsvTask(currentProject,ctx,this@ProjectFragment,uri)
        }
    }


}
