/*
 * Shows and edits the grade change points of one road, picked by the "road_id" argument. When the
 * view is created, the points are loaded through the view model on the IO dispatcher into the
 * shared items list, which the inner adapter reads for both its count and its binding. Tapping the
 * add button or a row opens a dialog whose three numeric fields become an entity that is inserted
 * through the DAO, and then the whole list is reloaded. A long press deletes a row after
 * confirmation. The code changes items only back on the main thread, just before each
 * notifyDataSetChanged call.
 */
package com.fenritor.bluetooth.survey.ui.road.fragment

import android.content.Context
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
import com.fenritor.bluetooth.survey.model.road.VerticalElementEntity
import com.fenritor.bluetooth.survey.ui.road.RoadDesignViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 变坡点列表页
 */
class VerticalElementListFragment : Fragment() {

    /**
     * Lazy because requireActivity throws before the fragment is attached; first use happens in
     * the load coroutine or a dialog action.
     */
    private val viewModel by lazy { RoadDesignViewModel.getInstance(requireActivity().application) }
    private val adapter = VpAdapter()
    /**
     * Backing list for the adapter; loads and saves replace it whole, while a delete removes a
     * single entry.
     */
    private val items = mutableListOf<VerticalElementEntity>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_road_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument gives -1, which is then used both for the query and as the roadId of
        // new points.
        val roadId = arguments?.getLong("road_id", -1L) ?: -1L

        val rv = view.findViewById<RecyclerView>(R.id.rv_list)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter

        view.findViewById<View>(R.id.fab_add).setOnClickListener {
            showEditDialog(null)
        }

        // The query runs on IO, but clear, addAll and the notify run on the main thread, where the
        // adapter reads items.
        lifecycleScope.launch {
            val list = withContext(Dispatchers.IO) { viewModel.getVerticalElements(roadId) }
            items.clear()
            items.addAll(list)
            adapter.notifyDataSetChanged()
        }
    }

    private fun showEditDialog(existing: VerticalElementEntity?) {
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(60, 40, 60, 20)
        }

        // Each field is wrapped in a TextInputLayout so the hint floats; the signed flag matters
        // because the radius sign selects convex or concave.
        fun addEt(hint: String, value: String): EditText {
            val til = TextInputLayout(ctx).apply { this.hint = hint }
            val et = EditText(til.context).apply {
                setText(value)
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or
                        InputType.TYPE_NUMBER_FLAG_SIGNED
            }
            til.addView(et)
            layout.addView(til)
            return et
        }

        // For a new point the defaults are chainage 100, elevation 10 and radius 5000, a convex
        // curve.
        val etCh = addEt("变坡点桩号 (m)", existing?.chainage?.toString() ?: "100")
        val etElev = addEt("变坡点高程 (m)", existing?.elevation?.toString() ?: "10")
        val etR = addEt("竖曲线半径 (正=凸 负=凹)", existing?.radius?.toString() ?: "5000")

        AlertDialog.Builder(ctx)
            .setTitle(if (existing == null) "新增变坡点" else "编辑变坡点")
            .setView(layout)
            .setPositiveButton("保存") { _, _ -> saveElement(existing, etCh, etElev, etR, ctx) }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun saveElement(
        existing: VerticalElementEntity?,
        etCh: EditText, etElev: EditText, etR: EditText,
        ctx: Context
    ) {
        val roadId = arguments?.getLong("road_id", -1L) ?: -1L
        // An edit keeps its seq; a new point takes one past the highest loaded seq, so seqs 1, 2,
        // 5 give 6 and an empty list gives 1.
        val seq = existing?.seq ?: ((items.maxOfOrNull { it.seq } ?: 0) + 1)
        val vp = VerticalElementEntity(
            id = existing?.id ?: 0,
            roadId = roadId,
            seq = seq,
            chainage = etCh.text.toString().toDoubleOrNull() ?: 0.0,
            elevation = etElev.text.toString().toDoubleOrNull() ?: 0.0,
            radius = etR.text.toString().toDoubleOrNull() ?: 0.0,
        )
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { viewModel.verticalElementDao.insert(vp) }
            // The list is reloaded instead of patched locally, so it matches what the query
            // returns after the insert.
            val list = withContext(Dispatchers.IO) {
                viewModel.getVerticalElements(roadId)
            }
            items.clear()
            items.addAll(list)
            adapter.notifyDataSetChanged()
            Toast.makeText(ctx, "已保存", Toast.LENGTH_SHORT).show()
        }
    }

    inner class VpAdapter : RecyclerView.Adapter<VpAdapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val t1: TextView = v.findViewById(R.id.tv_title)
            val t2: TextView = v.findViewById(R.id.tv_subtitle)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_road_element, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            // The entity is captured by the listeners below, which are set again on each bind so
            // recycled views never act on a stale row.
            val e = items[position]
            holder.t1.text = "#${e.seq} 桩号 ${e.chainage}m"
            // Only a positive radius is shown as convex; zero falls into the concave label.
            holder.t2.text = "高程 ${e.elevation}m R=${e.radius} (${if (e.radius > 0) "凸" else "凹"})"
            holder.itemView.setOnClickListener { showEditDialog(e) }
            holder.itemView.setOnLongClickListener {
                AlertDialog.Builder(holder.itemView.context)
                    .setTitle("删除变坡点")
                    .setMessage("确定删除 #${e.seq} 吗？")
                    .setPositiveButton("删除") { _, _ ->
                        lifecycleScope.launch {
                            withContext(Dispatchers.IO) { viewModel.verticalElementDao.delete(e) }
                            // After a delete the entry is removed locally without a reload.
                            items.remove(e)
                            notifyDataSetChanged()
                        }
                    }
                    .setNegativeButton("取消", null)
                    .show()
                // Returning true consumes the long press, so the row's click listener does not
                // also open the edit dialog.
                true
            }
        }

        override fun getItemCount() = items.size
    }
}
