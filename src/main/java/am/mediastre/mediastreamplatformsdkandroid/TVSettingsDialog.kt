package am.mediastre.mediastreamplatformsdkandroid

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

class TVSettingsDialog : DialogFragment() {

    private var player: Player? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var msConfig: VelbeVelConfig? = null
    private var onDismissCallback: (() -> Unit)? = null

    /**
     * Falls back to the host context when newInstance got no localized context.
     */
    private fun getContextToUse(): Context {
        return localizedContext ?: requireContext()
    }

    private lateinit var qualityContainer: LinearLayout
    private lateinit var speedContainer: LinearLayout
    private lateinit var speedSectionHeader: TextView
    private var localizedContext: Context? = null  // Store localized context

    companion object {
        fun newInstance(
            player: Player,
            trackSelector: DefaultTrackSelector?,
            msConfig: VelbeVelConfig?,
            onDismiss: () -> Unit,
            localizedContext: Context? = null  // Optional localized context
        ): TVSettingsDialog {
            val dialog = TVSettingsDialog()
            dialog.player = player
            dialog.trackSelector = trackSelector
            dialog.msConfig = msConfig
            dialog.onDismissCallback = onDismiss
            dialog.localizedContext = localizedContext  // Store localized context
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog itself uses the host context; only strings and inflated rows use
        // getContextToUse().
        val dialog = Dialog(requireContext(), R.style.TVSettingsDialogTheme)
        dialog.setContentView(R.layout.tv_settings_dialog)

        // Set dialog window size and position on the right side
        val dialogWidth = resources.getDimensionPixelSize(R.dimen.tv_settings_dialog_width)
        dialog.window?.apply {
            setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.END or Gravity.TOP)  // Position on right side
        }

        // Setup UI
        qualityContainer = dialog.findViewById(R.id.quality_options_container)
        speedContainer = dialog.findViewById(R.id.speed_options_container)
        val qualityHeader = dialog.findViewById<TextView>(R.id.quality_header)
        speedSectionHeader = dialog.findViewById(R.id.speed_section_header)

        // Localized: update header text with proper context
        qualityHeader?.text = getContextToUse().getString(R.string.quality)
        speedSectionHeader.text = getContextToUse().getString(R.string.speed)

        // Setup quality options
        setupQualityOptions()

        // Setup speed options
        setupSpeedOptions()

        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        // Posted so sizing runs after the root has been attached and laid out once.
        dialog.findViewById<FrameLayout>(R.id.tv_settings_root)?.post {
            applyTvSettingsDialogWindowSizing()
        }
    }

    /**
     * Match window height to the rendered list (scroll) so there is no large empty area under Speed.
     * ScrollView still handles overflow when content exceeds the max height below.
     */
    private fun applyTvSettingsDialogWindowSizing() {
        val dialog = dialog ?: return
        val root = dialog.findViewById<FrameLayout>(R.id.tv_settings_root) ?: return
        val scroll = dialog.findViewById<ScrollView>(R.id.tv_settings_scroll) ?: return
        val child = scroll.getChildAt(0) ?: return

        val dialogWidth = resources.getDimensionPixelSize(R.dimen.tv_settings_dialog_width)
        val screenHeight = resources.displayMetrics.heightPixels

        val widthSpec = View.MeasureSpec.makeMeasureSpec(dialogWidth, View.MeasureSpec.EXACTLY)
        // UNSPECIFIED lets the content report its full natural height, unconstrained by the
        // screen.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        child.measure(widthSpec, heightSpec)

        val scrollChrome = scroll.paddingTop + scroll.paddingBottom
        // Caps the root at 88% of the screen height, e.g. 1080 px screen gives a max of 950; 1200
        // px of content is clipped to 950 and the ScrollView scrolls the rest.
        val maxRootHeight = (screenHeight * 0.88f).toInt()
        val neededRoot = (child.measuredHeight + scrollChrome).coerceAtMost(maxRootHeight)
        // Keeps the root height positive even when the list measures to zero.
        val targetHeight = neededRoot.coerceAtLeast(1)

        val rootLp = root.layoutParams
        rootLp.height = targetHeight
        rootLp.width = dialogWidth
        root.layoutParams = rootLp

        // Assumes the ScrollView's parent is the FrameLayout root.
        val scrollLp = scroll.layoutParams as FrameLayout.LayoutParams
        // The ScrollView fills the resized root so any overflow scrolls inside it.
        scrollLp.width = FrameLayout.LayoutParams.MATCH_PARENT
        scrollLp.height = FrameLayout.LayoutParams.MATCH_PARENT
        scroll.layoutParams = scrollLp

        root.requestLayout()

        // WRAP_CONTENT lets the window follow the root's fixed height.
        dialog.window?.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    private fun setupQualityOptions() {
        val player = player ?: return

        val currentTracks = player.currentTracks
        // Auto counts as selected when no override targets a video group now on offer; overrides
        // on audio or text groups don't clear it.
        val trackSelectionParameters = player.trackSelectionParameters

        // Get available qualities
        val qualities = mutableListOf<QualityOption>()

        // Add Auto option
        val isAuto = !trackSelectionParameters.overrides.keys.any { overriddenGroup ->
            currentTracks.groups.any { group ->
                group.type == C.TRACK_TYPE_VIDEO &&
                        group.mediaTrackGroup == overriddenGroup
            }
        } || trackSelectionParameters.overrides.isEmpty()

        // Localized: uses properly initialized context
        qualities.add(QualityOption(
            label = getContextToUse().getString(R.string.auto),
            height = -1,
            trackGroup = null,
            trackIndex = -1,
            isSelected = isAuto
        ))

        // Add quality options (video only, one entry per distinct height)
        currentTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_VIDEO) {
                val trackGroup = group.mediaTrackGroup
                // Heights are de-duplicated per group only, so the same height in two video groups
                // gives two rows. Within a group the first index with a height wins, and later
                // tracks of that height are never offered.
                val seenHeights = mutableSetOf<Int>()
                for (i in 0 until trackGroup.length) {
                    val format = trackGroup.getFormat(i)
                    val height = format.height
                    // Skips tracks with no known height, such as Format.NO_VALUE (-1).
                    if (height > 0 && !seenHeights.contains(height)) {
                        seenHeights.add(height)
                        val label = "${height}p"
                        // A row is checked only if the override holds this exact index; an
                        // override on a later track of the same height checks no row.
                        val isSelected = trackSelectionParameters.overrides.values.any { override ->
                            override.mediaTrackGroup == trackGroup &&
                                    override.trackIndices.contains(i)
                        }
                        qualities.add(QualityOption(
                            label = label,
                            height = height,
                            trackGroup = trackGroup,
                            trackIndex = i,
                            isSelected = isSelected
                        ))
                    }
                }
            }
        }

        // Sort: Auto first, then numeric by height descending
        qualities.sortWith(compareBy<QualityOption> { if (it.height == -1) 0 else 1 }.thenByDescending { it.height })

        // Add all options to the view
        qualities.forEach { option ->
            addQualityOption(option)
        }
    }

    private fun setupSpeedOptions() {
        if (!shouldShowSpeedOptions()) {
            speedSectionHeader.visibility = View.GONE
            speedContainer.visibility = View.GONE
            return
        }

        // 1.0 is used only when there is no player.
        val currentSpeed = player?.playbackParameters?.speed ?: 1.0f

        // Fixed choices; a current speed not within 0.1 of one of these shows no check mark.
        val speeds = arrayOf(
            SpeedOption(getContextToUse().getString(R.string.speed_05x), 0.5f),
            SpeedOption(getContextToUse().getString(R.string.normal), 1.0f),
            SpeedOption(getContextToUse().getString(R.string.speed_15x), 1.5f),
            SpeedOption(getContextToUse().getString(R.string.speed_2x), 2.0f)
        )

        speeds.forEach { speedOption ->
            addSpeedOption(speedOption, currentSpeed)
        }
    }

    private fun addQualityOption(option: QualityOption) {
        // Use the localized context if one was passed to newInstance()
        val layoutInflater = LayoutInflater.from(getContextToUse())
        // Not attached here; the row is added to the container at the end of this method.
        val itemView = layoutInflater.inflate(R.layout.tv_setting_option_item, qualityContainer, false)
        val textView = itemView.findViewById<TextView>(R.id.option_text)
        val checkIcon = itemView.findViewById<ImageView>(R.id.check_icon)

        textView.text = option.label

        // Check mark: show only on selected; black when focused (contrast on white), white when not focused
        checkIcon.visibility = if (option.isSelected) View.VISIBLE else View.GONE

        // Handle focus: switch check color to black on focus for contrast with white highlight
        itemView.setOnFocusChangeListener { _, hasFocus ->
            if (checkIcon.visibility == View.VISIBLE) {
                // The tint is applied only while the check is visible; rows checked later get
                // their tint from updateQualitySelection.
                checkIcon.setColorFilter(
                    if (hasFocus) getContextToUse().getColor(android.R.color.black)
                    else getContextToUse().getColor(R.color.white)
                )
            }
        }

        // Handle click
        itemView.setOnClickListener {
            selectQuality(option)
        }

        // Store option in tag for later reference
        itemView.tag = option

        // Request initial focus on selected item
        if (option.isSelected) {
            // Posted so focus is requested once the row is attached to the window.
            itemView.post {
                itemView.requestFocus()
            }
        }

        qualityContainer.addView(itemView)
    }

    private fun addSpeedOption(option: SpeedOption, currentSpeed: Float) {
        // Use the localized context if one was passed to newInstance()
        val layoutInflater = LayoutInflater.from(getContextToUse())
        val itemView = layoutInflater.inflate(R.layout.tv_setting_option_item, speedContainer, false)
        val textView = itemView.findViewById<TextView>(R.id.option_text)
        val checkIcon = itemView.findViewById<ImageView>(R.id.check_icon)
        
        textView.text = option.label

        // Check mark: show only on selected; black when focused (contrast on white), white when not focused
        val isSelected = Math.abs(currentSpeed - option.speed) < 0.1f
        // 0.1 tolerance: 1.05 checks Normal, while 1.25 checks nothing.
        checkIcon.visibility = if (isSelected) View.VISIBLE else View.GONE

        // Handle focus: switch check color to black on focus for contrast with white highlight
        itemView.setOnFocusChangeListener { _, hasFocus ->
            if (checkIcon.visibility == View.VISIBLE) {
                checkIcon.setColorFilter(
                    if (hasFocus) getContextToUse().getColor(android.R.color.black)
                    else getContextToUse().getColor(R.color.white)
                )
            }
        }
        
        // Handle click
        itemView.setOnClickListener {
            selectSpeed(option.speed)
        }
        
        // Store option in tag for later reference
        itemView.tag = option.speed

        // Request initial focus on selected item
        if (isSelected) {
            itemView.post {
                itemView.requestFocus()
            }
        }

        speedContainer.addView(itemView)
    }

    private fun selectQuality(option: QualityOption) {
        val player = player ?: return

        val parametersBuilder = player.trackSelectionParameters.buildUpon()

        // Remove all video track overrides
        parametersBuilder.clearOverridesOfType(C.TRACK_TYPE_VIDEO)

        // If not Auto, add the specific quality override
        if (option.height != -1 && option.trackGroup != null) {
            val override = TrackSelectionOverride(
                option.trackGroup,
                listOf(option.trackIndex)
            )
            parametersBuilder.addOverride(override)
        }

        // The check marks are updated right away, without waiting for the player to report new
        // tracks.
        player.trackSelectionParameters = parametersBuilder.build()

        // Update selection state
        updateQualitySelection(option)
    }

    private fun selectSpeed(speed: Float) {
        val player = player ?: return
        player.playbackParameters = player.playbackParameters.withSpeed(speed)

        // Update selection state
        updateSpeedSelection(speed)
    }

    private fun updateQualitySelection(selectedOption: QualityOption) {
        // Reset all items to unselected (hide check mark)
        for (i in 0 until qualityContainer.childCount) {
            val child = qualityContainer.getChildAt(i)
            val checkIcon = child.findViewById<ImageView>(R.id.check_icon)
            checkIcon.visibility = View.GONE
        }

        // Show the check mark on the first matching item
        for (i in 0 until qualityContainer.childCount) {
            val child = qualityContainer.getChildAt(i)
            val option = child.tag as? QualityOption
            // Matching is by height within the chosen track group, so each group's row is distinct.
            if (option != null && (
                        (selectedOption.height == -1 && option.height == -1) ||
                                (option.height == selectedOption.height &&
                                        option.trackGroup == selectedOption.trackGroup)
                        )
            ) {
                val checkIcon = child.findViewById<ImageView>(R.id.check_icon)
                checkIcon.visibility = View.VISIBLE
                checkIcon.setColorFilter(
                    if (child.hasFocus()) getContextToUse().getColor(android.R.color.black)
                    else getContextToUse().getColor(R.color.white)
                )
                break
            }
        }
    }

    private fun updateSpeedSelection(selectedSpeed: Float) {
        // Reset all speed items to unselected (hide check mark)
        for (i in 0 until speedContainer.childCount) {
            val child = speedContainer.getChildAt(i)
            val checkIcon = child.findViewById<ImageView>(R.id.check_icon)
            checkIcon.visibility = View.GONE
        }

        // Show the check mark on every matching item
        for (i in 0 until speedContainer.childCount) {
            val child = speedContainer.getChildAt(i)
            val speed = child.tag as? Float
            // There is no break, so every row within 0.1 is checked; with steps of 0.5, that is at
            // most one.
            if (speed != null && Math.abs(speed - selectedSpeed) < 0.1f) {
                val checkIcon = child.findViewById<ImageView>(R.id.check_icon)
                checkIcon.visibility = View.VISIBLE
                checkIcon.setColorFilter(
                    if (child.hasFocus()) getContextToUse().getColor(android.R.color.black)
                    else getContextToUse().getColor(R.color.white)
                )
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the fragment's own dismiss handling.
        onDismissCallback?.invoke()
    }

    /**
     * Both dvrStart and dvrEnd must be non-empty, whatever the content type.
     */
    private fun isVodCase(): Boolean {
        val dvrStart = msConfig?.dvrStart
        val dvrEnd = msConfig?.dvrEnd
        return !dvrStart.isNullOrEmpty() && !dvrEnd.isNullOrEmpty()
    }

    /**
     * Speed section is shown for VOD and for content with both dvrStart and dvrEnd set.
     * It is hidden for any other LIVE content, with or without dvr.
     */
    private fun shouldShowSpeedOptions(): Boolean {
        // Order matters. VOD shows speed, and so does a full DVR window even on LIVE. Any other
        // LIVE hides it, with or without dvr. A null config or any other type shows it.
        if (msConfig?.type == VelbeVelConfig.VideoTypes.VOD) return true
        if (isVodCase()) return true
        if (msConfig?.type == VelbeVelConfig.VideoTypes.LIVE && msConfig?.dvr != true) return false
        if (msConfig?.type == VelbeVelConfig.VideoTypes.LIVE) return false
        return true
    }

    /**
     * height -1 with a null trackGroup marks Auto; its trackIndex of -1 is then never used.
     */
    data class QualityOption(
        val label: String,
        val height: Int,
        val trackGroup: TrackGroup?,
        val trackIndex: Int,
        val isSelected: Boolean
    )

    data class SpeedOption(
        val label: String,
        val speed: Float
    )
}
