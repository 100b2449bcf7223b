/*
 * Sorts seasons in ascending order by their order field, with equal orders comparing as zero.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.model.auto.Season

class SeasonOrderComparator : Comparator<Season> {
  override fun compare(o1: Season, o2: Season): Int {
    return compareValues(o1.order, o2.order)
  }
}
