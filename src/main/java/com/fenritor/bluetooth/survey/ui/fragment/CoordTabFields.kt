package com.fenritor.bluetooth.survey.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.ui.CoordSystemParamsViewModel

/*
 * Field helpers shared by the coordinate-system tab pages (ellipsoid, datum, plane, elevation,
 * correction), following ProjectionFragment's: text that does not parse leaves the config as it
 * is, and a focused field is never overwritten while the user types.
 */

internal fun bindConfigDouble(
    et: EditText,
    viewModel: CoordSystemParamsViewModel,
    transform: (TransformConfig, Double) -> TransformConfig
) {
    et.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
        override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {}
        override fun afterTextChanged(s: Editable?) {
            val v = s?.toString()?.toDoubleOrNull() ?: return
            viewModel.updateConfig { cfg -> transform(cfg, v) }
        }
    })
}

internal fun setConfigText(et: EditText, v: Double) {
    if (et.hasFocus()) return
    val text = if (v == v.toLong().toDouble()) v.toLong().toString() else v.toString()
    if (et.text?.toString() == text) return
    et.setText(text)
}

internal fun <T> setupConfigDropdown(
    actv: AutoCompleteTextView,
    values: Array<T>,
    label: (T) -> String,
    onPick: (T) -> Unit
) {
    actv.setAdapter(ArrayAdapter(actv.context, android.R.layout.simple_dropdown_item_1line, values.map(label)))
    actv.setOnItemClickListener { _, _, pos, _ -> onPick(values[pos]) }
}
