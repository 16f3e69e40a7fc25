/*
 * Shows the standard cross-section templates of one road, whose id is read from the "road_id"
 * argument, in a list, and lets the user add, edit or delete them. Loading, saving and deleting
 * run on the IO dispatcher through the view model, and the result is applied back on the main
 * thread. The fragment's `items` list is the only data source for the inner adapter, so every
 * change clears or edits `items` and then calls `notifyDataSetChanged`. Adding and editing share
 * one dialog, and a save reloads the whole list from storage.
 */
package com.fenritor.bluetooth.survey.ui.road.fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.model.road.StandardCrossSectionEntity
import com.fenritor.bluetooth.survey.ui.road.RoadDesignViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 标准横断面模板列表：点击编辑，长按删除。
 */
class StandardCrossSectionListFragment : Fragment() {

    /**
     * Lazy, so `requireActivity()` runs only on first use, after the fragment is attached, and not
     * during construction.
     */
    private val viewModel: RoadDesignViewModel by lazy {
        RoadDesignViewModel.getInstance(requireActivity().application)
    }
    private val adapter = CsAdapter()
    private val items = mutableListOf<StandardCrossSectionEntity>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_road_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument gives -1, and that id is still passed to the query below.
        val roadId = arguments?.getLong("road_id", -1) ?: -1

        val rv = view.findViewById<RecyclerView>(R.id.rv_list)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter

        view.findViewById<View>(R.id.fab_add).setOnClickListener { showEditDialog(null) }

        lifecycleScope.launch {
            // The query runs off the main thread; `items` and the adapter are touched only after
            // returning to the main dispatcher.
            val list = withContext(Dispatchers.IO) { viewModel.getStandardCrossSections(roadId) }
            items.clear()
            items.addAll(list)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * A null `existing` means a new template: its id becomes 0 on save and the fields get default
     * values.
     */
    private fun showEditDialog(existing: StandardCrossSectionEntity?) {
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(60, 40, 60, 20)
        }
        // Every field starts as decimal-number input; the name field switches itself to text input
        // right after creation.
        fun addEt(hint: String, value: String): EditText {
            val til = TextInputLayout(ctx).apply { this.hint = hint }
            val et = EditText(til.context).apply { setText(value); inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL }
            til.addView(et)
            layout.addView(til)
            return et
        }
        val etName = addEt("模板名称", existing?.name ?: "标准横断面").apply { inputType = InputType.TYPE_CLASS_TEXT }
        // The start chainage shows as "0" for a new template.
        val etStart = addEt("适用起点桩号", existing?.applyStartChainage?.toString() ?: "0")
        // 终点桩号超过 1e8 视为“至终点”，输入框留空
        val etEnd = addEt("适用终点桩号", existing?.applyEndChainage?.let { if (it > 1e8) "" else it.toString() } ?: "")

        AlertDialog.Builder(ctx)
            .setTitle(if (existing == null) "新增横断面模板" else "编辑横断面模板")
            .setView(layout)
            .setPositiveButton("保存") { _, _ ->
                val roadId = arguments?.getLong("road_id", -1) ?: -1
                // Unparseable start text becomes 0.0. An end that is blank, unparseable or not
                // above zero becomes 1e9, the "to the end" value. For example, "500" gives 500.0,
                // while "" or "-3" give 1e9.
                val tpl = StandardCrossSectionEntity(
                    id = existing?.id ?: 0,
                    roadId = roadId,
                    name = etName.text.toString().ifEmpty { "标准横断面" },
                    applyStartChainage = etStart.text.toString().toDoubleOrNull() ?: 0.0,
                    applyEndChainage = etEnd.text.toString().toDoubleOrNull()?.takeIf { it > 0 } ?: 1e9
                )
                // After the insert, the list is fetched again rather than patched, so `items`
                // matches what storage returns.
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        viewModel.standardCrossSectionDao.insert(tpl)
                    }
                    // 刷新列表
                    val list = withContext(Dispatchers.IO) {
                        viewModel.getStandardCrossSections(roadId)
                    }
                    items.clear()
                    items.addAll(list)
                    adapter.notifyDataSetChanged()
                    // Uses the context captured when the dialog was built.
                    Toast.makeText(ctx, "已保存（元素编辑见详情）", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * An inner class, so it reads the fragment's `items` and can open the fragment's edit dialog.
     */
    inner class CsAdapter : RecyclerView.Adapter<CsAdapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val t1: TextView = v.findViewById(R.id.tv_title)
            val t2: TextView = v.findViewById(R.id.tv_subtitle)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_road_element, parent, false))
        override fun onBindViewHolder(holder: VH, position: Int) {
            val e = items[position]
            holder.t1.text = e.name
            holder.t2.text = buildString {
                append("适用: ")
                append(e.applyStartChainage)
                append(" ~ ")
                // An end above 1e8, such as the default 1e9, is shown as "终点" instead of a number.
                append(if (e.applyEndChainage > 1e8) "终点" else e.applyEndChainage.toString())
            }
            // The bound entity is passed in, so saving keeps its id.
            holder.itemView.setOnClickListener { showEditDialog(e) }
            holder.itemView.setOnLongClickListener {
                AlertDialog.Builder(holder.itemView.context)
                    .setTitle("删除模板")
                    .setMessage("确定删除「${e.name}」吗？")
                    .setPositiveButton("删除") { _, _ ->
                        lifecycleScope.launch {
                            withContext(Dispatchers.IO) { viewModel.standardCrossSectionDao.delete(e) }
                            // `remove` drops the first element equal to `e`, and then the whole
                            // list is redrawn.
                            items.remove(e); notifyDataSetChanged()
                        }
                    }
                    .setNegativeButton("取消", null)
                    .show()
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }
        }
        /**
         * The count comes straight from `items`, so it matches whatever was last loaded, saved or
         * deleted.
         */
        override fun getItemCount() = items.size
    }
}
