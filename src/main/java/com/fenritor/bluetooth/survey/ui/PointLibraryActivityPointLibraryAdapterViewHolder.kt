package com.fenritor.bluetooth.survey.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

// Row holder of the point library list
 class PointLibraryActivityPointLibraryAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
