package am.mediastre.mediastreamplatformsdkandroid

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.SparseArray
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.ui.DefaultTrackNameProvider
import androidx.media3.ui.TrackSelectionView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.common.collect.ImmutableList
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/** Dialog to select tracks.  */
class TrackSelectionDialog : DialogFragment() {
  var tabFragments: SparseArray<TrackSelectionViewFragment>? = null
  var tabTrackTypes: ArrayList<Int>? = null
  var titleId = 0
  var onClickListener: DialogInterface.OnClickListener? = null
  var onDismissListener: DialogInterface.OnDismissListener? = null
  private var localizedContext: Context? = null

  /** Fragment to show a track selection in tab of the track selection dialog.  */
  class TrackSelectionViewFragment : Fragment(), TrackSelectionView.TrackSelectionListener {
    internal var trackGroups: List<Tracks.Group>? = null
    var isDisabled = false
    var overrides: Map<TrackGroup, TrackSelectionOverride>? = null
    private var allowAdaptiveSelections = false
    private var allowMultipleOverrides = false
    private var trackType = C.TRACK_TYPE_VIDEO

    init {
      // The groups and overrides set by init are held only in fields, not in arguments or saved
      // state. Retaining the instance keeps them across activity re-creation.
      retainInstance = true
    }

    /**
     * Initialized the fragment.
     *
     * @param trackGroups The track groups.
     * @param isDisabled Whether the track is disabled.
     * @param overrides The mapping from [TrackGroup] to [TrackSelectionOverride].
     * @param allowAdaptiveSelections Whether adaptive selections are allowed.
     * @param allowMultipleOverrides Whether tracks from multiple track groups can be selected.
     * @param trackType The track type.
     */
    fun init(
      trackGroups: List<Tracks.Group>?,
      isDisabled: Boolean,
      overrides: Map<TrackGroup, TrackSelectionOverride>,
      allowAdaptiveSelections: Boolean,
      allowMultipleOverrides: Boolean,
      trackType: Int = C.TRACK_TYPE_VIDEO
    ) {
      this.trackGroups = trackGroups
      this.isDisabled = isDisabled
      this.allowAdaptiveSelections = allowAdaptiveSelections
      this.allowMultipleOverrides = allowMultipleOverrides
      this.trackType = trackType

      // Keeps only overrides whose group belongs to this tab. When multiple overrides are not
      // allowed, at most one is kept. The result is copied into a new map so the caller's map is
      // not shared.
      this.overrides = HashMap(
        TrackSelectionView.filterOverrides(
          overrides, this.trackGroups!!, allowMultipleOverrides
        )
      )
    }

    override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
    ): View? {
      var effectiveInflater = inflater

      // Views are inflated with the parent dialog's localized context when one is set, so strings
      // match that locale rather than the activity's.
      getLocalizedContext()?.let { context ->
        val localizedInflater = effectiveInflater.cloneInContext(context)
        if (localizedInflater != null) {
          effectiveInflater = localizedInflater
        }
      }
      val rootView = effectiveInflater.inflate(R.layout.exo_track_selection_dialog, container, false)
      val trackSelectionView: TrackSelectionView =
        rootView.findViewById(R.id.exo_track_selection_view)
      // Only text tracks get a "disable" row, so video and audio cannot be turned off from this
      // dialog.
      trackSelectionView.setShowDisableOption(trackType == C.TRACK_TYPE_TEXT)
      trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides)
      trackSelectionView.setAllowAdaptiveSelections(allowAdaptiveSelections)

      val localizedContext = getLocalizedContext() ?: requireContext()
      val trackNameProvider = DefaultTrackNameProvider(localizedContext.resources)
      trackSelectionView.setTrackNameProvider { format ->
        buildTrackDisplayName(format, localizedContext, trackNameProvider)
      }

      // Requires init to have run first. trackGroups and overrides are only set there.
      trackSelectionView.init(this.trackGroups!!, isDisabled, overrides!!, null, this)

      return rootView
    }

    override fun onTrackSelectionChanged(
      isDisabled: Boolean,
      overrides: Map<TrackGroup, TrackSelectionOverride>
    ) {
      this.isDisabled = isDisabled
      // The map passed by the view replaces the stored one. The parent dialog reads it only when
      // OK is pressed.
      this.overrides = overrides
    }

    private fun getLocalizedContext(): Context? =
      (parentFragment as? TrackSelectionDialog)?.localizedContext

    private fun buildTrackDisplayName(
      format: Format,
      context: Context,
      trackNameProvider: DefaultTrackNameProvider
    ): String {
      // Naming order: a non-blank label, then the language's display name, then the provider's
      // name, then the "unknown" string.
      format.label?.let { label ->
        if (label.isNotBlank()) return label
      }

      format.language?.let { language ->
        if (language.isNotBlank()) {
          // The language name uses the default locale, not the localized context. For example,
          // "fr" appears as "French" when the default locale is English.
          val languageName = Locale.forLanguageTag(language).displayLanguage
          if (languageName.isNotBlank()) {
            // Only the first character is capitalized, because some locales return language names
            // in lowercase.
            return languageName.replaceFirstChar { char ->
              if (char.isLowerCase()) char.titlecase(Locale.getDefault()) else char.toString()
            }
          }
        }
      }

      val fallbackName = trackNameProvider.getTrackName(format)
      return if (fallbackName.isNotBlank()) fallbackName else context.getString(R.string.unknown)
    }
  }

  private fun getContextToUse(): Context = localizedContext ?: requireContext()

  fun setLocalizedContext(context: Context?) {
    localizedContext = context
  }

  /** Dialog utility functions.  */
  companion object {
    /** Track types that can be selected in the dialog.  */
    val SUPPORTED_TRACK_TYPES = ImmutableList.of(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT)

    /**
     * Whether there is content to show, depending on the configuration of the dialog and the `player`.
     *
     * @param player The player.
     * @return Whether there is content to show.
     */
    fun willHaveContent(player: Player): Boolean {
      return willHaveContent(player.currentTracks)
    }

    /**
     * Whether there is content to show, depending on the configuration of the dialog and the tracks.
     *
     * @param tracks The track groups.
     * @return Whether there is content to show.
     */
    fun willHaveContent(tracks: Tracks): Boolean {
      // Returns true as soon as any group is video, audio or text. Returns false when there are no
      // groups.
      for (trackGroup in tracks.groups) {
        if (SUPPORTED_TRACK_TYPES.contains(trackGroup.type)) {
          return true
        }
      }
      return false
    }
  }

  /**
   * Whether there is content to show, depending on the configuration of the dialog and the `player`.
   *
   * @param player The player.
   * @return Whether there is content to show.
   */
  fun willHaveContent(player: Player): Boolean {
    return willHaveContent(player.currentTracks)
  }

  /**
   * Whether there is content to show, depending on the configuration of the dialog and the tracks.
   *
   * @param tracks The track groups.
   * @return Whether there is content to show.
   */
  fun willHaveContent(tracks: Tracks): Boolean {
    for (trackGroup in tracks.groups) {
      if (SUPPORTED_TRACK_TYPES.contains(trackGroup.type)) {
        return true
      }
    }
    return false
  }

  /**
   * Sets up this dialog for a given [Player].
   *
   * @param player The [Player].
   * @param onDismissListener The [DialogInterface.OnDismissListener] to call when the dialog
   * is dismissed.
   * @return This dialog.
   */
  fun createForPlayer(
    player: Player, onDismissListener: DialogInterface.OnDismissListener?
  ): TrackSelectionDialog =
    createForTracksAndParameters(
      R.string.track_selection_title,
      player.currentTracks,
      player.trackSelectionParameters,  /* allowAdaptiveSelections= */
      true,  /* allowMultipleOverrides= */
      false,
      object : TrackSelectionListener {
        override fun onTracksSelected(trackSelectionParameters: TrackSelectionParameters) {
          // OK replaces the player's whole parameter set with the rebuilt one, which starts from
          // the parameters captured when the dialog was created.
          player.trackSelectionParameters = trackSelectionParameters
        }
      },
      onDismissListener
    )

  /**
   * Sets up this dialog for given [Tracks], [TrackSelectionParameters] and callback.
   * The tabs are initialized whether or not an [DialogInterface.OnDismissListener] is given.
   *
   * @param titleId The resource id of the dialog title.
   * @param tracks The [Tracks].
   * @param trackSelectionParameters Existing [TrackSelectionParameters] to initialize the
   * dialog.
   * @param allowAdaptiveSelections Whether adaptive selections are allowed.
   * @param allowMultipleOverrides Whether tracks from multiple track groups can be selected.
   * @param trackSelectionListener Called when tracks are selected.
   * @param onDismissListener Called when the dialog is dismissed.
   * @return This dialog.
   */
  fun createForTracksAndParameters(
    titleId: Int,
    tracks: Tracks,
    trackSelectionParameters: TrackSelectionParameters,
    allowAdaptiveSelections: Boolean,
    allowMultipleOverrides: Boolean,
    trackSelectionListener: TrackSelectionListener,
    onDismissListener: DialogInterface.OnDismissListener?
  ): TrackSelectionDialog {
    // Resets the tab containers before init fills them, so repeated setup does not add duplicate
    // tab types.
    this.TrackSelectionDialog()

    // Tabs and the OK action are built whether or not a dismiss listener is given.
    run {
      init(
        tracks,
        trackSelectionParameters,
        titleId,
        allowAdaptiveSelections,
        allowMultipleOverrides,  /* onClickListener= */
        { _, _ ->
          val builder = trackSelectionParameters.buildUpon()
          for (i in SUPPORTED_TRACK_TYPES.indices) {
            val trackType = SUPPORTED_TRACK_TYPES[i]
            builder.setTrackTypeDisabled(trackType, getIsDisabled(trackType))
            // Existing overrides of this type are cleared before the tab's current ones are added,
            // so a group deselected in the dialog does not keep its old override. A type with no
            // tab ends up enabled and with no overrides, because getIsDisabled returns false and
            // getOverrides returns an empty map for it.
            builder.clearOverridesOfType(trackType)
            val overrideMap: Map<out TrackGroup, TrackSelectionOverride>? =
              getOverrides(trackType)
            for (override in overrideMap!!.values) {
              builder.addOverride(override)
            }
          }
          trackSelectionListener.onTracksSelected(builder.build())
        },
        onDismissListener ?: DialogInterface.OnDismissListener { }
      )
    }
    return this
  }

  /** Resets the tab state and keeps this instance across activity re-creation.  */
  fun TrackSelectionDialog() {
    tabFragments = SparseArray()
    tabTrackTypes = ArrayList()
    // Retain instance across activity re-creation to prevent losing access to init data.
    retainInstance = true
  }

  /**
   * Initialized the dialog.
   *
   * @param tracks The [Tracks] that define the options for track selection.
   * @param trackSelectionParameters Existing [TrackSelectionParameters] to initialize the
   * dialog.
   * @param titleId The resource id of the dialog title.
   * @param allowAdaptiveSelections Whether adaptive selections are allowed.
   * @param allowMultipleOverrides Whether tracks from multiple track groups can be selected.
   * @param onClickListener Called when tracks are selected.
   * @param onDismissListener Called when the dialog is dismissed.
   */
  fun init(
    tracks: Tracks,
    trackSelectionParameters: TrackSelectionParameters,
    titleId: Int,
    allowAdaptiveSelections: Boolean,
    allowMultipleOverrides: Boolean,
    onClickListener: DialogInterface.OnClickListener,
    onDismissListener: DialogInterface.OnDismissListener
  ) {
    this.titleId = titleId
    this.onClickListener = onClickListener
    this.onDismissListener = onDismissListener

    for (i in SUPPORTED_TRACK_TYPES.indices) {
      val trackType = SUPPORTED_TRACK_TYPES[i]
      val trackGroups: MutableList<Tracks.Group> = ArrayList()
      for (trackGroup in tracks.groups) {
        if (trackGroup.type == trackType) {
          trackGroups.add(trackGroup)
        }
      }
      if (!trackGroups.isEmpty()) {
        val trackSelectionViewFragment = TrackSelectionViewFragment()
        trackSelectionViewFragment.init(
          trackGroups,
          trackSelectionParameters.disabledTrackTypes.contains(trackType),
          trackSelectionParameters.overrides,
          allowAdaptiveSelections,
          allowMultipleOverrides,
          trackType
        )
        // Tabs exist only for types that have groups. tabTrackTypes keeps them in the order video,
        // audio, text, and this order defines each pager position.
        tabFragments?.put(trackType, trackSelectionViewFragment)
        tabTrackTypes?.add(trackType)
      }
    }
  }

  /** Returns whether the initialized track disabled state.  */
  fun getIsDisabled(trackType: @C.TrackType Int): Boolean {
    val trackSelectionViewFragment = tabFragments!![trackType]
    // Returns false for a type that has no tab.
    return trackSelectionViewFragment != null && trackSelectionViewFragment.isDisabled
  }

  /** Returns the initialized selection overrides for the specified track type.  */
  fun getOverrides(trackType: @C.TrackType Int): Map<out TrackGroup, TrackSelectionOverride>? {
    val trackSelectionViewFragment = tabFragments!![trackType]
    // Returns an empty map for a type that has no tab.
    return if ((trackSelectionViewFragment == null)) mapOf() else trackSelectionViewFragment.overrides
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val isAppCompatActivity = activity is AppCompatActivity

    val themedContext = ContextThemeWrapper(requireContext(), R.style.TrackSelectionDialogThemeOverlay)
    val dialog = if (isAppCompatActivity) {
      AppCompatDialog(themedContext)
    } else {
      Dialog(themedContext)
    }

    // init must have set titleId before the dialog is created. Otherwise the lookup uses resource
    // id 0.
    dialog.setTitle(getContextToUse().getString(titleId))
    return dialog
  }

  override fun onStart() {
    super.onStart()
    try {
      dialog?.window?.let { window ->
        val displayMetrics: DisplayMetrics = resources.displayMetrics ?: return
        val screenHeight = displayMetrics.heightPixels
        if (screenHeight <= 0) return
        val dialogHeight = calculateDialogHeight(displayMetrics, screenHeight)
        // The window is resized only for a positive height that fits on screen. Otherwise it keeps
        // its default size.
        if (dialogHeight > 0 && dialogHeight <= screenHeight) {
          window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, dialogHeight)
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  private fun calculateDialogHeight(displayMetrics: DisplayMetrics, screenHeight: Int): Int {
    return try {
      val density = displayMetrics.density
      if (density <= 0) return getFallbackHeight(screenHeight)
      // This is the largest number of track groups in any single tab, not the total across tabs.
      // Zero means no tabs, so the fallback height is used.
      val trackCount = getMaxTrackCount()
      if (trackCount <= 0) return getFallbackHeight(screenHeight)
      val baseHeight = (260 + (trackCount * 72)) * density
      // Clamps the height to 45%–85% of the screen. With 3 groups at density 2.0, (260 + 3 * 72) *
      // 2 = 952 px; on a 2000 px screen the range is 900..1700, so 952 is kept. With 1 group the
      // result is 664 px, which is raised to 900.
      baseHeight.toInt().coerceIn((screenHeight * 0.45).toInt(), (screenHeight * 0.85).toInt())
    } catch (e: Exception) {
      e.printStackTrace()
      getFallbackHeight(screenHeight)
    }
  }

  /**
   * Half the screen height, used when the density or track count gives no usable size.
   */
  private fun getFallbackHeight(screenHeight: Int): Int = (screenHeight * 0.5).toInt()

  private fun getMaxTrackCount(): Int {
    var maxTrackCount = 0
    try {
      tabFragments?.let { fragments ->
        val trackTypes = tabTrackTypes ?: return@let
        for (i in 0 until fragments.size()) {
          // Tab types are read by position from tabTrackTypes and then looked up in the
          // SparseArray by type, because the array is keyed by track type, not by index.
          val trackType = trackTypes.getOrNull(i) ?: continue
          val trackCount = fragments[trackType]?.trackGroups?.size ?: 0
          if (trackCount > maxTrackCount) maxTrackCount = trackCount
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return maxTrackCount
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    if (onDismissListener != null) {
      // This runs after both OK and Cancel, and after any other dismissal.
      onDismissListener!!.onDismiss(dialog)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    val dialogContext = ContextThemeWrapper(requireContext(), R.style.TrackSelectionDialogThemeOverlay)
    val themedInflater = inflater.cloneInContext(dialogContext)
    val dialogView = themedInflater.inflate(R.layout.track_selection_dialog, container, false)
    val tabLayout: TabLayout = dialogView.findViewById(R.id.track_selection_dialog_tab_layout)
    val viewPager: ViewPager = dialogView.findViewById(R.id.track_selection_dialog_view_pager)
    val cancelButton: Button = dialogView.findViewById(R.id.track_selection_dialog_cancel_button)
    val okButton: Button = dialogView.findViewById(R.id.track_selection_dialog_ok_button)

    viewPager.adapter = FragmentAdapter(childFragmentManager)
    tabLayout.setupWithViewPager(viewPager)
    // With a single tab, the tab strip is hidden and only the selection view shows.
    tabLayout.visibility = if (tabFragments!!.size() > 1) View.VISIBLE else View.GONE

    cancelButton.text = getContextToUse().getString(android.R.string.cancel)
    okButton.text = getContextToUse().getString(android.R.string.ok)
    cancelButton.setTextColor(Color.BLACK)
    okButton.setTextColor(Color.BLACK)
    cancelButton.setOnClickListener { dismiss() }
    okButton.setOnClickListener {
      // The selection is applied before dismissal. Cancel dismisses without calling
      // onClickListener, so any changes in the tabs are discarded.
      onClickListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
      dismiss()
    }
    return dialogView
  }

  /** Returns a string representing the given track type.  */
  fun getTrackTypeString(resources: Resources, trackType: @C.TrackType Int): String {
    val contextToUse = getContextToUse()
    return when (trackType) {
      C.TRACK_TYPE_VIDEO -> contextToUse.getString(R.string.exo_track_selection_title_video)
      C.TRACK_TYPE_AUDIO -> contextToUse.getString(R.string.exo_track_selection_title_audio)
      C.TRACK_TYPE_TEXT -> contextToUse.getString(R.string.exo_track_selection_title_text)
      else -> throw IllegalArgumentException()
    }
  }

  inner class FragmentAdapter(fragmentManager: FragmentManager?) :
    FragmentPagerAdapter(fragmentManager!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
      return tabFragments!![tabTrackTypes!![position]]
    }

    override fun getCount(): Int {
      return tabTrackTypes?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence {
      return getTrackTypeString(resources, tabTrackTypes!![position])
    }
  }

  /**
   * Listener to be notified when changes are made to the selected list of overrides and to whether
   * each renderer is disabled.
   */
  fun interface TrackSelectionListener {
    /**
     * Called when changes are made to the selected list of overrides and to whether each renderer is
     * disabled.
     *
     * @param trackSelectionParameters The [TrackSelectionParameters] reflecting the
     * selection.
     */
    fun onTracksSelected(trackSelectionParameters: TrackSelectionParameters)
  }
}
