/*
 * Lists a section's videos with their title and image, loaded from the backend while a shimmer
 * placeholder shows. The binding exists only between onCreateView and onDestroyView. fullScreen
 * hides the list while the player takes the screen; if it is called before the view exists or
 * after it is destroyed, it does nothing.
 */
package com.galneria.live.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galneria.live.databinding.ItemSetListBinding
import com.galneria.live.databinding.ListBinding
import com.galneria.live.modelo.Program
import com.galneria.live.modelo.Seccion

/** The video list of a section, under the place of its player; in full screen only the player stays. */
class SetListFragment : Fragment() {
    /**
     * Null outside the view's lifetime, so a destroyed view is not held.
     */
    private var _binding: ListBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ListBinding.inflate(inflater, container, false)
        return _binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = _binding!!
        binding.lista.layoutManager = LinearLayoutManager(requireContext())
        // The load runs in the view's lifecycle scope, so the captured binding is used only while
        // the view is alive.
        viewLifecycleOwner.loadPrograms(seccion) { programs ->
            binding.loadingShimmer.root.visibility = View.GONE
            binding.lista.adapter = VideosAdapter(programs)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun fullScreen(fullScreen: Boolean) {
        _binding?.lista?.visibility = if (fullScreen) View.GONE else View.VISIBLE
    }

    /**
     * Rows have no click handling; they only show each program's title and image.
     */
    private class VideosAdapter(private val programs: List<Program>) : RecyclerView.Adapter<VideosAdapter.Holder>() {
        class Holder(val binding: ItemSetListBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount() = programs.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemSetListBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.binding.teaser.text = programs[position].title
            holder.binding.imagen.setImageURI(programs[position].image)
        }
    }

    companion object {
        fun newInstance(seccion: Seccion) = SetListFragment().withSeccion(seccion)
    }
}
