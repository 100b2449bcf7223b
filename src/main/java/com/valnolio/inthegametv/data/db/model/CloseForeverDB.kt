/*
 * Room row holding one CloseForever record per userId. The enum is kept as its constant name, and
 * conversion runs both ways with the domain CloseForever.
 */
package com.valnolio.inthegametv.data.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.valnolio.inthegametv.data.CloseOption
import com.valnolio.inthegametv.domain.model.CloseForever

@Entity(
    tableName = "CloseForever"
)
data class CloseForeverDB (

    @PrimaryKey
    val userId: String,

    val closedTill: Long,
    val closeOption: String="OPEN",

) {
    /**
     * Storing the enum name lets valueOf restore the exact constant.
     */
    constructor( closeForever: CloseForever ): this(
        userId = closeForever.userId,
        closedTill = closeForever.closedTill,
        closeOption = closeForever.closeOption.name
    )

    companion object {
        fun List<CloseForeverDB>.toDomain() = map { it.toDomain() }
        // CloseOption.valueOf throws IllegalArgumentException if the stored string matches no
        // constant name.
        fun CloseForeverDB.toDomain() = CloseForever(
            userId = userId,
            closedTill = closedTill,
            closeOption = CloseOption.valueOf(this.closeOption)
        )
    }
}
