/*
 * Wraps a LinearLayout as a RecyclerView row with no extra state.
 */
package com.fenritor.bluetooth.survey.ui

import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

class MeasurementViewHolder(container: LinearLayout) :
    RecyclerView.ViewHolder(container)
