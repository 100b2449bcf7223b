/*
 * Models one layout row and carries it and its columns through a preparation pass. initializeModel
 * substitutes variables, invalidateModel validates columns and rescales their widths, and
 * invalidateHeight supplies a usable height; each of these returns a copy. invalidateActualSizes
 * then needs a non-null height, converts it to pixels in the mutable heightPixels and passes sizes
 * down to each column.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlin.math.floor
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars

@Parcelize
data class FlexiRow(
	override val classId: String?,
	val height: String?,
	val background: FlexiRowBackground?,
	val columns: List<FlexiColumn>,
) : BaseFlexiP(), IFlexi<FlexiRow>, Parcelable {

	/**
	 * Not parcelled, so it reads 0.0 after restoring until invalidateActualSizes runs again.
	 */
	@IgnoredOnParcel
	var heightPixels: Double = 0.0

	/**
	 * Threads the running index through the columns in order, so each column starts where the
	 * previous one ended.
	 */
	override fun indexElements(lastIndex: Int): Int {
		var currentIndex = lastIndex
		columns.forEach { column ->
			currentIndex = column.indexElements(currentIndex)
		}
		return currentIndex
	}

	override fun findNodesByClassId(classId: String): List<IFlexiP> {
		return concatenate(super.findNodesByClassId(classId), columns.map { column -> column.findNodesByClassId(classId) }.flatten())
	}

	override fun initializeModel(vars: Map<String, Any?>): FlexiRow {
		val children = mutableListOf<FlexiColumn>()

		columns.forEach { column ->
			column.initializeModel(vars)?.let { modifiedColumn ->
				children.add(modifiedColumn)
			}
		}

		val classId = VarsUtils.processVars(this.classId, vars)
		val height = VarsUtils.processVars(this.height, vars)
		val background = this.background?.initializeModel(vars) ?: FlexiRowBackground.DEFAULT

		return copy(
			classId = classId,
			height = height,
			background = background,
			columns = children,
		)
	}

	override fun invalidateModel(defaultModel: FlexiRow?): FlexiRow? {
		val children = mutableListOf<FlexiColumn>()

		columns.forEach { column ->
			column.invalidateModel()?.let { modifiedColumn ->
				children.add(modifiedColumn)
			}
		}

		// Sum of the declared column widths, in percent
		val totalWidth = children.sumOf { column ->
			column.width?.replace("%", "")?.toDoubleOrNull() ?: 0.0
		}
		// Every column learns the surviving column count and whether the declared widths together
		// exceed 100 percent, for example 60% and 50% totalling 110.
		val resizedChildren = children.map { column ->
			column.invalidateWidth(children.size, totalWidth > 100.0)
		}

		// A row whose columns were all dropped is itself dropped by returning null.
		return if (children.isNotEmpty()) {
			val background = this.background?.invalidateModel() ?: FlexiRowBackground.DEFAULT
			copy(
				background = background,
				columns = resizedChildren,
			)
		} else {
			null
		}
	}

	/**
	 * With rows 3, a forced or invalid height becomes "33.0%", since floor of 100f/3 is 33.0.
	 */
	fun invalidateHeight(rows: Int, forceAutoSize: Boolean): FlexiRow =
		copy(
			height =
				if (forceAutoSize || !validateHeightValue(height)) {
					"${floor(100f / rows)}%"
				} else {
					height
				},
		)

	override fun invalidateActualSizes(
		containerWidth: Double,
		containerHeight: Double,
		screenWidth: Double,
		screenHeight: Double,
		portraitContainerWidth: Double?,
		portraitContainerHeight: Double?,
	) {
		// Portrait height wins when given; a percentage of 50 on a 1080 container gives 540.
		heightPixels =
			IFlexi.asPercentage(height!!) * (portraitContainerHeight ?: containerHeight) / 100
		columns.forEach { column -> column.invalidateActualSizes(containerWidth, heightPixels, screenWidth, screenHeight, null, null) }
	}

	private fun validateHeightValue(value: String?): Boolean {
		return value?.replace("%", "")?.toFloatOrNull()?.let { it in 0f..100f } ?: false
	}
}
