/*
 * A Gson type token that keeps the List<HorizontalCurve> element type available after erasure.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.google.gson.reflect.TypeToken
import com.fenritor.bluetooth.survey.model.HorizontalCurve

private class HorizontalCurveListToken : TypeToken<List<HorizontalCurve>>()
