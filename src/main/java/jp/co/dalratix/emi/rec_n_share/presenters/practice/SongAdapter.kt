/*
 * RecyclerView adapter that shows one row per string in dataSet. Each row is inflated from
 * view_song, and its string is written into tv_songfile. Tapping a row calls clickListener with
 * that row's position. The listener field is set separately through setOnItemClickListener.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.dalratix.emi.rec_n_share.R

class SongAdapter(val dataSet : Array<String>,val clickListener:(Int)->Unit) :
        RecyclerView.Adapter<SongAdapter.SongViewHolder>() {
    private val LogTag = this::class.java.simpleName
    /**
     * lateinit: reading this before setOnItemClickListener has run throws.
     */
    lateinit var listener: OnItemClickListener

    interface OnItemClickListener {
        fun onClick(view: View, pos: Int)
    }

    class SongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.tv_songfile)
        fun bind(position: Int,clickListener:(Int) -> Unit){
            // Replaces any click listener left on a recycled row. The position is captured at bind
            // time, so after an insert that does not rebind the row, it can be stale.
            itemView.setOnClickListener{clickListener(position)}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_song, parent, false)
        return SongViewHolder(view)
    }

    override fun onBindViewHolder(holder: SongViewHolder, position: Int) {
        holder.textView.text = dataSet[position]
        holder.bind(position,clickListener )
    }

    /**
     * An empty dataSet gives zero rows, so no holders are created.
     */
    override fun getItemCount(): Int = dataSet.size

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
