/*
 * Holds the mobile part of a launch payload and turns it into FlexiMobile, passing classId through
 * unchanged.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.data.model.FlexiPortraitResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.domain.model.FlexiMobile

data class FlexiMobileResponse(
    @SerializedName("class")
    val classId: String?,
    val portrait: FlexiPortraitResponse?
) {
    companion object {
        /**
         * Portrait is converted only when present, so a null portrait stays null in the domain
         * model.
         */
        fun FlexiMobileResponse.toDomain(): FlexiMobile = FlexiMobile(
            classId = this.classId,
            portrait = this.portrait?.let { FlexiPortraitResponse.toDomain(it) }
        )
    }
}
