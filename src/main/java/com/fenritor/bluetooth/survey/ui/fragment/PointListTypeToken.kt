package com.fenritor.bluetooth.survey.ui.fragment

import com.google.gson.reflect.TypeToken
import com.fenritor.bluetooth.survey.model.SurveyPoint

/**
 * Gson type token for a list of survey points.
 */

internal class PointListTypeToken : TypeToken<List<SurveyPoint>>()
