/*
 * Checks that a Sequence derives its mode from its activitiesToShow text. It also checks that an
 * ITGSequenceSavedState comes back equal after being written to a Parcel and read from it.
 */
package com.valnolio.inthegametv.itg

import android.os.Parcel
import com.valnolio.inthegametv.SequenceManager
import com.valnolio.inthegametv.data.Conditional
import com.valnolio.inthegametv.domain.model.AnimationOptions
import com.valnolio.inthegametv.domain.model.Device
import com.valnolio.inthegametv.domain.model.Sequence
import com.valnolio.inthegametv.domain.model.SequenceItem
import com.valnolio.inthegametv.itg.savingState.ITGSequenceSavedState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SequenceSavedStateTest {

    @Test
    fun sequenceStateSurvivesAParcelAndItsModeComesFromTheSequence() {
        val item = SequenceItem(0, "flexi-1", 10, "flexi", Conditional(emptyList(), "none"), 0L, 5L, false, true)
        val sequence = Sequence("seq", "one_random", listOf(item))
        assertEquals(SequenceManager.Mode.ONE_RANDOM, sequence.mode)
        // A text with no matching mode falls back to ALL.
        assertEquals(SequenceManager.Mode.ALL, sequence.copy(activitiesToShow = "unknown").mode)

        // The state is built from the sequence's own mode and the one item, used both as the
        // current item and as the list. Lists, nulls and nested objects are mixed in, so the round
        // trip has to carry each kind.
        val state = ITGSequenceSavedState(
            sequence.mode, sequence, item, listOf(item), 0, null, 1234L, "flexi-1", null, null,
            "{}", false, AnimationOptions.getDefault(), 1, null, listOf(Device.values().first()), true,
        )
        val parcel = Parcel.obtain()
        state.writeToParcel(parcel, 0)
        // Reading starts at the parcel's current position; without rewinding to 0,
        // createFromParcel would start reading after the written data.
        parcel.setDataPosition(0)
        // assertEquals compares with the state's equals, so this holds only if what is read back
        // matches what was written.
        assertEquals(state, ITGSequenceSavedState.createFromParcel(parcel))
        parcel.recycle()
    }
}
