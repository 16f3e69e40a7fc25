/*
 * Lists, adds, edits and deletes the StationEquationEntity rows of one road, chosen by the
 * "road_id" argument. onViewCreated loads the rows on the IO dispatcher into the shared items list
 * that EqAdapter renders. The add button and row taps open showEditDialog, which inserts the
 * entity and reloads the whole list. A long press deletes a row and drops it from items. Every
 * change to items runs in lifecycleScope after the IO work returns, and each is followed by
 * notifyDataSetChanged.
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
import com.fenritor.bluetooth.survey.model.road.StationEquationEntity
import com.fenritor.bluetooth.survey.ui.road.RoadDesignViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StationEquationListFragment : Fragment() {

    /**
     * Lazy, so requireActivity is first called from onViewCreated's coroutine, when the fragment
     * is already attached.
     */
    private val viewModel by lazy {
        val app = requireActivity().application
        RoadDesignViewModel.getInstance(app)
    }

    internal val adapter = EqAdapter()
    /**
     * Backing list for EqAdapter; it is replaced or shrunk only on the main thread, and the
     * adapter is notified each time.
     */
    internal val items = mutableListOf<StationEquationEntity>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_road_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument gives -1, which is used as is for the query and for any new entity
        // saved here.
        val roadId = arguments?.getLong("road_id", -1L) ?: -1L
        val rv = view.findViewById<RecyclerView>(R.id.rv_list)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter

        view.findViewById<View>(R.id.fab_add).setOnClickListener { showEditDialog(null) }

        lifecycleScope.launch {
            // The DAO call runs on IO, and the list is swapped in after resuming on
            // lifecycleScope's main dispatcher.
            val list = withContext(Dispatchers.IO) { viewModel.stationEquationDao.getListByRoadId(roadId) }
            items.clear(); items.addAll(list); adapter.notifyDataSetChanged()
        }
    }

    private fun showEditDialog(existing: StationEquationEntity?) {
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(60, 40, 60, 20) }

        fun addEt(hint: String, v: String): EditText {
            val til = TextInputLayout(ctx).apply { this.hint = hint }
            // The stored value is prefilled, or "100" for a new entry; the input type is decimal
            // numbers.
            val et = EditText(til.context).apply { setText(v); inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL }
            til.addView(et); layout.addView(til); return et
        }

        val etBefore = addEt("断链前桩号 (连续)", existing?.chainageBefore?.toString() ?: "100")
        val etAfter = addEt("断链后桩号 (显示)", existing?.chainageAfter?.toString() ?: "100")

        val types = arrayOf("短链", "长链")
        val typeVals = arrayOf("short_chain", "long_chain")
        // indexOf returns -1 for a null existing or an unknown type, which falls back to index 0;
        // "long_chain" gives 1.
        var typeIdx = typeVals.indexOf(existing?.type).let { if (it < 0) 0 else it }

        AlertDialog.Builder(ctx)
            .setTitle(if (existing == null) "新增断链" else "编辑断链")
            .setView(layout)
            .setSingleChoiceItems(types, typeIdx) { _, w -> typeIdx = w }
            .setPositiveButton("保存") { _, _ ->
                val roadId = arguments?.getLong("road_id", -1L) ?: -1L
                // New entries take the highest seq plus one, so seqs 1, 2 and 5 give 6 and an
                // empty list gives 1; edits keep their seq.
                val seq = if (existing == null) (items.maxOfOrNull { it.seq } ?: 0) + 1 else existing.seq
                // Unparsable fields become 0.0; new entries use id 0L, while edits carry the
                // existing id.
                val eq = StationEquationEntity(
                    id = existing?.id ?: 0L,
                    roadId = roadId,
                    seq = seq,
                    chainageBefore = etBefore.text.toString().toDoubleOrNull() ?: 0.0,
                    chainageAfter = etAfter.text.toString().toDoubleOrNull() ?: 0.0,
                    type = typeVals[typeIdx]
                )
                // The list is reloaded after the insert instead of patching items, so the screen
                // shows the stored rows.
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) { viewModel.stationEquationDao.insert(eq) }
                    val list = withContext(Dispatchers.IO) { viewModel.stationEquationDao.getListByRoadId(roadId) }
                    items.clear(); items.addAll(list); adapter.notifyDataSetChanged()
                    Toast.makeText(ctx, "已保存", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    internal inner class EqAdapter : RecyclerView.Adapter<EqAdapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val t1: TextView = v.findViewById(R.id.tv_title)
            val t2: TextView = v.findViewById(R.id.tv_subtitle)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_road_element, parent, false))
        override fun getItemCount() = items.size
        override fun onBindViewHolder(h: VH, pos: Int) {
            val e = items[pos]
            // Any type other than "long_chain" is shown with the short-chain label.
            h.t1.text = "#${e.seq} ${if (e.type == "long_chain") "长链" else "短链"}"
            // The difference is after minus before, so before 1200.0 and after 1150.0 shows -50.0.
            h.t2.text = "前 ${e.chainageBefore} → 后 ${e.chainageAfter} (差 ${e.chainageAfter - e.chainageBefore})"
            // The listeners are rebound on every bind, so they act on the row currently shown at
            // this position.
            h.itemView.setOnClickListener { showEditDialog(e) }
            h.itemView.setOnLongClickListener {
                AlertDialog.Builder(h.itemView.context).setTitle("删除断链").setMessage("确定删除吗？")
                    .setPositiveButton("删除") { _, _ ->
                        lifecycleScope.launch {
                            withContext(Dispatchers.IO) { viewModel.stationEquationDao.delete(e) }
                            // Only this entry is removed from items; the list is not reloaded from
                            // the DAO.
                            items.remove(e); notifyDataSetChanged()
                        }
                    }
                    .setNegativeButton("取消", null).show()
                // Returning true consumes the long press, so the tap listener does not also fire.
                true
            }
        }
    }
}
