/*
 * Holds one nullable square string, which Season carries as its pictures field.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class PictureSquare(val square: String?)
