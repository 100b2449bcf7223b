/*
 * Models one configurable action, made of a type string, an optional string or list value and an
 * onClick flag, and turns it into a ButtonAction. isValid accepts types that need no value, or
 * value types that carry a non-empty value. toButtonAction reads the value only when it is a
 * StringValue and passes every derived field to ButtonAction.parseButtonActionIfAny. The object is
 * written to and read from a Parcel by hand, field by field, in a fixed order.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.data.ButtonAction
import com.valnolio.inthegametv.data.ButtonActionType
import com.valnolio.inthegametv.domain.model.CustomActivity
import kotlinx.parcelize.Parcelize

data class FlexiAction(
    override val classId: String?,
    val type: String?,
    val value: FlexiActionValue?,
    val onClick: Boolean,
) : BaseFlexiP(), Parcelable {

    /**
     * Because && binds tighter than ||, a type from nonValueTypes passes with any value. A type
     * from valueTypes also needs a non-null, non-empty value, so an empty string or an empty list
     * fails. A null or unlisted type is never valid.
     */
    fun isValid(): Boolean = type in nonValueTypes || type in valueTypes && !FlexiActionValue.isNullOrEmpty(value)

    fun toButtonAction(activityTime: Int): ButtonAction? {
        // Both flexi and sequence map to the custom-activity action type; any other type,
        // including null, is passed on unchanged.
        val mappedType = when (type) {
            "flexi", "sequence" -> ButtonActionType.CUSTOM_ACTIVITY.actionType
            else -> type
        }
        // Only a numeric StringValue yields a jump time: "12.7" parses to 12.7, is truncated to 12
        // and becomes "12". A ListValue, a null value or non-numeric text gives null.
        val jumpTo = value
            .let { it as? FlexiActionValue.StringValue }?.value
            .orEmpty().toDoubleOrNull()?.toLong()?.toString()
        // The link, the message and the activity id all come from the same StringValue text; for a
        // ListValue or a null value each of them is an empty string.
        val customLink = value
            .let { it as? FlexiActionValue.StringValue }?.value.orEmpty()
        val customMessage = value
            .let { it as? FlexiActionValue.StringValue }?.value.orEmpty()
        val customActivity = value
            .let { it as? FlexiActionValue.StringValue }?.value.orEmpty()
            .let {
                // Types other than flexi and sequence get the activity type unknown, but an
                // activity object is still built for every action type.
                val devName = when (type) {
                    "flexi" -> "flexi".lowercase()
                    "sequence" -> "sequence".lowercase()
                    else -> "unknown"
                }
                CustomActivity(id = it, type = devName)
            }

        // Every derived field is passed, and parseButtonActionIfAny chooses which ones matter and
        // may return null. Feedback time, metadata and clock sequence are always null here.
        return ButtonAction.parseButtonActionIfAny(
            actionTypeValue = mappedType,
            jumpToTime = jumpTo,
            customUrl = customLink,
            customMessage = customMessage,
            customActivity = customActivity,
            activityTime = activityTime.toLong(),
            feedbackTime = null,
            interactionMetadata = null,
            currentClockSequenceId = null,
        )
    }

    override fun describeContents(): Int = 0

    /**
     * The write order must match createFromParcel exactly: classId, type, value, then onClick as 1
     * or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(classId)
        parcel.writeString(type)
        parcel.writeParcelable(value, flags)
        parcel.writeInt(if (onClick) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FlexiAction> {
            override fun createFromParcel(parcel: Parcel) = FlexiAction(
                classId = parcel.readString(),
                type = parcel.readString(),
                value = parcel.readParcelable(FlexiAction::class.java.classLoader),
                onClick = parcel.readInt() != 0,
            )

            override fun newArray(size: Int): Array<FlexiAction?> = arrayOfNulls(size)
        }

        private val nonValueTypes = listOf(
            "repeatPreviousQuestion",
            "close",
        )

        private val valueTypes = listOf(
            "answer",
            "customUrl",
            "customMessage",
            "flexi",
            "sequence",
            "jumpTo",
            "customView",
        )
    }

    @Parcelize
    sealed class FlexiActionValue : Parcelable {
        abstract fun isEmpty(): Boolean

        abstract fun asList(): List<String>

        companion object {
            // Null and empty count the same, and isValid relies on this.
            fun isNullOrEmpty(actionValue: FlexiActionValue?): Boolean =
                actionValue == null || actionValue.isEmpty()
        }

        @Parcelize
        data class StringValue(
            val value: String,
        ) : FlexiActionValue() {
            override fun isEmpty(): Boolean = value.isEmpty()

            override fun asList(): List<String> = listOf(value)
        }

        @Parcelize
        data class ListValue(
            val value: List<String>,
        ) : FlexiActionValue() {
            override fun isEmpty(): Boolean = value.isEmpty()

            override fun asList(): List<String> = value
        }
    }
}
