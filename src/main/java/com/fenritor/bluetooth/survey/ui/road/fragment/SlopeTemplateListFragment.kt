/*
 * Lists the slope templates of one road in a RecyclerView and lets the user add, edit and delete
 * them through dialogs. The road id comes from the "road_id" argument. Loading, saving and
 * deleting each run their database work on Dispatchers.IO inside lifecycleScope. They then rebuild
 * the shared items list on the main thread and call notifyDataSetChanged. Tapping a row reopens
 * the edit dialog prefilled with that entity, and a long press asks before deleting it.
 */
package com.fenritor.bluetooth.survey.ui.road.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.model.road.SlopeTemplateEntity
import com.fenritor.bluetooth.survey.ui.road.RoadDesignViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SlopeTemplateListFragment : Fragment() {

    /**
     * Lazy, because requireActivity only works once the fragment is attached.
     */
    private val viewModel by lazy { RoadDesignViewModel.getInstance(requireActivity().application) }
    /**
     * The adapter reads this list directly, so it is changed only on the main thread and followed
     * by notifyDataSetChanged.
     */
    private val items = mutableListOf<SlopeTemplateEntity>()
    private val adapter = StAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_road_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to -1 when the argument is missing, and that value is passed on to the query
        // unchanged.
        val roadId = arguments?.getLong("road_id", -1L) ?: -1L
        view.findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The qualifier is needed because inside apply a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@SlopeTemplateListFragment.adapter
        }
        view.findViewById<View>(R.id.fab_add).setOnClickListener { showEditDialog(null) }

        lifecycleScope.launch {
            val list = withContext(Dispatchers.IO) { viewModel.getSlopeTemplates(roadId) }
            items.clear(); items.addAll(list); adapter.notifyDataSetChanged()
        }
    }

    /**
     * A null existing means a new template. Its id is then 0L and the title switches accordingly.
     */
    private fun showEditDialog(existing: SlopeTemplateEntity?) {
        val ctx = requireContext()
        val layout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            // These padding values are raw pixels, not dp.
            setPadding(60, 40, 60, 20)
        }

        // Adds a hinted decimal-number field wrapped in a TextInputLayout to the dialog layout
        fun addEditText(hint: String, value: String): EditText {
            val til = com.google.android.material.textfield.TextInputLayout(ctx).apply { this.hint = hint }
            val et = android.widget.EditText(til.context).apply {
                setText(value); inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            til.addView(et); layout.addView(til)
            return et
        }

        val etName = addEditText("模板名称", existing?.name ?: "填方边坡")
        // Replaces the numeric input type that addEditText sets, so the name field accepts text.
        etName.inputType = android.text.InputType.TYPE_CLASS_TEXT

        val categories = arrayOf("填方", "挖方", "半填半挖")
        val catValues = arrayOf("fill", "cut", "half_fill_cut")
        // indexOf gives -1 for a null or unknown category, so a new template starts at index 0,
        // which is "fill".
        var selectedCatIdx = catValues.indexOf(existing?.category).let { if (it < 0) 0 else it }

        val etMaxFill = addEditText("最大填方高度 (m)", existing?.maxFillHeight?.toString() ?: "10")
        val etMaxCut = addEditText("最大挖方深度 (m)", existing?.maxCutDepth?.toString() ?: "10")

        AlertDialog.Builder(ctx)
            .setTitle(if (existing == null) "新增边坡模板" else "编辑边坡模板")
            .setView(layout)
            .setSingleChoiceItems(categories, selectedCatIdx) { _, w -> selectedCatIdx = w }
            .setPositiveButton("保存") { _, _ ->
                val roadId = arguments?.getLong("road_id", -1L) ?: -1L
                // A blank name gets a default, and unparsable numbers become 0.0; for example, an
                // empty height field saves 0.0.
                val st = SlopeTemplateEntity(
                    id = existing?.id ?: 0L, roadId = roadId,
                    name = etName.text.toString().ifEmpty { "边坡模板" },
                    category = catValues[selectedCatIdx],
                    maxFillHeight = etMaxFill.text.toString().toDoubleOrNull() ?: 0.0,
                    maxCutDepth = etMaxCut.text.toString().toDoubleOrNull() ?: 0.0
                )
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        viewModel.slopeTemplateDao.insert(st)
                    }
                    // Reloads the whole list rather than patching it, so the rows shown are
                    // exactly what the DAO returns after the insert.
                    val list = withContext(Dispatchers.IO) { viewModel.getSlopeTemplates(roadId) }
                    items.clear(); items.addAll(list); adapter.notifyDataSetChanged()
                    Toast.makeText(ctx, "已保存", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    inner class StAdapter : RecyclerView.Adapter<StAdapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val t1: TextView = v.findViewById(R.id.tv_title)
            val t2: TextView = v.findViewById(R.id.tv_subtitle)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_road_element, parent, false))
        override fun onBindViewHolder(holder: VH, position: Int) {
            val e = items[position]
            // Any category other than "fill" or "cut" is shown with the third label.
            val catName = when (e.category) { "fill"->"填方"; "cut"->"挖方"; else->"半填半挖" }
            holder.t1.text = "${e.name} ($catName)"
            holder.t2.text = "最大填 ${e.maxFillHeight}m / 挖 ${e.maxCutDepth}m"
            holder.itemView.setOnClickListener { showEditDialog(e) }
            // Returning true consumes the long press, so the click listener does not also fire.
            holder.itemView.setOnLongClickListener {
                AlertDialog.Builder(holder.itemView.context).setTitle("删除模板").setMessage("确定删除「${e.name}」吗？")
                    .setPositiveButton("删除") { _, _ -> lifecycleScope.launch { withContext(Dispatchers.IO) { viewModel.slopeTemplateDao.delete(e) }; items.remove(e); adapter.notifyDataSetChanged() } }
                    .setNegativeButton("取消", null).show(); true
            }
        }
        /**
         * Reads the same items list that the load, save and delete paths replace.
         */
        override fun getItemCount(): Int = items.size
    }
}
