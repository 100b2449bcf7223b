package com.valnolio.inthegametv.flexi.utils

import android.content.Context

import com.valnolio.inthegametv.domain.model.logs.FlexiMemoryCheckData
import com.valnolio.inthegametv.domain.model.logs.FlexiMemoryCheckWrapper
import com.valnolio.inthegametv.utils.Logger

object FlexiMemoryEvaluator {

    // Rough memory estimates (in MB)
    private const val MEMORY_PER_IMAGE_MB = 2
    private const val MEMORY_PER_FONT_MB = 2

    /**
     * Calculates the total estimated memory required for a render in megabytes (MB).
     */
    fun calculateTotalMemoryMb(req: FlexiMemoryRequirements): Double {
        // Each image and font counts as 2 MB, e.g. 3 images and 2 fonts give 10 MB.
        val flexiMemory = (req.numberOfImages * MEMORY_PER_IMAGE_MB) + (req.numberOfFonts * MEMORY_PER_FONT_MB)
        val mcMemory = req.mcItemSizeMb * req.mcMemoryCoefficient
        return flexiMemory + mcMemory
    }

    /**
     * Returns the available memory in megabytes (MB) based on JVM runtime usage.
     */
    private fun getAvailableMemoryMb(): Long {
        val runtime = Runtime.getRuntime()
        // Integer division truncates each value to whole MB before subtracting.
        val used = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024)
        val max = runtime.maxMemory() / (1024 * 1024)
        return max - used
    }

    /**
     * Evaluates if there is enough memory to proceed with rendering Flexi.
     */
    fun canRender(context: Context, requirements: FlexiMemoryRequirements): Boolean {
        val renderMemory = calculateTotalMemoryMb(requirements)
        val availableMemory = getAvailableMemoryMb()

        // Equal values pass; the check fails only when the estimate is strictly greater.
        val notEnough = renderMemory > availableMemory

        // Every check is logged, including ones that pass.
        Logger.quickLog(
            FlexiMemoryCheckWrapper(
                FlexiMemoryCheckData(
                    requireMemory = renderMemory.toString(),
                    availableMemory = availableMemory.toString(),
                    skipped = notEnough.toString()
                )
            )
        )

        return !notEnough
    }
}
