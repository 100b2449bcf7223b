/*
 * Turns a Gson-parsed flexi model payload into the domain FlexiModel. Where the payload carries
 * two keys for the same content, the mapper picks one of them. Nested parts are handed to the
 * companion mappers of their own response types. A model that fails to convert becomes null, so a
 * list of models keeps only those that succeeded.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.data.Font
import com.valnolio.inthegametv.flexi.domain.model.FlexiModel
import com.valnolio.inthegametv.flexi.data.model.FlexiDataResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiElementResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiLaunchResponse.Companion.toDomain

data class FlexiModelResponse(

	@SerializedName("class")
	val classId: String?,
	val name: String,
	val fonts: List<Font>?,
	val launch: FlexiLaunchResponse?,
	val screen: FlexiLaunchResponse?,
	val data: FlexiDataResponse?,
	val objects: List<FlexiObjectResponse>?,
	val items: List<FlexiObjectResponse>?,
	@SerializedName("objects-gallery")
	val objectsGallery: List<FlexiElementResponse>?,

	@SerializedName("gallery")
	val gallery: List<FlexiElementResponse>?
) {
	companion object {
		/**
		 * Any exception from the nested mappers is printed and turned into null, so one malformed
		 * model cannot stop the caller. This matters because Gson can leave a non-null Kotlin
		 * field such as name set to null.
		 */
		fun toDomain(response: FlexiModelResponse): FlexiModel? {
			return try {
				// "screen" takes precedence over the legacy "launch" key
				val launch = response.screen ?: response.launch
				FlexiModel(
					response.classId,
					name = response.name,
					fonts = response.fonts,
					launch = launch?.let { it.toDomain() },
					data = response.data.toDomain(),
					objects = response.items?.map { FlexiObjectResponse.toDomain(it) } ?: response.objects?.map { FlexiObjectResponse.toDomain(it) } ?: emptyList(),
					objectsGallery = response.gallery?.map { it.toDomain() } ?: response.objectsGallery?.map { it.toDomain() }
				)
			} catch (e: Exception) {
				e.printStackTrace()
				null
			}
		}

		/**
		 * mapNotNull drops the models that failed above. A null input list gives null, not an
		 * empty list.
		 */
		fun toDomain(responses: List<FlexiModelResponse>?) = responses?.mapNotNull { toDomain(it) }
	}
}
