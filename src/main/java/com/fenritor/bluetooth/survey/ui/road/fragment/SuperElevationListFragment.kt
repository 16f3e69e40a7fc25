/*
 * Shows and edits the superelevation entries of one road, identified by the "road_id" argument.
 * Rows are loaded through RoadDesignViewModel on the IO dispatcher into the fragment's own items
 * list, which the inner adapter reads directly. The add button and a tap on a row open one dialog;
 * on saving, it builds a SuperElevationEntity, inserts it through the DAO and reloads the whole
 * list. A long press on a row asks for confirmation and then deletes that row. Each path changes
 * items on the main thread before calling notifyDataSetChanged, so the adapter never reads a list
 * that is only partly updated.
 */
package com.fenritor.bluetooth.survey.ui.road.fragment

import android.os.Bundle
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
import com.fenritor.bluetooth.survey.model.road.SuperElevationEntity
import com.fenritor.bluetooth.survey.ui.road.RoadDesignViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SuperElevationListFragment : Fragment() {

    /**
     * The view model is looked up lazily because requireActivity() throws until the fragment is
     * attached.
     */
    private val viewModel: RoadDesignViewModel by lazy { RoadDesignViewModel.getInstance(requireActivity().application) }
    private val adapter = SeAdapter()
    /**
     * Backing list shared by the loader, the save path, the delete path and the adapter; it is
     * filled only from database results.
     */
    private val items = mutableListOf<SuperElevationEntity>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_road_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument gives -1, and that value is then used both for the query and for new
        // entities.
        val roadId = arguments?.getLong("road_id", -1L) ?: -1L
        view.findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(requireContext()); adapter = this@SuperElevationListFragment.adapter
        }
        view.findViewById<View>(R.id.fab_add).setOnClickListener { showEditDialog(null) }
        lifecycleScope.launch {
            // The query runs off the main thread; the list is swapped back on the main thread
            // because lifecycleScope resumes there.
            val list = withContext(Dispatchers.IO) { viewModel.getSuperElevations(roadId) }
            items.clear(); items.addAll(list); adapter.notifyDataSetChanged()
        }
    }

    /**
     * Passing null creates a new entry with default values; passing an entity fills the fields
     * from it and keeps its id and seq.
     */
    private fun showEditDialog(existing: SuperElevationEntity?) {
        val ctx = requireContext()
        // setPadding takes raw pixels, so the margins vary with screen density.
        val layout = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(60, 40, 60, 20) }
        fun addEt(hint: String, s: String): EditText {
            val til = TextInputLayout(ctx).apply { this.hint = hint }
            // The signed flag is needed because cross slopes can be negative, as the default of -2
            // shows.
            val et = EditText(til.context).apply { setText(s); inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED }
            til.addView(et); layout.addView(til); return et
        }
        val etStart = addEt("起点桩号", existing?.startChainage?.toString() ?: "0")
        val etEnd = addEt("终点桩号", existing?.endChainage?.toString() ?: "100")
        val etStartSlope = addEt("起点横坡 (%)", existing?.startCrossSlope?.toString() ?: "-2")
        val etEndSlope = addEt("终点横坡 (%)", existing?.endCrossSlope?.toString() ?: "3")
        AlertDialog.Builder(ctx).setTitle(if (existing == null) "新增超高" else "编辑超高")
            .setView(layout)
            .setPositiveButton("保存") { _, _ ->
                val roadId = arguments?.getLong("road_id", -1L) ?: -1L
                // Text that does not parse becomes 0.0 rather than blocking the save. For a new
                // entry with existing seq values 1, 2 and 5, seq becomes 6; with an empty list it
                // becomes 1.
                val se = SuperElevationEntity(
                    id = existing?.id ?: 0, roadId = roadId,
                    // New entries go after the highest existing sequence number
                    seq = if (existing == null) (items.maxOfOrNull { it.seq } ?: 0) + 1 else existing.seq,
                    startChainage = etStart.text.toString().toDoubleOrNull() ?: 0.0,
                    endChainage = etEnd.text.toString().toDoubleOrNull() ?: 0.0,
                    startCrossSlope = etStartSlope.text.toString().toDoubleOrNull() ?: 0.0,
                    endCrossSlope = etEndSlope.text.toString().toDoubleOrNull() ?: 0.0
                )
                // The insert finishes before the reload starts, so the reloaded list includes the
                // saved row.
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) { viewModel.superElevationDao.insert(se) }
                    val list = withContext(Dispatchers.IO) { viewModel.getSuperElevations(roadId) }
                    items.clear(); items.addAll(list); adapter.notifyDataSetChanged()
                    Toast.makeText(ctx, "已保存", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null).show()
    }

    inner class SeAdapter : RecyclerView.Adapter<SeAdapter.VH>() {
        inner class VH(view: View) : RecyclerView.ViewHolder(view) {
            val t1: TextView = view.findViewById(R.id.tv_title)
            val t2: TextView = view.findViewById(R.id.tv_subtitle)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_road_element, parent, false))
        }
        /**
         * The count comes from the fragment's items list, so it changes only when that list is
         * replaced or trimmed.
         */
        override fun getItemCount() = items.size
        override fun onBindViewHolder(holder: VH, position: Int) {
            val e = items[position]
            holder.t1.text = "#${e.seq} ${e.startChainage} → ${e.endChainage}"
            holder.t2.text = "横坡: ${e.startCrossSlope}% → ${e.endCrossSlope}%"
            // The click captures this row's entity, which the dialog then edits.
            holder.itemView.setOnClickListener { showEditDialog(e) }
            holder.itemView.setOnLongClickListener {
                AlertDialog.Builder(holder.itemView.context).setTitle("删除超高")
                    .setMessage("确定删除吗？")
                    .setPositiveButton("删除") { _, _ ->
                        lifecycleScope.launch {
                            // The row is removed from the screen only after the database delete
                            // has returned.
                            withContext(Dispatchers.IO) { viewModel.superElevationDao.delete(e) }
                            items.remove(e); notifyDataSetChanged()
                        }
                    }
                    .setNegativeButton("取消", null).show()
                // Returning true consumes the long press, so the normal click does not also fire.
                true
            }
        }
    }
}
