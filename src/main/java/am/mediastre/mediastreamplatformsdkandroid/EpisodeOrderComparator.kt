/*
 * Sorts show episodes in ascending order by their order field; equal orders compare as zero.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.model.auto.ShowEpisode

class EpisodeOrderComparator : Comparator<ShowEpisode> {
  override fun compare(o1: ShowEpisode, o2: ShowEpisode): Int {
    return compareValues(o1.order, o2.order)
  }
}
