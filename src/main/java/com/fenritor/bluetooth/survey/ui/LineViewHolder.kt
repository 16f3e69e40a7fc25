package com.fenritor.bluetooth.survey.ui

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/** 简单 ViewHolder */
class LineViewHolder(view: View) : RecyclerView.ViewHolder(view)
