/*
 * A Gson type token that keeps the List<VerticalCurve> element type available after erasure.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.google.gson.reflect.TypeToken
import com.fenritor.bluetooth.survey.model.VerticalCurve

private class VerticalCurveListToken : TypeToken<List<VerticalCurve>>()
