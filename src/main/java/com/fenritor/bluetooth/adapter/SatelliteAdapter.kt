/*
 * Shows one row per satellite from a list that updateData replaces wholesale. Each bind colors the
 * label by constellation, prints elevation and azimuth in whole degrees and the SNR, and colors a
 * status dot by whether the satellite is active.
 */
package com.fenritor.bluetooth.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.databinding.ItemSatelliteBinding
import com.fenritor.bluetooth.model.ConstellationType
import com.fenritor.bluetooth.model.SatelliteInfo

class SatelliteAdapter : RecyclerView.Adapter<SatelliteAdapter.ViewHolder>() {
    
    private val constellationColors = mapOf(
        ConstellationType.GPS to Color.parseColor("#4CAF50"),
        ConstellationType.GLONASS to Color.parseColor("#FF9800"),
        ConstellationType.BEIDOU to Color.parseColor("#F44336"),
        ConstellationType.GALILEO to Color.parseColor("#2196F3"),
        ConstellationType.SBAS to Color.parseColor("#9E9E9E"),
        ConstellationType.QZSS to Color.parseColor("#9C27B0"),
        ConstellationType.UNKNOWN to Color.parseColor("#607D8B")
    )
    
    private val activeColor = Color.parseColor("#4CAF50")
    private val inactiveColor = Color.parseColor("#9E9E9E")
    
    /**
     * The list given to updateData is stored as is, so rows show what it holds when they are
     * bound.
     */
    private var satellites: List<SatelliteInfo> = emptyList()
    
    fun updateData(newSatellites: List<SatelliteInfo>) {
        satellites = newSatellites
        // No diff is computed, so every update rebinds all rows.
        notifyDataSetChanged()
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSatelliteBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }
    
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val sat = satellites[position]
        // A constellation missing from the map falls back to the same color as UNKNOWN.
        val color = constellationColors[sat.constellation] ?: Color.parseColor("#607D8B")
        
        holder.binding.apply {
            tvSatLabel.text = sat.label
            tvSatLabel.setTextColor(color)
            
            // toInt drops the fraction, so an elevation of 45.9 shows as "45°".
            tvElevation.text = "${sat.elevation.toInt()}°"
            tvAzimuth.text = "${sat.azimuth.toInt()}°"
            // An SNR of zero or below is shown as "--" instead of a number.
            tvSnr.text = if (sat.snr > 0) "${sat.snr.toInt()}" else "--"
            
            tvStatus.text = "●"
            tvStatus.setTextColor(if (sat.isActive) activeColor else inactiveColor)
        }
    }
    
    override fun getItemCount(): Int = satellites.size
    
    /**
     * The binding is kept public so onBindViewHolder can reach the row views directly.
     */
    class ViewHolder(val binding: ItemSatelliteBinding) : RecyclerView.ViewHolder(binding.root)
}
