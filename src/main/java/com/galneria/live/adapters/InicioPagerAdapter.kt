/*
 * Each page is a vertical list fed by viewModel.content(position). Binding observes that LiveData
 * against FragmentInicio's view lifecycle and shows a loading shimmer until programs arrive, then
 * a ProgramsAdapter for them. Recycling removes the observer, so a reused holder never receives
 * another section's programs. ProgramsAdapter only fills rows and forwards clicks.
 */
package com.galneria.live.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galneria.live.data.ClickListenerSetList
import com.galneria.live.data.SwipePageListener
import com.galneria.live.databinding.ItemSimpleAdapterBinding
import com.galneria.live.databinding.ListBinding
import com.galneria.live.fragments.FragmentInicio
import com.galneria.live.modelo.Program
import com.galneria.live.modelo.Seccion
import com.galneria.live.modelo.SectionViewModel

/**
 * The pages of the home pager, one a section: the section's programs from SectionViewModel, with a
 * loading placeholder until they come. A program opens its section's set list.
 */
class InicioPagerAdapter(
    activity: FragmentActivity,
    private val secciones: MutableList<Seccion>,
    private val swipePageListener: SwipePageListener,
    private val clickListenerSetList: ClickListenerSetList,
    private val fragmentInicio: FragmentInicio,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Scoped to the activity, so section contents outlive the fragment's view and are shared with
     * anything else asking this activity for SectionViewModel.
     */
    private val viewModel = ViewModelProvider(activity).get(SectionViewModel::class.java)

    override fun getItemCount() = secciones.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        PageHolder(ListBinding.inflate(LayoutInflater.from(parent.context), parent, false).apply {
            root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            lista.layoutManager = LinearLayoutManager(parent.context)
        })

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PageHolder).bind(secciones[position], viewModel.content(position))
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as PageHolder).unbind()
    }

    private inner class PageHolder(val binding: ListBinding) : RecyclerView.ViewHolder(binding.root) {
        private var content: LiveData<List<Program>>? = null
        /**
         * One observer instance per holder, so the removeObserver in unbind finds exactly the one
         * bind registered. Each delivery replaces the whole list adapter.
         */
        private val observer = Observer<List<Program>> { programs ->
            binding.loadingShimmer.root.visibility = View.GONE
            // Every program opens its section at index 0, and the clicked program is not passed
            // on. seccion is read at click time, so it is the section of the latest bind.
            binding.lista.adapter = ProgramsAdapter(programs) { clickListenerSetList.clickListener(seccion, 0) }
        }
        private lateinit var seccion: Seccion

        fun bind(seccion: Seccion, content: LiveData<List<Program>>) {
            // Drops the previous section's observer first; otherwise a rebound holder would keep
            // getting the old LiveData's updates.
            unbind()
            this.seccion = seccion
            // If the LiveData already holds a value, observe delivers it once the owner is
            // started, so the shimmer may be hidden again at once.
            binding.loadingShimmer.root.visibility = View.VISIBLE
            binding.lista.adapter = null
            this.content = content
            // LiveData removes the observer when the fragment's view is destroyed;
            // viewLifecycleOwner throws if the fragment has no view at bind time.
            content.observe(fragmentInicio.viewLifecycleOwner, observer)
        }

        fun unbind() {
            content?.removeObserver(observer)
            content = null
        }
    }

    private class ProgramsAdapter(
        private val programs: List<Program>,
        private val onClick: (Program) -> Unit,
    ) : RecyclerView.Adapter<ProgramsAdapter.Holder>() {
        class Holder(val binding: ItemSimpleAdapterBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount() = programs.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemSimpleAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val program = programs[position]
            holder.binding.tituloMain.text = program.title
            holder.binding.titulo2.text = program.teaser
            holder.binding.imagen.setImageURI(program.image)
            holder.binding.root.setOnClickListener { onClick(program) }
        }
    }
}
