/*
 * Hosts a home screen made of a ViewPager2 of sections, a horizontal RecyclerView acting as a tab
 * strip, a swipe-to-refresh and a header whose logo and avatar follow night mode and session
 * state. Sections arrive in the arguments bundle built by newInstance; onCreate reads them and,
 * unless the update flag is set, asks the activity-scoped SectionViewModel for their content.
 * onViewCreated wires pager, tabs and listeners, and page selection flows into positionMain and
 * the per-section flags. A refresh or a session change calls updateData, which rebuilds this
 * fragment's view and asks the view model to reload the current section. Section clicks route
 * through clickListener to NotificationParser by type code.
 */
package com.galneria.live.fragments

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.os.BadParcelableException
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galneria.live.adapters.InicioPagerAdapter
import com.galneria.live.adapters.TabLayoutRecyclerAdapter
import com.galneria.live.analytics.sendNavigationEvent
import com.galneria.live.comun.ApplicationPreferences
import com.galneria.live.comun.loadUrl
import com.galneria.live.data.ClickListenerSetList
import com.galneria.live.data.NotificationParser
import com.galneria.live.data.SwipePageListener
import com.galneria.live.databinding.FragmentInicioBinding
import com.galneria.live.modelo.ContentDynamic
import com.galneria.live.modelo.Seccion
import com.galneria.live.modelo.SectionViewModel
import com.galneria.live.utils.Global
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pm.auth.analytics.Ana
import com.pm.auth.data.sessionData.getName
import com.pm.auth.data.sessionData.getSessionStatus
import com.pm.auth.data.sessionData.getURL
import com.pm.logs.log.Logger
import kotlin.jvm.internal.Ref

class FragmentInicio : Fragment(), FragmentHome, SwipePageListener, ClickListenerSetList {
    /**
     * Valid only once onCreateView has run; before that the !! throws.
     */
    private val binding get() = _binding!!
    private var _binding: FragmentInicioBinding? = null

    private var contentDynamic: ContentDynamic? = null
    var seccionesList: List<Seccion>? = null
    var positionMain = 0
    private var isSectionsShowing = false
    /**
     * Handed to NotificationParser so that the juez and program detail screens report their
     * section clicks back into clickListener here.
     */
    private val clickListenerSetList: ClickListenerSetList = this

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Keeps only the night bits, so the value is UI_MODE_NIGHT_NO, UI_MODE_NIGHT_YES or
        // UI_MODE_NIGHT_UNDEFINED.
        val currentNightMode = (resources.configuration.uiMode
                and Configuration.UI_MODE_NIGHT_MASK)
        UIModeChange(currentNightMode)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentInicioBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val valor = "FragmentInicio"
        val tipo = "Inicio"
        ApplicationPreferences.saveStringValue(context, "key_tipo", valor)
        ApplicationPreferences.saveStringValue(context, "key_tipo_screen", tipo)
        arguments?.let {
            try {
               // If parceling fails, the exception is logged and reported, and seccionesList keeps
               // whatever value it already had.
               seccionesList = it.getParcelableArrayList(ARG_SERVICE)
            } catch (e: BadParcelableException) {
                Logger.log(e)
                FirebaseCrashlytics.getInstance().recordException(BadParcelableException(" ${e.message} ${e.cause} listado::  $seccionesList"))
            }
            // A missing flag reads as false, so content is requested from index 0 unless
            // newInstance was called with update = true.
            if (!it.getBoolean(UPDATE))
                activity?.let { act ->
                    seccionesList?.let { seccList ->
                        ViewModelProvider(act).get(SectionViewModel::class.java).requestContent(seccList, 0)
                    }
                }
            contentDynamic = it.getParcelable("parcelableContentDynamic")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
            false)
        // Mutable int box shared by the page callback and the posted tab-scroll blocks; it holds
        // the last selected page and starts at 0.
        val flagTab = Ref.IntRef()
        val currentNightMode = (resources.configuration.uiMode
                and Configuration.UI_MODE_NIGHT_MASK)
        UIModeChange(currentNightMode)
        with(binding) {

            changeVisibility()
            Global.LoginVisibility.changeVisibility.observe(viewLifecycleOwner) {
                changeVisibility()
            }

            seccionesList?.let {
                val inicioPagerAdapter = InicioPagerAdapter(
                    requireActivity(),
                    it.toMutableList(),
                    this@FragmentInicio,
                    this@FragmentInicio,
                    this@FragmentInicio,
                )

                inicioPagerAdapter.notifyDataSetChanged()
                // Keeps two pages on each side of the current one alive.
                pager.offscreenPageLimit = 2
                pager.adapter = inicioPagerAdapter

                // Keeps the selected tab in sync with the visible page
                pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        flagTab.element = position
                        positionMain = position
                        changeFlags(seccionesList, position)
                    }
                })
                with(it) {
                    // Inside with(it) the receiver is a List, so setEnabled resolves to this
                    // fragment's override and turns on user swiping of the pager.
                    setEnabled(true)
                }

                tabLayout.layoutManager = linearLayoutManager

                TabLayoutRecyclerAdapter(seccionesList, requireContext()).let { tabAdapter ->
                    tabAdapter.setClickListener { position ->
                        onTabLayoutClick(position)
                    }
                    tabLayout.adapter = tabAdapter
                }

                // Posted so it runs after the tab strip has laid out; while page 0 is selected it
                // brings the middle tab to the start, e.g. with 10 tabs item 5 is scrolled to
                // offset 0.
                tabLayout.post {
                    if (flagTab.element == 0) {
                        linearLayoutManager.scrollToPositionWithOffset((tabLayout.adapter?.itemCount ?: 0) / 2, 0)
                    }
                }
            }

            swipeToRefresh.setOnRefreshListener {
                updateData(pager.currentItem, pager.adapter)
                // Sends the navigation event when refreshing the first section
                if (binding.pager.currentItem == 0) {
                    // Only the first section's event is sent here; the pager is read again through
                    // binding after updateData has queued the reattach.
                    seccionesList?.get(binding.pager.currentItem)?.formatoFirebase()?.let {
                        sendNavigationEvent((activity as Activity), it)
                    }
                }
            }

            // Debug label combining the version string resource with a fixed version literal.
            binding.debugMode.text = String.format("DEBUG %s: %s", getString(com.galneria.live.R.string.version), "4.2.35")

            // Both logo views do the same thing; only one is visible at a time, depending on
            // UIModeChange.
            ivLogoInicio.setOnClickListener {
                try {
                    // Smooth-scrolls to the first section; the tab strip is re-centred only if
                    // flagTab reads 0 when the posted block runs.
                    pager.setCurrentItem(0, true)
                    tabLayout.post {
                        if (flagTab.element == 0) {
                            linearLayoutManager.scrollToPositionWithOffset((tabLayout.adapter?.itemCount ?: 0) / 2, 0)
                        }
                    }
                } catch (e: Exception) {
                    Log.d("DERROR", e.message.toString())
                }
            }

            ivLogoInicioDay.setOnClickListener {
                try {
                    pager.setCurrentItem(0, true)
                    tabLayout.post {
                        if (flagTab.element == 0) {
                            linearLayoutManager.scrollToPositionWithOffset((tabLayout.adapter?.itemCount ?: 0) / 2, 0)
                        }
                    }
                } catch (e: Exception) {
                    Log.d("DERROR", e.message.toString())
                }
            }

            // Logged-out header icon; the three avatar views below, shown when logged in, open the
            // same help dialog under the same tag.
            profilePic.setOnClickListener {
                inflateHelp()
            }

            ivBgImage.setOnClickListener {
                AyudaDialogFragment().show(childFragmentManager, "MiDialogFragment")
            }

            tvIniciales.setOnClickListener {
                AyudaDialogFragment().show(childFragmentManager, "MiDialogFragment")
            }

            userPhoto.setOnClickListener {
                AyudaDialogFragment().show(childFragmentManager, "MiDialogFragment")
            }

            // Para refrescar la tab cuando cambia el estado de la sesion
            // A new observer gets the current value at once: only a value other than the one last
            // shown refreshes the tab.
            var shownStatus = Ana.sessionStatus.value
            Ana.sessionStatus.observe(viewLifecycleOwner) { status ->
                if (status != shownStatus) {
                    shownStatus = status
                    // updateData reattaches the fragment, so onViewCreated registers a new
                    // observer that receives the current value at once; the shownStatus check
                    // stops that delivery from calling updateData again in a loop.
                    updateData(
                        pager.currentItem,
                        pager.adapter
                    )
                }
            }
        }
    }

    /**
     * Runs once when the view is created and again on every LoginVisibility emission, so the
     * header follows the current session.
     */
    private fun changeVisibility() {
        binding.apply {
            if (getSessionStatus()) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout while an avatar
                // is shown.
                profilePic.visibility = View.INVISIBLE
                // The string "false" from getURL means there is no photo, so initials taken from
                // the user's name are drawn over a background image instead.
                if (getURL() == "false") {
                    userPhoto.visibility = View.GONE
                    ivBgImage.visibility = View.VISIBLE
                    tvIniciales.visibility = View.VISIBLE
                    tvIniciales.text = Global().getInit(getName())
                } else {
                    ivBgImage.visibility = View.GONE
                    tvIniciales.visibility = View.GONE
                    userPhoto.visibility = View.VISIBLE
                    loadUrl(
                        userPhoto,
                        getURL(),
                    )
                }
            } else {
                profilePic.visibility = View.VISIBLE
                userPhoto.visibility = View.GONE
                ivBgImage.visibility = View.GONE
                tvIniciales.visibility = View.GONE
            }
        }
    }

    private fun inflateHelp() {
        val dialogFragment = AyudaDialogFragment()
        dialogFragment.show(childFragmentManager, "MiDialogFragment")
    }

    /**
     * The first back press while sections are showing only clears that state; otherwise the
     * activity's back stack is popped if it has entries, and false lets the caller handle the
     * press.
     */
    override fun onBackPressed(): Boolean {
        return if (isSectionsShowing) {
            isSectionsShowing = false
            true
        } else requireActivity().supportFragmentManager
            .takeIf { it.backStackEntryCount > 0 }
            ?.let {
                requireActivity().supportFragmentManager.popBackStack()
                // This return exits onBackPressed itself, not just the let block.
                return true } ?: false
    }

    override fun onExitFullScreen() {
        super.onExitFullScreen()
        // Forwards the full-screen change to every SetListFragment in the activity's fragment
        // manager.
        requireActivity().supportFragmentManager.fragments.forEach {
            if (it is SetListFragment) it.fullScreen(false)
        }
    }

    override fun onEnterFullScreen() {
        super.onEnterFullScreen()
        requireActivity().supportFragmentManager.fragments.forEach {
            if (it is SetListFragment) it.fullScreen(true)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        //Nos aseguramos que sea necesario procesar la modificacion de visibilidad
        if (!isAdded) return
        // Mirrors this fragment's hidden state onto every fragment the activity's manager holds,
        // in one transaction.
        val fragmentTransaction: FragmentTransaction =
            requireActivity().supportFragmentManager.beginTransaction()
        if (hidden) {
            requireActivity().supportFragmentManager.fragments.forEach {
                fragmentTransaction.hide(it)
            }
        } else {
            requireActivity().supportFragmentManager.fragments.forEach {
                fragmentTransaction.show(it)
            }
        }
        // Allows the commit even after the activity has saved its state; the change is then not
        // kept if that state is restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    internal fun onTabLayoutClick(position: Int) {
        // The tab position is wrapped by the section count, and the scroll is animated only for a
        // jump of less than two pages; e.g. with 4 sections, tab 9 maps to page 1, animated from
        // page 2 but not from page 3. Expects seccionesList to be non-empty.
        binding.pager.setCurrentItem(position % (seccionesList?.size ?: 0), Math.abs(binding.pager.currentItem - (position % (seccionesList?.size ?: 0))) < 2)
    }

    /**
     * Toggles the pull-to-refresh gesture itself, unlike disableSwipe, which only stops the
     * spinner.
     */
    internal fun enableDisableSwipeRefresh(enable: Boolean) {
        binding.swipeToRefresh.isEnabled = enable
    }

    /**
     * Detach then attach destroys and recreates this fragment's view, so onViewCreated runs again
     * and rebuilds the pager, the tabs and the observers; the commit runs asynchronously.
     */
    private fun updateData(index: Int, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null) {
        parentFragmentManager
            .beginTransaction()
            .detach(this)
            .attach(this)
            .commit()
        activity?.let {
            // The callback reads binding when it fires, so it stops the spinner on whichever view
            // is current at that moment.
            ViewModelProvider(it).get(SectionViewModel::class.java).updateSeccion(index, adapter) {
                if (binding.swipeToRefresh.isRefreshing) {
                    binding.swipeToRefresh.isRefreshing = false
                }
            }
        }
    }

    /**
     * Shows or hides the tab strip; a failure, such as calling it while there is no view, is only
     * logged.
     */
    fun hideSectionsButton(isVisible: Boolean){
        try {
            val visibility = if (isVisible) View.VISIBLE else View.GONE
            binding.tabLayout.visibility = visibility
        } catch (exception: Exception){
            Log.d("fragmentIncio", "Acaba de ocurrir un error")
        }
    }

    fun disableSwipe(){
        binding.swipeToRefresh.isRefreshing = false
    }

    // 0: set list, 7: juez, 2: detalle de programa, 3: html
    override fun clickListener(seccion: Seccion, typeFragment: Int) {
        // Every screen opens through the activity's supportFragmentManager, and any other type
        // code is ignored.
        when (typeFragment) {
            0 -> {
                NotificationParser.openSetListFragment(seccion, requireActivity().supportFragmentManager)
            }
            7 -> {
                NotificationParser.openJuezFragment(
                    seccion,
                    requireActivity().supportFragmentManager,
                    clickListenerSetList
                )
            }
            2 -> {
                NotificationParser.openProgramDetailFragment(
                    seccion,
                    requireActivity().supportFragmentManager,
                    clickListenerSetList
                )
            }
            3 ->{
                NotificationParser.openHtmlFragment(seccion, requireActivity().supportFragmentManager)
            }
            else -> {}
        }
    }

    override fun setEnabled(enabled: Boolean) {
        // Blocks only user swipes; setCurrentItem calls from the tabs and logos still move the
        // pager.
        binding.pager.isUserInputEnabled = enabled
    }

    internal fun changeFlags(sections: List<Seccion>?, position: Int) {
        // Exactly the section at position is flagged, e.g. position 2 of 4 gives false, false,
        // true, false; no section is flagged if position is out of range. The tab adapter holds
        // this same list, so notifying it redraws the highlight.
        sections?.forEachIndexed { index, section -> section.flag = position == index }
        binding.tabLayout.adapter?.notifyDataSetChanged()
    }

    private fun UIModeChange(currentNightMode: Int) {
        // Only UI_MODE_NIGHT_NO gets the light header; YES and UNDEFINED both get the dark one.
        // INVISIBLE keeps both logos occupying the same space.
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> {
                binding.clHome.setBackgroundColor(Color.WHITE)
                binding.clHeader.setBackgroundColor(Color.WHITE)
                binding.ivLogoInicio.visibility = View.INVISIBLE
                binding.ivLogoInicioDay.visibility = View.VISIBLE
            }

            else -> {
                binding.clHome.setBackgroundColor(Color.BLACK)
                binding.clHeader.setBackgroundColor(Color.BLACK)
                binding.ivLogoInicio.visibility = View.VISIBLE
                binding.ivLogoInicioDay.visibility = View.INVISIBLE
            }
        }
    }

    companion object {
        const val fargmentTag = "FragmentInicio"
        /**
         * Bundle keys; ARG_SERVICE and UPDATE must match the reads in onCreate.
         */
        private const val ARG_SERVICE = "paramUrl_service"
        private const val BOTTOM_NAV = "bottomNav"
        private const val UPDATE = "update"

        @JvmStatic
        fun newInstance(listaSecciones: List<Seccion>? = null, contentDynamic: ContentDynamic? = null, update: Boolean = false): FragmentInicio =
            FragmentInicio().apply {
                // Copied into an ArrayList because putParcelableArrayList requires one.
                val list = arrayListOf<Seccion>()
                listaSecciones?.let { list.addAll(it) }

                // Set directly so this instance has the list before onCreate runs; with a null
                // list no arguments are set at all, so onCreate neither requests content nor reads
                // contentDynamic.
                seccionesList = listaSecciones
                arguments = listaSecciones?.let { getBundle(list, contentDynamic, update) }
        }

        private fun getBundle(listaSecciones: ArrayList<Seccion>, contentDynamic: ContentDynamic? = null, update: Boolean = false) = Bundle().apply {
            // The content is stored under a literal key that onCreate reads back with
            // getParcelable.
            putParcelableArrayList(ARG_SERVICE, listaSecciones)
            putParcelable("parcelableContentDynamic", contentDynamic)
            putBoolean(UPDATE, update)
        }
    }
}
