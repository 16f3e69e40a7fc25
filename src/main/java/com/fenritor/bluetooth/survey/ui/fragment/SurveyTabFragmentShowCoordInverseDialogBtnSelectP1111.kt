package com.fenritor.bluetooth.survey.ui.fragment

import android.widget.EditText

/** 点击坐标：起点选点 */
internal fun selectP1Callback(etN1: EditText, etE1: EditText): (Double, Double) -> Unit =
        object : Function2<Double, Double, Unit> {
            override fun invoke(n: Double, e: Double) {
                // Rounds to four decimals, so 3512345.67891 becomes "3512345.6789". N is written
                // before E.
                etN1.setText(String.format("%.4f", n))
                etE1.setText(String.format("%.4f", e))
            }
        }
