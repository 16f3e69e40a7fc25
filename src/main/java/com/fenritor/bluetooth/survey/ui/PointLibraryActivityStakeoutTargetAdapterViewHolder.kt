package com.fenritor.bluetooth.survey.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

// Row holder of the stakeout target list
 class PointLibraryActivityStakeoutTargetAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
