/*
 * Tabs are built from secciones, and a null list gives no tabs. Each tab gets 12 dp of padding
 * converted with the display density. A click reports the tab's current adapter position to the
 * listener given to setClickListener; before one is set, clicks do nothing.
 */
package com.galneria.live.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galneria.live.databinding.RecyclerBurguerItemBinding
import com.galneria.live.modelo.Seccion

/** The tab strip of the home screen: one tab a section, the flagged one in bold. */
class TabLayoutRecyclerAdapter(
    private val secciones: List<Seccion>?,
    private val context: Context,
) : RecyclerView.Adapter<TabLayoutRecyclerAdapter.TabHolder>() {

    private var clickListener: ((Int) -> Unit)? = null

    class TabHolder(val binding: RecyclerBurguerItemBinding) : RecyclerView.ViewHolder(binding.root)

    fun setClickListener(listener: (Int) -> Unit) {
        clickListener = listener
    }

    override fun getItemCount() = secciones?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TabHolder(
        RecyclerBurguerItemBinding.inflate(LayoutInflater.from(context), parent, false).apply {
            root.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // 12 dp in pixels, truncated: at density 2.75 this gives 33.
            val padding = (12 * context.resources.displayMetrics.density).toInt()
            title.setPadding(padding, padding, padding, padding)
        })

    override fun onBindViewHolder(holder: TabHolder, position: Int) {
        val seccion = secciones?.get(position) ?: return
        holder.binding.title.text = seccion.titulo
        holder.binding.title.setTypeface(null, if (seccion.flag) Typeface.BOLD else Typeface.NORMAL)
        // bindingAdapterPosition is read at click time, so the index is still right after items
        // move; it is NO_POSITION (-1) once the holder is unbound.
        holder.binding.root.setOnClickListener { clickListener?.invoke(holder.bindingAdapterPosition) }
    }
}
