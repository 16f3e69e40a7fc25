package com.fenritor.bluetooth.survey.ui.fragment

import android.widget.EditText

/** 点击坐标：终点选点 */
internal fun selectP2Callback(etN2: EditText, etE2: EditText): (Double, Double) -> Unit =
        object : Function2<Double, Double, Unit> {
            override fun invoke(n: Double, e: Double) {
                // Uses the same four-decimal format as the start-point callback, and writes to the
                // end-point fields.
                etN2.setText(String.format("%.4f", n))
                etE2.setText(String.format("%.4f", e))
            }
        }
