package com.fenritor.bluetooth.survey.ui.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** 已采集点的ViewHolder */
class SurveyPointViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
