/*
 * Outer wrapper: its nullable data leads to GetShowData and its seasons list.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class GetShowResponse(val data: GetShowData?)
