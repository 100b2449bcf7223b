/*
 * Immutable holder for a contact form's texts, target email, field list and links.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Contact(
    val description: String,
    val email: String,
    val fields: List<Any>,
    val links: Links,
    val subtitle: String,
    val successDescription: String,
    val successTitle: String,
    val title: String
)
