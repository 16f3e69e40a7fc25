/*
 * Shows the intersection points of one road, whose id comes from the "road_id" fragment argument,
 * and lets the user add or edit a point through a form dialog and delete one with a long press. On
 * view creation the road and its points are read on the IO dispatcher into `items`, which the
 * inner adapter renders directly. Saving inserts the entity through the view model's DAO, then
 * calls `convertIntersectionsToElements` for the loaded road, then re-reads the list. `road` and
 * `items` are shared between the fragment and its adapter, and `road` stays null until the first
 * load finishes, so a save or delete before then skips the conversion.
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
import com.fenritor.bluetooth.survey.model.road.IntersectionPointEntity
import com.fenritor.bluetooth.survey.model.road.RoadEntity
import com.fenritor.bluetooth.survey.ui.road.RoadDesignViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 交点列表 */
class IntersectionListFragment : Fragment() {
    // 使用 getInstance(Application) 取得共享的 ViewModel 实例
    private val viewModel by lazy { RoadDesignViewModel.getInstance(requireActivity().application) }
    /**
     * Inner class, so it reads this fragment's `items` and calls `showEditDialog`; the list must
     * be updated before each `notifyDataSetChanged`.
     */
    private val adapter = JdAdapter()
    private val items = mutableListOf<IntersectionPointEntity>()
    private var road: RoadEntity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_road_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to -1 when the argument is missing, and that value is passed unchanged to the
        // view model queries.
        val roadId = arguments?.getLong("road_id", -1L) ?: -1L
        val rv = view.findViewById<RecyclerView>(R.id.rv_list)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter

        view.findViewById<View>(R.id.fab_add).setOnClickListener { showEditDialog(null) }

        // The road is fetched first and the points second, so `road` is already set by the time
        // the list appears.
        lifecycleScope.launch {
            road = withContext(Dispatchers.IO) { viewModel.getRoad(roadId) }
            val list = withContext(Dispatchers.IO) { viewModel.getIntersections(roadId) }
            items.clear(); items.addAll(list)
            adapter.notifyDataSetChanged()
        }
    }

    private fun showEditDialog(existing: IntersectionPointEntity?) {
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(60, 40, 60, 20)
        }
        // The default name counts rows, so with 3 points it is "JD4". The text input type is
        // applied after `addEt`, replacing its numeric type so letters can be typed.
        val etName  = addEt(ctx, layout, "交点名 (如 JD1)", existing?.name ?: "JD${items.size+1}").apply { inputType = InputType.TYPE_CLASS_TEXT }
        val etN     = addEt(ctx, layout, "北坐标 N", existing?.north?.toString() ?: "0")
        val etE     = addEt(ctx, layout, "东坐标 E", existing?.east?.toString() ?: "0")
        // The sign of the radius gives the turn direction, right positive and left negative, with
        // 500 as the default.
        val etR     = addEt(ctx, layout, "圆曲线半径 (右偏正/左偏负)", existing?.radius?.toString() ?: "500")
        val etLsIn  = addEt(ctx, layout, "前缓和曲线长 (m)", existing?.spiralLengthIn?.toString() ?: "0")
        val etLsOut = addEt(ctx, layout, "后缓和曲线长 (m)", existing?.spiralLengthOut?.toString() ?: "0")

        AlertDialog.Builder(ctx)
            .setTitle(if (existing == null) "新增交点" else "编辑交点")
            .setView(layout)
            .setPositiveButton("保存") { _, _ ->
                val roadId = arguments?.getLong("road_id", -1L) ?: -1L
                // A new point takes the highest seq plus one, so seqs 1, 2, 5 give 6 and an empty
                // list gives 1. An edited point keeps its seq. Because the default name counts
                // rows, the same case shows "JD4" with seq 6.
                val seq = if (existing == null) (items.maxOfOrNull { it.seq } ?: 0)+1 else existing.seq
                // Id 0 marks a new row and an edit reuses the existing id. Any field that doesn't
                // parse is stored as 0.0.
                val ip = IntersectionPointEntity(
                    id               = existing?.id ?: 0,
                    roadId           = roadId,
                    seq              = seq,
                    name             = etName.text.toString().ifEmpty { "JD$seq" },
                    north            = etN.text.toString().toDoubleOrNull() ?: 0.0,
                    east             = etE.text.toString().toDoubleOrNull() ?: 0.0,
                    radius           = etR.text.toString().toDoubleOrNull() ?: 0.0,
                    spiralLengthIn   = etLsIn.text.toString().toDoubleOrNull() ?: 0.0,
                    spiralLengthOut  = etLsOut.text.toString().toDoubleOrNull() ?: 0.0
                )
                // The insert and the conversion share one IO block, so the elements are rebuilt
                // from data that already includes this point.
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        viewModel.intersectionPointDao.insert(ip)
                        road?.let { viewModel.convertIntersectionsToElements(it) }
                    }
                    val list = withContext(Dispatchers.IO) { viewModel.getIntersections(roadId) }
                    items.clear(); items.addAll(list)
                    adapter.notifyDataSetChanged()
                    Toast.makeText(ctx, "已保存并转换为线元", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Wraps a new EditText in a TextInputLayout with the hint, adds it to the dialog layout, and
     * returns the field so its text can be read on save. The default input type allows signed
     * decimals.
     */
    private fun addEt(ctx: Context, layout: LinearLayout, hint: String, default: String): EditText {
        val til = TextInputLayout(ctx).also { it.hint = hint }
        val et = EditText(til.context).also {
            it.setText(default)
            it.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        }
        til.addView(et)
        layout.addView(til)
        return et
    }

    inner class JdAdapter : RecyclerView.Adapter<JdAdapter.VH>() {

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val t1: TextView = v.findViewById(R.id.tv_title)
            val t2: TextView = v.findViewById(R.id.tv_subtitle)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_road_element, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val e = items[position]
            holder.t1.text = "#${e.seq} ${e.name}"
            // Coordinates show three decimals, and the radius and spiral lengths show one.
            holder.t2.text = "N=%.3f E=%.3f R=%.1f LsIn=%.1f LsOut=%.1f".format(e.north, e.east, e.radius, e.spiralLengthIn, e.spiralLengthOut)
            // Captures this row's entity, so the dialog edits it and keeps its id and seq.
            holder.itemView.setOnClickListener { showEditDialog(e) }
            holder.itemView.setOnLongClickListener {
                AlertDialog.Builder(holder.itemView.context)
                    .setTitle("删除交点").setMessage("确定删除 ${e.name} 吗？")
                    .setPositiveButton("删除") { _, _ ->
                        lifecycleScope.launch {
                            withContext(Dispatchers.IO) { viewModel.intersectionPointDao.delete(e) }
                            road?.let { viewModel.convertIntersectionsToElements(it) }
                            // Removes the row from the local list instead of reloading it from the
                            // DAO.
                            items.remove(e); notifyDataSetChanged()
                        }
                    }.setNegativeButton("取消", null).show()
                // Returning true consumes the long press, so the click listener doesn't also open
                // the edit dialog.
                true
            }
        }
        override fun getItemCount() = items.size
    }
}
