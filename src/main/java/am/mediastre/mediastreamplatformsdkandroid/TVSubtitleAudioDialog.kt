/*
 * Shows a side panel listing the subtitle and audio tracks of a Media3 Player, marks the current
 * choice of each with a check icon, and applies a pick by rewriting the player's track selection
 * parameters. newInstance fills the fields before the fragment is shown; onViewCreated then builds
 * one row per option into two containers. The track list comes from the selector's mapped track
 * info, or from the player's current tracks when that is missing. Each row keeps its option as the
 * view tag, so after a click the check marks are redrawn by comparing tags. Dismissal calls the
 * supplied callback.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import java.util.Locale

class TVSubtitleAudioDialog : DialogFragment() {
    
    /**
     * One inflated row per option is added here; both are assigned in onViewCreated, so the row
     * and update methods must only run after it.
     */
    private lateinit var subtitleContainer: LinearLayout
    private lateinit var audioContainer: LinearLayout
    
    /**
     * Set only through newInstance; every method that needs it returns early when it is null, so a
     * fragment rebuilt by the system shows empty sections.
     */
    private var player: Player? = null
    /**
     * Optional; when it is null or has no mapped track info, both lists fall back to
     * player.currentTracks.
     */
    private var trackSelector: DefaultTrackSelector? = null
    private var onDismissCallback: (() -> Unit)? = null
    /**
     * When present, strings, colors and row inflation use this context instead of the fragment's
     * own.
     */
    private var localizedContext: Context? = null

    companion object {
        /**
         * Values are assigned straight onto the instance rather than passed as fragment arguments,
         * so they live only in this object.
         */
        fun newInstance(
            player: Player,
            trackSelector: DefaultTrackSelector?,
            onDismiss: () -> Unit,
            localizedContext: Context? = null
        ): TVSubtitleAudioDialog {
            return TVSubtitleAudioDialog().apply {
                this.player = player
                this.trackSelector = trackSelector
                this.onDismissCallback = onDismiss
                this.localizedContext = localizedContext
            }
        }
    }

    // Helper to get the context to use (localized if available, otherwise fallback)
    private fun getContextToUse(): Context {
        // requireContext throws if the fragment is not attached, so this is only safe to call
        // between attach and detach.
        return localizedContext ?: requireContext()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.TVSettingsDialogTheme)
        dialog.setContentView(R.layout.tv_subtitle_audio_dialog)
        dialog.window?.apply {
            // The width comes from a dimension resource and the height fills the window;
            // Gravity.END anchors the panel to the right edge in left-to-right layouts and to the
            // left edge in right-to-left ones.
            val dialogWidth = resources.getDimensionPixelSize(R.dimen.tv_settings_dialog_width)
            setLayout(dialogWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            // Position on the right side, filling the height
            val gravity = Gravity.END or Gravity.FILL_VERTICAL
            setGravity(gravity)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tv_subtitle_audio_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        subtitleContainer = view.findViewById(R.id.subtitle_options_container)
        audioContainer = view.findViewById(R.id.audio_options_container)
        
        // Setup section headers with localized text
        val subtitlesHeader = view.findViewById<TextView>(R.id.subtitles_header)
        val audioHeader = view.findViewById<TextView>(R.id.audio_header)
        // The headers use safe calls, so a layout without them still works, unlike the two
        // containers above.
        subtitlesHeader?.text = getContextToUse().getString(R.string.subtitles)
        audioHeader?.text = getContextToUse().getString(R.string.audio)

        // Populate subtitle and audio options
        setupSubtitleOptions()
        // Subtitles are built first; every selected row posts a focus request, and the posted
        // requests run in order, so when both sections have a selected row the audio one ends up
        // focused.
        setupAudioOptions()
    }

    private fun setupSubtitleOptions() {
        // Without a player the section stays empty apart from its header.
        val exoPlayer = player ?: return
        val selector = trackSelector
        val parameters = exoPlayer.trackSelectionParameters

        val subtitleOptions = mutableListOf<SubtitleOption>()
        
        // Add "Off" option
        val isTextTypeDisabled = parameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)
        // The Off row is marked by a null track group and C.INDEX_UNSET, and it is checked only
        // when the text track type is disabled in the parameters.
        subtitleOptions.add(SubtitleOption(getContextToUse().getString(R.string.off), null, C.INDEX_UNSET, isTextTypeDisabled))

        // Get available subtitle tracks
        val trackInfo = selector?.currentMappedTrackInfo
        if (trackInfo != null) {
            // Every track of every group on each text-type renderer becomes a row, whether or not
            // the player currently plays it.
            for (rendererIndex in 0 until trackInfo.rendererCount) {
                if (trackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                    val trackGroups = trackInfo.getTrackGroups(rendererIndex)
                    for (groupIndex in 0 until trackGroups.length) {
                        val trackGroup = trackGroups[groupIndex]
                        for (trackIndex in 0 until trackGroup.length) {
                            val format = trackGroup.getFormat(trackIndex)
                            val label = getTrackDisplayName(format)
                            // Selection is decided by isTrackSelected, which checks overrides
                            // first and then what the player actually selected.
                            val isSelected = isTrackSelected(trackGroup, trackIndex, parameters, exoPlayer.currentTracks)
                            subtitleOptions.add(SubtitleOption(label, trackGroup, trackIndex, isSelected))
                        }
                    }
                }
            }
        } else {
            // Fallback: use player tracks
            val tracks = exoPlayer.currentTracks
            // Only groups the player reports as text are listed here.
            for (group in tracks.groups) {
                if (group.type == C.TRACK_TYPE_TEXT) {
                    val trackGroup = group.mediaTrackGroup
                    for (trackIndex in 0 until trackGroup.length) {
                        val format = trackGroup.getFormat(trackIndex)
                        val label = getTrackDisplayName(format)
                        val isSelected = isTrackSelected(trackGroup, trackIndex, parameters, exoPlayer.currentTracks)
                        subtitleOptions.add(SubtitleOption(label, trackGroup, trackIndex, isSelected))
                    }
                }
            }
        }

        // Add options to container
        subtitleOptions.forEach { option ->
            addSubtitleOption(option)
        }
    }

    private fun setupAudioOptions() {
        val exoPlayer = player ?: return
        val selector = trackSelector
        val parameters = exoPlayer.trackSelectionParameters

        val audioOptions = mutableListOf<AudioOption>()
        
        // Check if "Auto" is selected (no overrides for audio)
        val hasAudioOverrides = parameters.overrides.any { (overriddenGroup, _) ->
            exoPlayer.currentTracks.groups.any { group ->
                group.type == C.TRACK_TYPE_AUDIO && group.mediaTrackGroup == overriddenGroup
            }
        }
        
        // Add "Auto" option
        audioOptions.add(AudioOption(getContextToUse().getString(R.string.auto), null, C.INDEX_UNSET, !hasAudioOverrides))

        // Get available audio tracks
        val trackInfo = selector?.currentMappedTrackInfo
        if (trackInfo != null) {
            for (rendererIndex in 0 until trackInfo.rendererCount) {
                if (trackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                    val trackGroups = trackInfo.getTrackGroups(rendererIndex)
                    for (groupIndex in 0 until trackGroups.length) {
                        val trackGroup = trackGroups[groupIndex]
                        for (trackIndex in 0 until trackGroup.length) {
                            val format = trackGroup.getFormat(trackIndex)
                            val label = getTrackDisplayName(format)
                            // An audio row is checked only by an explicit override, so while Auto
                            // is active only the Auto row shows a check, even though the player is
                            // playing some audio track.
                            val isSelected = parameters.overrides.values.any { override ->
                                override.mediaTrackGroup == trackGroup && override.trackIndices.contains(trackIndex)
                            }
                            audioOptions.add(AudioOption(label, trackGroup, trackIndex, isSelected))
                        }
                    }
                }
            }
        } else {
            // Fallback: use player tracks
            val tracks = exoPlayer.currentTracks
            for (group in tracks.groups) {
                if (group.type == C.TRACK_TYPE_AUDIO) {
                    val trackGroup = group.mediaTrackGroup
                    for (trackIndex in 0 until trackGroup.length) {
                        val format = trackGroup.getFormat(trackIndex)
                        val label = getTrackDisplayName(format)
                        val isSelected = parameters.overrides.values.any { override ->
                            override.mediaTrackGroup == trackGroup && override.trackIndices.contains(trackIndex)
                        }
                        audioOptions.add(AudioOption(label, trackGroup, trackIndex, isSelected))
                    }
                }
            }
        }

        // Add options to container
        audioOptions.forEach { option ->
            addAudioOption(option)
        }
    }

    private fun getTrackDisplayName(format: Format): String {
        val language = format.language
        // The label is chosen in this order: the format's own label, then the display name of its
        // language, then the localized unknown string.
        var label = format.label ?: ""
        
        if (label.isEmpty()) {
            if (!language.isNullOrEmpty()) {
                // For a language tag like "pt-BR", only "pt" is kept, so the region is dropped;
                // getDisplayLanguage() with no argument names it in the default locale, not in
                // localizedContext.
                val locale = Locale(language.substringBefore('-'))
                label = locale.getDisplayLanguage()
            } else {
                label = getContextToUse().getString(R.string.unknown)
            }
        }
        
        return label
    }

    /**
     * Returns true when an override names this group and index; otherwise true only when the
     * current tracks hold a text group with the same media group that has this index selected.
     * Because of the text-type check it applies to subtitle rows only.
     */
    private fun isTrackSelected(
        trackGroup: TrackGroup,
        trackIndex: Int,
        currentParameters: TrackSelectionParameters,
        currentTracks: Tracks
    ): Boolean {
        // Check if this specific track (group + index) is selected via overrides
        val hasOverride = currentParameters.overrides.values.any { override ->
            override.mediaTrackGroup == trackGroup && 
            override.trackIndices.contains(trackIndex)
        }
        
        if (hasOverride) {
            return true
        }
        
        // Fallback: check if it's selected in current tracks (both group and index)
        for (group in currentTracks.groups) {
            if (group.type == C.TRACK_TYPE_TEXT && group.mediaTrackGroup == trackGroup &&
                group.isTrackSelected(trackIndex)
            ) {
                return true
            }
        }
        
        return false
    }

    /**
     * A null trackGroup means the Off row; isSelected records the state at build time and is not
     * updated after a click.
     */
    data class SubtitleOption(
        val label: String,
        val trackGroup: TrackGroup?,
        val trackIndex: Int,
        val isSelected: Boolean
    )

    /**
     * A null trackGroup means the Auto row; as with subtitles, isSelected is fixed when the row is
     * built.
     */
    data class AudioOption(
        val label: String,
        val trackGroup: TrackGroup?,
        val trackIndex: Int,
        val isSelected: Boolean
    )

    private fun addSubtitleOption(option: SubtitleOption) {
        /**
         * The container is passed so the row gets its layout params, but it is not attached until
         * addView at the end.
         */
        val optionView = LayoutInflater.from(getContextToUse())
            .inflate(R.layout.tv_setting_option_item, subtitleContainer, false)

        val optionText = optionView.findViewById<TextView>(R.id.option_text)
        val checkIcon = optionView.findViewById<ImageView>(R.id.check_icon)

        optionText.text = option.label
        checkIcon.visibility = if (option.isSelected) View.VISIBLE else View.GONE

        /**
         * updateSubtitleSelection reads this tag to find which row matches a new pick.
         */
        optionView.tag = option

        // Tint the visible check icon depending on focus
        optionView.setOnFocusChangeListener { _, hasFocus ->
            if (checkIcon.visibility == View.VISIBLE) {
                // Whether to tint depends on the icon's visibility when focus changes, not on
                // option.isSelected: the focused checked row gets a black icon and an unfocused
                // one gets a white icon.
                checkIcon.setColorFilter(
                    if (hasFocus) {
                        getContextToUse().getColor(android.R.color.black)
                    } else {
                        getContextToUse().getColor(R.color.white)
                    }
                )
            }
        }

        // Click listener
        optionView.setOnClickListener {
            selectSubtitle(option)
        }

        // Handle focus - focus on selected item if it exists
        if (option.isSelected) {
            // Posting defers the focus request until the row has been added and the current layout
            // pass has run.
            optionView.post {
                optionView.requestFocus()
            }
        }

        subtitleContainer.addView(optionView)
    }

    /**
     * Same as addSubtitleOption, except that rows go into the audio container and a click calls
     * selectAudio.
     */
    private fun addAudioOption(option: AudioOption) {
        val optionView = LayoutInflater.from(getContextToUse())
            .inflate(R.layout.tv_setting_option_item, audioContainer, false)

        val optionText = optionView.findViewById<TextView>(R.id.option_text)
        val checkIcon = optionView.findViewById<ImageView>(R.id.check_icon)

        optionText.text = option.label
        checkIcon.visibility = if (option.isSelected) View.VISIBLE else View.GONE

        optionView.tag = option

        // Tint the visible check icon depending on focus
        optionView.setOnFocusChangeListener { _, hasFocus ->
            if (checkIcon.visibility == View.VISIBLE) {
                checkIcon.setColorFilter(
                    if (hasFocus) {
                        getContextToUse().getColor(android.R.color.black)
                    } else {
                        getContextToUse().getColor(R.color.white)
                    }
                )
            }
        }

        // Click listener
        optionView.setOnClickListener {
            selectAudio(option)
        }

        // Handle focus - focus on selected item if it exists
        if (option.isSelected) {
            optionView.post {
                optionView.requestFocus()
            }
        }

        audioContainer.addView(optionView)
    }

    private fun selectSubtitle(option: SubtitleOption) {
        val exoPlayer = player ?: return

        // buildUpon starts from the current parameters, so settings unrelated to text or audio
        // overrides carry over.
        val parametersBuilder = exoPlayer.trackSelectionParameters.buildUpon()

        // Clear existing overrides for text tracks
        parametersBuilder.clearOverridesOfType(C.TRACK_TYPE_TEXT)

        // Text overrides were cleared just before this, so at most one text override remains; Off
        // disables the text type, and a track re-enables it and overrides its group with the
        // single index, for example group G with index 2 becomes an override on G for [2].
        if (option.trackGroup == null) {
            // Turn off subtitles
            parametersBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        } else {
            // Select specific subtitle track
            parametersBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            val override = TrackSelectionOverride(option.trackGroup, listOf(option.trackIndex))
            parametersBuilder.addOverride(override)
        }

        // Assigning the parameters makes the player reselect; the UI is then updated from the
        // clicked option rather than by re-reading the tracks.
        exoPlayer.trackSelectionParameters = parametersBuilder.build()

        // Update UI to reflect new selection
        updateSubtitleSelection(option)
    }

    private fun selectAudio(option: AudioOption) {
        val exoPlayer = player ?: return

        val parametersBuilder = exoPlayer.trackSelectionParameters.buildUpon()

        // Clear existing overrides for audio tracks; without a new one the player selects automatically
        parametersBuilder.clearOverridesOfType(C.TRACK_TYPE_AUDIO)

        // Audio has no disabled state: picking Auto just leaves no audio override, so the player
        // chooses the track itself.
        if (option.trackGroup != null) {
            // Select specific audio track - add override
            val override = TrackSelectionOverride(option.trackGroup, listOf(option.trackIndex))
            parametersBuilder.addOverride(override)
        }

        // Same as for subtitles: the new parameters are applied, then the check marks are redrawn
        // from the clicked option.
        exoPlayer.trackSelectionParameters = parametersBuilder.build()

        // Update UI to reflect new selection
        updateAudioSelection(option)
    }

    private fun updateSubtitleSelection(selectedOption: SubtitleOption) {
        // Clear all subtitle checkmarks
        for (i in 0 until subtitleContainer.childCount) {
            // The first pass hides every check, so the checks from the tags' build-time isSelected
            // values are replaced.
            val child = subtitleContainer.getChildAt(i)
            val checkIcon = child.findViewById<ImageView>(R.id.check_icon)
            
            checkIcon.visibility = View.GONE
        }

        // Show the checkmark on the selected option
        for (i in 0 until subtitleContainer.childCount) {
            val child = subtitleContainer.getChildAt(i)
            val childOption = child.tag as? SubtitleOption
            if (childOption != null) {
                // Picking Off matches only a row whose group is null, which is the Off row;
                // otherwise both the group and the index must match.
                val isSelected = if (selectedOption.trackGroup == null) {
                    childOption.trackGroup == null
                } else {
                    childOption.trackGroup == selectedOption.trackGroup &&
                    childOption.trackIndex == selectedOption.trackIndex
                }

                if (isSelected) {
                    val checkIcon = child.findViewById<ImageView>(R.id.check_icon)
                    checkIcon.visibility = View.VISIBLE
                    // Tint the check icon black for the focused selected item
                    checkIcon.setColorFilter(getContextToUse().getColor(android.R.color.black))
                    // Only the first matching row gets the check.
                    break
                }
            }
        }
    }

    /**
     * Same two-pass redraw as updateSubtitleSelection, matching AudioOption tags, with a null
     * group matching the Auto row.
     */
    private fun updateAudioSelection(selectedOption: AudioOption) {
        // Clear all audio checkmarks
        for (i in 0 until audioContainer.childCount) {
            val child = audioContainer.getChildAt(i)
            val checkIcon = child.findViewById<ImageView>(R.id.check_icon)
            
            checkIcon.visibility = View.GONE
        }

        // Show the checkmark on the selected option
        for (i in 0 until audioContainer.childCount) {
            val child = audioContainer.getChildAt(i)
            val childOption = child.tag as? AudioOption
            if (childOption != null) {
                val isSelected = if (selectedOption.trackGroup == null) {
                    childOption.trackGroup == null
                } else {
                    childOption.trackGroup == selectedOption.trackGroup &&
                    childOption.trackIndex == selectedOption.trackIndex
                }

                if (isSelected) {
                    val checkIcon = child.findViewById<ImageView>(R.id.check_icon)
                    checkIcon.visibility = View.VISIBLE
                    // Tint the check icon black for the focused selected item
                    checkIcon.setColorFilter(getContextToUse().getColor(android.R.color.black))
                    break
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base dismissal handling, on every kind of dismissal, including back and
        // an outside touch.
        onDismissCallback?.invoke()
    }
}
