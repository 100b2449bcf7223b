/*
 * Shows a program section's title and, once it has loaded from the backend, its list of episodes.
 * onCreateView builds the views, and onViewCreated starts the load tied to the view's lifecycle,
 * so a result that arrives after the view is gone is dropped. Tapping an episode calls the
 * listener with this fragment's section and type 0.
 */
package com.galneria.live.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galneria.live.data.ClickListenerSetList
import com.galneria.live.databinding.ActivityDetalleProgramaBinding
import com.galneria.live.databinding.ItemProgramBinding
import com.galneria.live.modelo.Program
import com.galneria.live.modelo.Seccion

/** A program's page: its title and its episodes; an episode opens the section's set list. */
class ProgramDetailFragment : Fragment() {
    /**
     * NotificationParser sets this before showing the fragment. It is not kept in the arguments,
     * so a recreated fragment has null here and taps do nothing.
     */
    var listener: ClickListenerSetList? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ActivityDetalleProgramaBinding.inflate(inflater, container, false)
        binding.titleLabel.text = seccion.titulo
        binding.lista.layoutManager = LinearLayoutManager(inflater.context)
        binding.toolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // bind finds the views again from the root, because onCreateView keeps no binding field.
        val lista = ActivityDetalleProgramaBinding.bind(view).lista
        viewLifecycleOwner.loadPrograms(seccion) { programs -> lista.adapter = EpisodesAdapter(programs) }
    }

    private inner class EpisodesAdapter(private val programs: List<Program>) : RecyclerView.Adapter<EpisodesAdapter.Holder>() {
        inner class Holder(val binding: ItemProgramBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount() = programs.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemProgramBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.binding.programName.text = programs[position].title
            // Every row passes the same section and type 0, whichever episode was tapped.
            holder.binding.root.setOnClickListener { listener?.clickListener(seccion, 0) }
        }
    }

    companion object {
        fun newInstance(seccion: Seccion) = ProgramDetailFragment().withSeccion(seccion)
    }
}
