package com.valnolio.inthegametv.domain.model

/**
 * The page settings' switch that schedules clocks from the session start instead of the video time.
 */
data class ScheduleClockPrefs(
    val scheduleRelativeToInit: Boolean
)
