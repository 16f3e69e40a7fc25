/*
 * Shows the widening entries of one road in a list and lets the user add, edit and delete them.
 * The road id comes from the "road_id" argument, and the rows are loaded on the IO dispatcher into
 * the shared items list that the adapter reads. Adding and editing use one dialog built in code.
 * Saving inserts through the view model's widening DAO and then reloads the whole list, while a
 * long-press delete removes the row locally after the DAO call.
 */
package com.fenritor.bluetooth.survey.ui.road.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.model.road.WideningEntity
import com.fenritor.bluetooth.survey.ui.road.RoadDesignViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WideningListFragment : Fragment() {
    /**
     * Lazy because requireActivity only works once the fragment is attached; the first access
     * happens inside the load coroutine started in onViewCreated.
     */
    private val viewModel: RoadDesignViewModel by lazy {
        requireActivity().application.let { RoadDesignViewModel.getInstance(it) }
    }
    private val adapter = WAdapter()
    /**
     * Backing list shared by the adapter, the dialogs and the delete handler; it is only changed
     * on the main thread after each IO call returns.
     */
    private val items = mutableListOf<WideningEntity>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_road_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument yields -1, which is then passed to the query as is.
        val roadId = arguments?.getLong("road_id", -1L) ?: -1L
        val rv = view.findViewById<RecyclerView>(R.id.rv_list)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter
        view.findViewById<View>(R.id.fab_add).setOnClickListener { showEditDialog(null) }

        lifecycleScope.launch {
            val list = withContext(Dispatchers.IO) { viewModel.getWidenings(roadId) }
            // The whole list is replaced, so the adapter is told that every row may have changed.
            items.clear(); items.addAll(list); adapter.notifyDataSetChanged()
        }
    }

    /**
     * A null entry means create with default values; otherwise the fields start from the entry's
     * values.
     */
    private fun showEditDialog(existing: WideningEntity?) {
        val ctx = requireContext()
        val layout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(60, 40, 60, 20)
        }
        val etStart = addEt(ctx, layout, "起点桩号", existing?.startChainage?.toString() ?: "0")
        val etEnd = addEt(ctx, layout, "终点桩号", existing?.endChainage?.toString() ?: "100")
        val etStartW = addEt(ctx, layout, "起点加宽 (m)", existing?.startWidth?.toString() ?: "0")
        val etEndW = addEt(ctx, layout, "终点加宽 (m)", existing?.endWidth?.toString() ?: "1.5")
        val sides = arrayOf("左侧", "右侧", "双侧")
        val sideVals = arrayOf("left", "right", "both")
        // indexOf gives -1 for a null or unknown side, so new entries and unknown values start on
        // index 1, the right side.
        var sideIdx = sideVals.indexOf(existing?.side).let { if (it >= 0) it else 1 }

        AlertDialog.Builder(ctx)
            .setTitle(if (existing == null) "新增加宽" else "编辑加宽")
            .setView(layout)
            .setSingleChoiceItems(sides, sideIdx) { _, w -> sideIdx = w }
            .setPositiveButton("保存") { _, _ ->
                val roadId = arguments?.getLong("road_id", -1L) ?: -1L
                // New entries go after the highest existing sequence number
                val seq = existing?.seq ?: (items.maxOfOrNull { it.seq } ?: 0) + 1
                // With sequences 1 and 3 loaded, a new entry gets 4, and with none loaded it gets
                // 1. An edited entry keeps its own id and seq, while a new one passes id 0. Text
                // that does not parse as a number is stored as 0.0.
                val w = WideningEntity(
                    id = existing?.id ?: 0, roadId = roadId, seq = seq,
                    startChainage = etStart.text.toString().toDoubleOrNull() ?: 0.0,
                    endChainage = etEnd.text.toString().toDoubleOrNull() ?: 0.0,
                    startWidth = etStartW.text.toString().toDoubleOrNull() ?: 0.0,
                    endWidth = etEndW.text.toString().toDoubleOrNull() ?: 0.0,
                    side = sideVals[sideIdx]
                )
                // After the insert the list is reloaded rather than patched, so the rows show
                // whatever order getWidenings returns.
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) { viewModel.wideningDao.insert(w) }
                    val list = withContext(Dispatchers.IO) { viewModel.getWidenings(roadId) }
                    items.clear(); items.addAll(list); adapter.notifyDataSetChanged()
                    android.widget.Toast.makeText(ctx, "已保存", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Wraps each EditText in a TextInputLayout so the label works as a floating hint. The input
     * type allows decimals and a minus sign.
     */
    private fun addEt(ctx: Context, layout: android.widget.LinearLayout, hint: String, s: String): EditText {
        val til = TextInputLayout(ctx); til.hint = hint
        val et = EditText(til.context)
        et.setText(s); et.inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
        til.addView(et); layout.addView(til)
        return et
    }

    inner class WAdapter : RecyclerView.Adapter<WAdapter.VH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = android.view.LayoutInflater.from(parent.context).inflate(R.layout.item_road_element, parent, false)
            return VH(v)
        }
        override fun onBindViewHolder(holder: VH, position: Int) {
            val e = items[position]
            // Any side other than left or right, including null, is shown as both sides.
            val sn = when (e.side) { "left" -> "左侧"; "right" -> "右侧"; else -> "双侧" }
            holder.t1.text = "#${e.seq} $sn ${e.startChainage} → ${e.endChainage}"
            holder.t2.text = "加宽: ${e.startWidth}m → ${e.endWidth}m"
            // The listener captures the bound entry, so the edit dialog opens with that row's
            // values.
            holder.itemView.setOnClickListener { showEditDialog(e) }
            holder.itemView.setOnLongClickListener {
                AlertDialog.Builder(holder.itemView.context)
                    .setTitle("删除加宽").setMessage("确定删除吗？")
                    .setPositiveButton("删除") { _, _ ->
                        lifecycleScope.launch {
                            // The deleted row is then removed from the local list by equality,
                            // with no reload from the DAO.
                            withContext(Dispatchers.IO) { viewModel.wideningDao.delete(e) }
                            items.remove(e); notifyDataSetChanged()
                        }
                    }.setNegativeButton("取消", null).show(); true
            }
        }
        /**
         * Reads the fragment's items list directly, so the count changes as soon as that list is
         * modified.
         */
        override fun getItemCount() = items.size
        /**
         * Looks up both text views once per holder so that binding only sets their text.
         */
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val t1: TextView = v.findViewById(R.id.tv_title)
            val t2: TextView = v.findViewById(R.id.tv_subtitle)
        }
    }
}
