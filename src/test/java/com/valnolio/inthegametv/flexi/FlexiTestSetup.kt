/*
 * Sets up the shared state for flexi tests in a fixed order: dependency injection on the
 * Robolectric application, then a stored user, then a current channel. Both flexi test classes
 * call it in their setUp.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.data.db.model.UserDB
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.RepositoryModule
import com.valnolio.inthegametv.domain.model.ChannelDetails
import com.valnolio.inthegametv.domain.model.VisibleActivities
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/** The overlay's DI set up with a signed-in user on a loaded channel, as a flexi needs. */
internal fun signInOnLoadedChannel() {
    // Must come first, because the repositories used below are reached through RepositoryModule.
    LibraryModule.initializeDI(RuntimeEnvironment.getApplication())
    // runBlocking makes the user update finish before the channel is saved and before the function
    // returns.
    runBlocking {
        RepositoryModule.userRepository.updateUser(
            UserDB(
                "u1", null, "Ann", "ann@example.com", null, "", "user", null, 1, "en", true,
                VisibleActivities(poll = true, quiz = true), "f1", null, null, null, null, null, null,
                null, null
            )
        )
    }
    RepositoryModule.channelRepository.saveCurrentChannel(
        ChannelDetails(
            "c1", "Match", "a1", "{}", "match", null, null, null, null, null, null, null, null,
            null, null, null, null, null, "", "", "", null, null, 0L
        )
    )
}
