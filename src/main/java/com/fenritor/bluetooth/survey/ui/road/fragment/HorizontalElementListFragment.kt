/*
 * Shows a road's horizontal alignment elements in a list and lets the user add, edit or delete
 * them through dialogs. On view creation it reads the road id from the arguments, loads the road
 * on the IO dispatcher and then loads that road's elements into a shared mutable list, which the
 * inner adapter reads by position. Each save or delete writes through the view model's DAO, asks
 * the view model to propagate the road's elements if the road has loaded, and then reloads the
 * list. If the road has not loaded yet, a new first element starts at chainage 0.0 and propagation
 * is skipped.
 */
package com.fenritor.bluetooth.survey.ui.road.fragment

import android.content.Context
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
import com.fenritor.bluetooth.survey.model.road.HorizontalElementEntity
import com.fenritor.bluetooth.survey.model.road.RoadEntity
import com.fenritor.bluetooth.survey.ui.road.RoadDesignViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 线元列表（平曲线）.
 * 新增、编辑或删除线元后调用 propagateAndSaveElements() 更新该道路的线元.
 */
class HorizontalElementListFragment : Fragment() {

    /**
     * Lazy, so requireActivity is only called on first use, after the fragment is attached.
     */
    private val viewModel by lazy {
        RoadDesignViewModel.getInstance(requireActivity().application)
    }
    /**
     * Stays null until loadRoad's query returns; while it is null, save and delete skip
     * propagation.
     */
    private var road: RoadEntity? = null
    private val adapter = ElementAdapter()
    /**
     * The adapter reads this list, and the edit dialog reads it to pick the next seq and start
     * chainage; loadElements replaces its whole content.
     */
    private val items = mutableListOf<HorizontalElementEntity>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_road_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to -1 when the argument is missing, and that value is then queried as is.
        val roadId = arguments?.getLong("road_id", -1L) ?: -1L

        val rv = view.findViewById<RecyclerView>(R.id.rv_list)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter

        view.findViewById<View>(R.id.fab_add).setOnClickListener { showEditDialog(null) }

        loadRoad(roadId)
    }

    /**
     * Elements are loaded only after the road query returns, so road is already set when the list
     * first appears.
     */
    private fun loadRoad(roadId: Long) {
        lifecycleScope.launch {
            road = withContext(Dispatchers.IO) { viewModel.getRoad(roadId) }
            loadElements(roadId)
        }
    }

    /**
     * The list is cleared and refilled after the IO query returns, and then the whole list is
     * redrawn.
     */
    private fun loadElements(roadId: Long) {
        lifecycleScope.launch {
            val list = withContext(Dispatchers.IO) { viewModel.getHorizontalElements(roadId) }
            items.clear()
            items.addAll(list)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * A null existing means a new element; otherwise id, seq and start chainage are kept from
     * existing, and the other fields come from the form.
     */
    private fun showEditDialog(existing: HorizontalElementEntity?) {
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(60, 40, 60, 20)
        }

        val types = arrayOf("直线", "左缓和曲线", "右缓和曲线", "左圆曲线", "右圆曲线")
        val typeCodes = arrayOf("straight", "spiral_left", "spiral_right", "circle_left", "circle_right")
        // indexOf gives -1 for a null or unknown type, and the clamp turns that into 0 so that the
        // straight type is preselected; for example, "circle_left" gives 3.
        var selectedTypeIdx = typeCodes.indexOf(existing?.elementType).coerceAtLeast(0)

        val tvType = TextView(ctx).apply {
            text = "类型: ${types[selectedTypeIdx]}"
            textSize = 15f
            setPadding(0, 0, 0, 16)
        }
        layout.addView(tvType)

        // Wraps each field in a TextInputLayout for its hint, asks for a decimal-number keyboard,
        // and adds the field to the dialog layout in call order.
        fun addEt(hint: String, value: String): EditText {
            val til = TextInputLayout(ctx)
            til.hint = hint
            val et = EditText(til.context)
            et.setText(value)
            et.inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
            til.addView(et)
            layout.addView(til)
            return et
        }

        val etLength = addEt("线元长度 (m)", existing?.length?.toString() ?: "100")
        val etRadius = addEt("圆曲线半径 (m，直线填0)", existing?.radius?.toString() ?: "0")
        val etSpiralLen = addEt("缓和曲线长度 (m，仅缓和)", existing?.spiralLength?.toString() ?: "0")

        AlertDialog.Builder(ctx)
            .setTitle(if (existing == null) "新增线元" else "编辑线元")
            .setView(layout)
            .setSingleChoiceItems(types, selectedTypeIdx) { _, which ->
                selectedTypeIdx = which
                // The label follows the list choice, and the captured index is read again when the
                // user saves.
                tvType.text = "类型: ${types[which]}"
            }
            .setPositiveButton("保存") { _, _ ->
                val elementType = typeCodes[selectedTypeIdx]
                // Empty or unparseable input becomes 0.0.
                val len = etLength.text?.toString()?.toDoubleOrNull() ?: 0.0
                val radius = etRadius.text?.toString()?.toDoubleOrNull() ?: 0.0
                val spiralLen = etSpiralLen.text?.toString()?.toDoubleOrNull() ?: 0.0
                val roadId = arguments?.getLong("road_id", -1L) ?: -1L

                // A new element gets seq one above the current maximum (1 if the list is empty)
                // and starts where the last element ends, else at the road's start, else at 0.0.
                // The spiral parameter A is sqrt(|R|·Ls), so R=-400 and Ls=100 give A=200; it is 0
                // when either value is zero. The end chainage is start plus length, for example
                // 1200 + 100 = 1300.
                val element = HorizontalElementEntity(
                    id = existing?.id ?: 0,
                    roadId = roadId,
                    seq = existing?.seq ?: (items.maxOfOrNull { it.seq } ?: 0) + 1,
                    elementType = elementType,
                    startChainage = existing?.startChainage ?: (items.maxOfOrNull { it.endChainage } ?: road?.startChainage ?: 0.0),
                    length = len,
                    radius = radius,
                    spiralLength = spiralLen,
                    spiralParamA = if (spiralLen > 0 && radius != 0.0) kotlin.math.sqrt(kotlin.math.abs(radius) * spiralLen) else 0.0,
                    endChainage = (existing?.startChainage ?: (items.maxOfOrNull { it.endChainage } ?: road?.startChainage ?: 0.0)) + len
                )
                // The insert and the propagation run in that order on IO, so propagation sees the
                // new row; the reload and the toast follow once both have finished.
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        viewModel.horizontalElementDao.insert(element)
                        road?.let { viewModel.propagateAndSaveElements(it) }
                    }
                    loadElements(element.roadId)
                    Toast.makeText(ctx, "已保存", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * An inner class, so it binds straight from the fragment's items and can open the fragment's
     * dialogs.
     */
    inner class ElementAdapter : RecyclerView.Adapter<ElementAdapter.VH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_road_element, parent, false)
            return VH(v)
        }
        override fun onBindViewHolder(holder: VH, position: Int) {
            val e = items[position]
            // Types outside the five known codes are shown as their raw code.
            val typeLabel = when (e.elementType) {
                "straight" -> "直线"
                "circle_left" -> "左圆曲线"
                "circle_right" -> "右圆曲线"
                "spiral_left" -> "左缓和曲线"
                "spiral_right" -> "右缓和曲线"
                else -> e.elementType
            }
            holder.tvTitle.text = "#${e.seq} $typeLabel  ${e.startChainage}→${e.endChainage}"
            // A is shown with two decimals, for example 200.0 becomes "200.00".
            holder.tvSub.text = "长${e.length}m R=${e.radius} Ls=${e.spiralLength} A=${"%.2f".format(e.spiralParamA)}"
            // A tap reopens the form for this bound entity, so saving it edits that row.
            holder.itemView.setOnClickListener { showEditDialog(e) }
            holder.itemView.setOnLongClickListener {
                AlertDialog.Builder(it.context)
                    .setTitle("删除线元")
                    .setMessage("确定删除 #${e.seq} $typeLabel 吗？")
                    .setPositiveButton("删除") { _, _ ->
                        lifecycleScope.launch {
                            // Propagation and reload start only after the delete has finished on
                            // IO.
                            withContext(Dispatchers.IO) { viewModel.horizontalElementDao.delete(e) }
                            // Re-propagate after delete
                            road?.let { viewModel.propagateAndSaveElements(it) }
                            loadElements(e.roadId)
                        }
                    }
                    .setNegativeButton("取消", null)
                    .show()
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }
        }
        override fun getItemCount() = items.size
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val tvTitle: TextView = v.findViewById(R.id.tv_title)
            val tvSub: TextView = v.findViewById(R.id.tv_subtitle)
        }
    }
}
