/*
 * Builds the program's use cases as shared single instances, each held in a lazily initialized
 * property of one object. A property constructs its use case on first read and passes a get() call
 * for every named constructor parameter. Later reads return that same instance. Many use cases
 * take parameters named after other use cases declared here, such as findActivity, checkCapping,
 * processVariables and sendAnalyticsEvent, so one first read can start a chain of further
 * constructions. Declaration order does not matter, because nothing is built before it is read.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.activity.FetchFlexi
import com.valnolio.inthegametv.domain.useCase.activity.FetchSequence
import com.valnolio.inthegametv.domain.useCase.activity.FindActivity
import com.valnolio.inthegametv.domain.useCase.activity.FindFlexi
import com.valnolio.inthegametv.domain.useCase.activity.FindSequence
import com.valnolio.inthegametv.domain.useCase.activity.RevertFlexiViewActionLocally
import com.valnolio.inthegametv.domain.useCase.activity.SubmitFlexiViewAction
import com.valnolio.inthegametv.domain.useCase.activity.SubmitFlexiViewActionLocally
import com.valnolio.inthegametv.domain.useCase.activity.UpdateFlexi
import com.valnolio.inthegametv.domain.useCase.activity.UpdateSequenceExtended
import com.valnolio.inthegametv.domain.useCase.ads.AdjustTimestamp
import com.valnolio.inthegametv.domain.useCase.ads.GetAdsMetadata
import com.valnolio.inthegametv.domain.useCase.ads.SetAdsMetadata
import com.valnolio.inthegametv.domain.useCase.analytics.ObserveAnalyticsEventSnapshots
import com.valnolio.inthegametv.domain.useCase.analytics.SendAnalyticsEvent
import com.valnolio.inthegametv.domain.useCase.capping.AddCappingViewedIfNeeded
import com.valnolio.inthegametv.domain.useCase.capping.CheckCapping
import com.valnolio.inthegametv.domain.useCase.channel.AddInjectionLog
import com.valnolio.inthegametv.domain.useCase.channel.AddInjectionLogIfAbsent
import com.valnolio.inthegametv.domain.useCase.channel.FetchChannelInfo
import com.valnolio.inthegametv.domain.useCase.channel.FetchPauseAdClock
import com.valnolio.inthegametv.domain.useCase.channel.FetchRawFlexi
import com.valnolio.inthegametv.domain.useCase.channel.GetRuntimeVars
import com.valnolio.inthegametv.domain.useCase.channel.IsAllBlocked
import com.valnolio.inthegametv.domain.useCase.channel.IsAllIncludingPauseAdBlocked
import com.valnolio.inthegametv.domain.useCase.channel.IsInInjectionLogs
import com.valnolio.inthegametv.domain.useCase.channel.IsLiveChannel
import com.valnolio.inthegametv.domain.useCase.channel.LoadChannel
import com.valnolio.inthegametv.domain.useCase.channel.PreparePauseAdUnit
import com.valnolio.inthegametv.domain.useCase.channel.ReleaseChannelData
import com.valnolio.inthegametv.domain.useCase.channel.SetChannelInfo
import com.valnolio.inthegametv.domain.useCase.channel.SetRuntimeVars
import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoDuration
import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoState
import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoTime
import com.valnolio.inthegametv.domain.useCase.channel.UpdateLeaderboardSettings
import com.valnolio.inthegametv.domain.useCase.channel.VerifyChannels
import com.valnolio.inthegametv.domain.useCase.clock.AddOncePerUserAndCappingViewedIfNeeded
import com.valnolio.inthegametv.domain.useCase.clock.GetClocksToSchedule
import com.valnolio.inthegametv.domain.useCase.clock.GetLastClockId
import com.valnolio.inthegametv.domain.useCase.clock.GetLastRepeatableClock
import com.valnolio.inthegametv.domain.useCase.debug.ClearLogs
import com.valnolio.inthegametv.domain.useCase.debug.ClearRemoteLogs
import com.valnolio.inthegametv.domain.useCase.debug.EmitLog
import com.valnolio.inthegametv.domain.useCase.debug.GetAdminAPIVersion
import com.valnolio.inthegametv.domain.useCase.debug.GetOpenAPIVersion
import com.valnolio.inthegametv.domain.useCase.debug.GetStorketVersion
import com.valnolio.inthegametv.domain.useCase.debug.ObserveLogs
import com.valnolio.inthegametv.domain.useCase.debug.SendRemoteLogs
import com.valnolio.inthegametv.domain.useCase.design.FindTemplateById
import com.valnolio.inthegametv.domain.useCase.injectionValidation.PrepareActivity
import com.valnolio.inthegametv.domain.useCase.injectionValidation.ValidateActivityIsEnabled
import com.valnolio.inthegametv.domain.useCase.injectionValidation.ValidateIsActivityTypeBlocked
import com.valnolio.inthegametv.domain.useCase.injectionValidation.ValidateOncePerUser
import com.valnolio.inthegametv.domain.useCase.sequence.AddViewedSequenceItem
import com.valnolio.inthegametv.domain.useCase.sequence.ChooseNextSequenceItem
import com.valnolio.inthegametv.domain.useCase.sequence.ClearViewedSequenceItems
import com.valnolio.inthegametv.domain.useCase.sequence.IsSequenceItemViewed
import com.valnolio.inthegametv.domain.useCase.sequence.ValidateSequenceItems
import com.valnolio.inthegametv.domain.useCase.session.ObserveSession
import com.valnolio.inthegametv.domain.useCase.session.SavePollAnswer
import com.valnolio.inthegametv.domain.useCase.session.SaveQuizAnswer
import com.valnolio.inthegametv.domain.useCase.sessionSettings.SetAllBlockedForSession
import com.valnolio.inthegametv.domain.useCase.user.AuthenticateUseCase
import com.valnolio.inthegametv.domain.useCase.user.FetchCurrentUser
import com.valnolio.inthegametv.domain.useCase.user.FetchPollAnswer
import com.valnolio.inthegametv.domain.useCase.user.FetchQuizAnswer
import com.valnolio.inthegametv.domain.useCase.user.FetchViewedActivityIds
import com.valnolio.inthegametv.domain.useCase.user.ObserveUserSnapshot
import com.valnolio.inthegametv.domain.useCase.user.UpdateUser
import com.valnolio.inthegametv.domain.useCase.user.UpdateUserAvatar
import com.valnolio.inthegametv.domain.useCase.variable.ProcessVariables

/**
 * The internal modifier keeps this object and its properties inside the compilation module. Each
 * `by lazy` uses Kotlin's default synchronized mode, so concurrent first reads still run an
 * initializer once. If an initializer throws, nothing is cached and the next read runs it again.
 * Keep the graph acyclic: if building a property leads, on the same thread, back to reading that
 * same property, the lazy initializer re-enters itself and recurses instead of waiting.
 */
internal object UseCaseModule {

    /**
     * Takes nine collaborators. These cover fetching and storing channel info, runtime vars and
     * ads metadata, the session-wide block flag, sequence validation and the live check, plus
     * store and configuration. isLiveChannel also takes fetchChannelInfo, so the fetch use case
     * appears on two paths into this constructor.
     */
    internal val loadChannel: LoadChannel by lazy {
        LoadChannel(
            fetchChannelInfo = get(),
            setAllBlockedForSession = get(),
            setChannelInfo = get(),
            setRuntimeVars = get(),
            setAdsMetadata = get(),
            validateSequenceItems = get(),
            isLiveChannel = get(),
            store = get(),
            configuration = get(),
        )
    }

    /**
     * Takes twenty named arguments, the widest wiring in this object. Named arguments bind each
     * get() to its parameter, so reordering these lines changes nothing. A renamed or added
     * constructor parameter, however, must be mirrored here or compilation fails.
     */
    internal val verifyChannels: VerifyChannels by lazy {
        VerifyChannels(
            uriParser = get(),
            fetchCurrentUser = get(),
            updateUser = get(),
            fetchViewedActivityIds = get(),
            validateOncePerUser = get(),
            setAllBlockedForSession = get(),
            validateActivityIsEnabled = get(),
            fetchPollAnswer = get(),
            fetchQuizAnswer = get(),
            isAllIncludingPauseAdBlocked = get(),
            validateSequenceItems = get(),
            fetchSequence = get(),
            fetchFlexi = get(),
            findFlexi = get(),
            findSequence = get(),
            findActivity = get(),
            updateFlexi = get(),
            store = get(),
            sendAnalyticsEvent = get(),
            setAdsMetadata = get(),
        )
    }

    /**
     * Shares translateService and translateStorage with processVariables; these are the only two
     * use cases here that take translation collaborators.
     */
    internal val observeSession: ObserveSession by lazy {
        ObserveSession(
            store = get(),
            translateService = get(),
            translateStorage = get(),
            httpParser = get(),
        )
    }

    /**
     * Unlike saveQuizAnswer, this one also takes findActivity. Apart from that, both answer savers
     * take the matching fetch use case, the store and sendAnalyticsEvent.
     */
    internal val savePollAnswer: SavePollAnswer by lazy {
        SavePollAnswer(
            findActivity = get(),
            store = get(),
            sendAnalyticsEvent = get(),
            fetchPollAnswer = get(),
        )
    }

    internal val saveQuizAnswer: SaveQuizAnswer by lazy {
        SaveQuizAnswer(
            fetchQuizAnswer = get(),
            store = get(),
            sendAnalyticsEvent = get(),
        )
    }

    /**
     * Needs only the store. verifyChannels takes it together with updateUser, so the same instance
     * serves both reading and then updating the user.
     */
    internal val fetchCurrentUser: FetchCurrentUser by lazy {
        FetchCurrentUser(
            store = get(),
        )
    }

    /**
     * Takes setUserKeyValue, like updateUserAvatar, updateLeaderboardSettings and
     * sendAnalyticsEvent. Any state that setUserKeyValue keeps is therefore shared by all four.
     */
    internal val updateUser: UpdateUser by lazy {
        UpdateUser(
            store = get(),
            setUserKeyValue = get(),
        )
    }

    internal val updateUserAvatar: UpdateUserAvatar by lazy {
        UpdateUserAvatar(
            store = get(),
            setUserKeyValue = get(),
            configuration = get(),
            sendAnalyticsEvent = get(),
        )
    }

    /**
     * Takes configuration, store, setUserKeyValue and sendAnalyticsEvent, the same set as
     * updateUserAvatar. Leaderboard changes therefore go through the same user-key and analytics
     * instances.
     */
    internal val updateLeaderboardSettings: UpdateLeaderboardSettings by lazy {
        UpdateLeaderboardSettings(
            configuration = get(),
            store = get(),
            setUserKeyValue = get(),
            sendAnalyticsEvent = get(),
        )
    }

    internal val authenticateUseCase: AuthenticateUseCase by lazy {
        AuthenticateUseCase(
            store = get(),
        )
    }

    /**
     * Takes findActivity alongside the store, so reading this property may also trigger the lazy
     * construction of FindActivity and its dependencies.
     */
    internal val getLastRepeatableClock: GetLastRepeatableClock by lazy {
        GetLastRepeatableClock(
            store = get(),
            findActivity = get(),
        )
    }

    /**
     * Like updateLastVideoTime and updateLastVideoDuration, this video-state updater takes only
     * the store.
     */
    internal val updateLastVideoState: UpdateLastVideoState by lazy {
        UpdateLastVideoState(
            store = get(),
        )
    }

    internal val updateLastVideoTime: UpdateLastVideoTime by lazy {
        UpdateLastVideoTime(
            store = get(),
        )
    }

    internal val validateActivityIsEnabled: ValidateActivityIsEnabled by lazy {
        ValidateActivityIsEnabled(
            store = get(),
        )
    }

    /**
     * The last parameter is named viewedActivityIds, whereas verifyChannels and
     * addOncePerUserAndCappingViewedIfNeeded use fetchViewedActivityIds. Edits here must follow
     * ValidateOncePerUser's own parameter name.
     */
    internal val validateOncePerUser: ValidateOncePerUser by lazy {
        ValidateOncePerUser(
            store = get(),
            fetchPollAnswer = get(),
            fetchQuizAnswer = get(),
            viewedActivityIds = get(),
        )
    }

    internal val fetchPollAnswer: FetchPollAnswer by lazy {
        FetchPollAnswer(
            store = get(),
        )
    }

    internal val fetchQuizAnswer: FetchQuizAnswer by lazy {
        FetchQuizAnswer(
            store = get(),
        )
    }

    /**
     * Takes findSequence and findActivity, but neither of those takes findFlexi, which keeps this
     * part of the graph free of cycles. fetchRawFlexi itself takes fetchFlexi, so FetchFlexi is
     * reached both directly and through FetchRawFlexi.
     */
    internal val findFlexi: FindFlexi by lazy {
        FindFlexi(
            uriParser = get(),
            fetchFlexi = get(),
            fetchRawFlexi = get(),
            processVariables = get(),
            checkCapping = get(),
            findSequence = get(),
            findActivity = get(),
        )
    }

    /**
     * Takes uriParser, fetchSequence and store; findFlexi and verifyChannels are its only holders
     * in this object.
     */
    internal val findSequence: FindSequence by lazy {
        FindSequence(
            uriParser = get(),
            fetchSequence = get(),
            store = get(),
        )
    }

    internal val findActivity: FindActivity by lazy {
        FindActivity(
            uriParser = get(),
            fetchFlexi = get(),
            fetchSequence = get(),
            processVariables = get(),
            checkCapping = get(),
        )
    }

    /**
     * Wires the three flexi view action variants: remote submit, local submit and local revert. It
     * also takes processVariables and checkCapping. The remote submit takes sendAnalyticsEvent, so
     * building this property can pull in the analytics chain.
     */
    internal val updateFlexi: UpdateFlexi by lazy {
        UpdateFlexi(
            submitFlexiViewAction = get(),
            submitFlexiViewActionLocally = get(),
            revertFlexiViewActionLocally = get(),
            processVariables = get(),
            checkCapping = get(),
        )
    }

    /**
     * Takes fetchActivity and validateActivityIsEnabled, the same pair that preparePauseAdUnit
     * takes. Neither fetchActivity nor validateSequenceActivity, used further down, matches a
     * property declared in this object.
     */
    internal val prepareActivity: PrepareActivity by lazy {
        PrepareActivity(
            fetchActivity = get(),
            validateActivityIsEnabled = get(),
            checkCapping = get(),
            isAllIncludingPauseAdBlocked = get(),
            validateOncePerUser = get(),
            store = get(),
            validateIsActivityTypeBlocked = get(),
        )
    }

    internal val validateIsActivityTypeBlocked: ValidateIsActivityTypeBlocked by lazy {
        ValidateIsActivityTypeBlocked(
            configuration = get(),
        )
    }

    /**
     * Six holders here take this instance: verifyChannels, savePollAnswer, saveQuizAnswer,
     * updateUserAvatar, updateLeaderboardSettings and submitFlexiViewAction. It takes
     * addViewedSequenceItem itself, which links analytics sending to the sequence viewed-item
     * store.
     */
    internal val sendAnalyticsEvent: SendAnalyticsEvent by lazy {
        SendAnalyticsEvent(
            store = get(),
            sendAnalyticsPing = get(),
            sendRealTimeAnalytics = get(),
            addViewedSequenceItem = get(),
            setUserKeyValue = get(),
            configuration = get(),
        )
    }

    /**
     * isAllBlocked and isAllIncludingPauseAdBlocked each take only the store. Only the second is
     * passed into other use cases here: verifyChannels, prepareActivity, validateSequenceItems and
     * chooseNextSequenceItem.
     */
    internal val isAllBlocked: IsAllBlocked by lazy {
        IsAllBlocked(
            store = get(),
        )
    }

    internal val isAllIncludingPauseAdBlocked: IsAllIncludingPauseAdBlocked by lazy {
        IsAllIncludingPauseAdBlocked(
            store = get(),
        )
    }

    internal val findTemplateById: FindTemplateById by lazy {
        FindTemplateById(
            store = get(),
        )
    }

    internal val addInjectionLog: AddInjectionLog by lazy {
        AddInjectionLog(
            store = get(),
        )
    }

    internal val isInInjectionLogs: IsInInjectionLogs by lazy {
        IsInInjectionLogs(
            store = get(),
        )
    }

    /**
     * Composes the two single-purpose log use cases above. It gets the membership check and the
     * add step as separate instances rather than holding the store itself.
     */
    internal val addInjectionLogIfAbsent: AddInjectionLogIfAbsent by lazy {
        AddInjectionLogIfAbsent(
            isInInjectionLogs = get(),
            addInjectionLog = get(),
        )
    }

    /**
     * Takes fetchChannelInfo as well as the store, so its first read may also build
     * FetchChannelInfo.
     */
    internal val isLiveChannel: IsLiveChannel by lazy {
        IsLiveChannel(
            store = get(),
            fetchChannelInfo = get(),
        )
    }

    /**
     * Six use cases here take platformType: this one, releaseChannelData, getAdminAPIVersion,
     * fetchSequence, fetchFlexi and fetchPauseAdClock.
     */
    internal val fetchChannelInfo: FetchChannelInfo by lazy {
        FetchChannelInfo(
            store = get(),
            platformType = get(),
        )
    }

    internal val setChannelInfo: SetChannelInfo by lazy {
        SetChannelInfo(
            store = get(),
        )
    }

    internal val setAllBlockedForSession: SetAllBlockedForSession by lazy {
        SetAllBlockedForSession(
            store = get(),
        )
    }

    /**
     * Reuses validateSequenceItems, the two answer fetchers and fetchSequence.
     */
    internal val updateSequenceExtended: UpdateSequenceExtended by lazy {
        UpdateSequenceExtended(
            validateSequenceItems = get(),
            fetchPollAnswer = get(),
            fetchQuizAnswer = get(),
            fetchSequence = get(),
        )
    }

    /**
     * Shares four of its parameters with chooseNextSequenceItem: validateSequenceActivity,
     * isAllIncludingPauseAdBlocked, validateOncePerUser and isSequenceItemViewed. It also takes
     * chooseNextSequenceItem itself and the store, so reading it builds the chooser first.
     */
    internal val validateSequenceItems: ValidateSequenceItems by lazy {
        ValidateSequenceItems(
            validateSequenceActivity = get(),
            isAllIncludingPauseAdBlocked = get(),
            validateOncePerUser = get(),
            store = get(),
            isSequenceItemViewed = get(),
            chooseNextSequenceItem = get(),
        )
    }

    /**
     * Has no store parameter, unlike validateSequenceItems. Its view check comes only through
     * isSequenceItemViewed.
     */
    internal val chooseNextSequenceItem: ChooseNextSequenceItem by lazy {
        ChooseNextSequenceItem(
            isAllIncludingPauseAdBlocked = get(),
            validateSequenceActivity = get(),
            validateOncePerUser = get(),
            isSequenceItemViewed = get(),
        )
    }

    /**
     * Takes addOncePerUserAndCappingViewedIfNeeded, which takes addCappingViewedIfNeeded, which
     * takes addViewedSequenceItem. The first read of this property, or of getLastClockId, can
     * therefore build a chain four levels deep.
     */
    internal val getClocksToSchedule: GetClocksToSchedule by lazy {
        GetClocksToSchedule(
            store = get(),
            findActivity = get(),
            addOncePerUserAndCappingViewedIfNeeded = get(),
        )
    }

    internal val getLastClockId: GetLastClockId by lazy {
        GetLastClockId(
            getClocksToSchedule = get(),
            store = get(),
        )
    }

    /**
     * Unlike every other argument in this object, adjustTimestamp is passed through getLazy()
     * rather than get(). checkCapping and processVariables receive it through get().
     */
    internal val setAdsMetadata: SetAdsMetadata by lazy {
        SetAdsMetadata(
            adjustTimestamp = getLazy(),
        )
    }

    /**
     * Takes no arguments, so building it pulls in nothing else; the lazy delegate only defers the
     * single construction.
     */
    internal val getAdsMetadata: GetAdsMetadata by lazy {
        GetAdsMetadata()
    }

    /**
     * Takes the same pair as fetchChannelInfo, store and platformType.
     */
    internal val releaseChannelData: ReleaseChannelData by lazy {
        ReleaseChannelData(
            store = get(),
            platformType = get(),
        )
    }

    /**
     * This view check and the add and clear use cases that follow each take only the store.
     * addViewedSequenceItem is also passed on to sendAnalyticsEvent and addCappingViewedIfNeeded.
     */
    internal val isSequenceItemViewed: IsSequenceItemViewed by lazy {
        IsSequenceItemViewed(
            store = get(),
        )
    }

    internal val addViewedSequenceItem: AddViewedSequenceItem by lazy {
        AddViewedSequenceItem(
            store = get(),
        )
    }

    internal val clearViewedSequenceItems: ClearViewedSequenceItems by lazy {
        ClearViewedSequenceItems(
            store = get(),
        )
    }

    /**
     * Needs only the store. It is the one dependency here that reaches its holders in two ways,
     * through getLazy() for setAdsMetadata and through get() for checkCapping and
     * processVariables.
     */
    internal val adjustTimestamp: AdjustTimestamp by lazy {
        AdjustTimestamp(
            store = get(),
        )
    }

    internal val fetchViewedActivityIds: FetchViewedActivityIds by lazy {
        FetchViewedActivityIds(
            store = get(),
        )
    }

    /**
     * Takes only the store. The other log use cases take configuration, and clearLogs takes
     * nothing else.
     */
    internal val emitLog: EmitLog by lazy {
        EmitLog(
            store = get(),
        )
    }

    internal val clearLogs: ClearLogs by lazy {
        ClearLogs(
            configuration = get(),
        )
    }

    /**
     * Also taken by sendRemoteLog, so remote sending reads logs through the same ObserveLogs
     * instance.
     */
    internal val observeLogs: ObserveLogs by lazy {
        ObserveLogs(
            configuration = get(),
            store = get(),
        )
    }

    /**
     * Shares adminService with getOpenAPIVersion; only this admin version use case also takes
     * store and platformType.
     */
    internal val getAdminAPIVersion: GetAdminAPIVersion by lazy {
        GetAdminAPIVersion(
            store = get(),
            adminService = get(),
            platformType = get(),
        )
    }

    internal val getStorketVersion: GetStorketVersion by lazy {
        GetStorketVersion(
            store = get(),
            storketService = get(),
        )
    }

    internal val getOpenAPIVersion: GetOpenAPIVersion by lazy {
        GetOpenAPIVersion(
            adminService = get(),
        )
    }

    internal val observeAnalyticsEventSnapshots: ObserveAnalyticsEventSnapshots by lazy {
        ObserveAnalyticsEventSnapshots(
            store = get(),
        )
    }

    internal val observeUserSnapshot: ObserveUserSnapshot by lazy {
        ObserveUserSnapshot(
            store = get(),
        )
    }

    /**
     * fetchSequence and fetchFlexi take the same two parameters, store and platformType.
     */
    internal val fetchSequence: FetchSequence by lazy {
        FetchSequence(
            store = get(),
            platformType = get(),
        )
    }

    internal val fetchFlexi: FetchFlexi by lazy {
        FetchFlexi(
            store = get(),
            platformType = get(),
        )
    }

    /**
     * Takes four collaborators: translation service, translation storage, store and
     * adjustTimestamp. findFlexi, findActivity and updateFlexi each take this same instance.
     */
    internal val processVariables: ProcessVariables by lazy {
        ProcessVariables(
            translateService = get(),
            translateStorage = get(),
            store = get(),
            adjustTimestamp = get(),
        )
    }

    internal val updateLastVideoDuration: UpdateLastVideoDuration by lazy {
        UpdateLastVideoDuration(
            store = get(),
        )
    }

    /**
     * The property is named sendRemoteLog while its type is SendRemoteLogs; callers must use the
     * property name as written.
     */
    internal val sendRemoteLog: SendRemoteLogs by lazy {
        SendRemoteLogs(
            store = get(),
            remoteLogsService = get(),
            observeLogs = get(),
        )
    }

    /**
     * Takes clearLogs. ClearLogs takes configuration only, so this remote clear path gets the
     * store through its own parameter.
     */
    internal val clearRemoteLogs: ClearRemoteLogs by lazy {
        ClearRemoteLogs(
            store = get(),
            remoteLogsService = get(),
            clearLogs = get(),
        )
    }

    /**
     * Together with getRuntimeVars, takes only the store; loadChannel takes only this setter, not
     * the getter.
     */
    internal val setRuntimeVars: SetRuntimeVars by lazy {
        SetRuntimeVars(
            store = get(),
        )
    }

    internal val getRuntimeVars: GetRuntimeVars by lazy {
        GetRuntimeVars(
            store = get(),
        )
    }

    internal val fetchPauseAdClock: FetchPauseAdClock by lazy {
        FetchPauseAdClock(
            store = get(),
            platformType = get(),
        )
    }

    /**
     * Takes fetchPauseAdClock, fetchActivity and validateActivityIsEnabled. fetchPauseAdClock in
     * turn takes store and platformType.
     */
    internal val preparePauseAdUnit: PreparePauseAdUnit by lazy {
        PreparePauseAdUnit(
            fetchPauseAdClock = get(),
            fetchActivity = get(),
            validateActivityIsEnabled = get(),
        )
    }

    /**
     * Takes only fetchFlexi.
     */
    internal val fetchRawFlexi: FetchRawFlexi by lazy {
        FetchRawFlexi(
            fetchFlexi = get(),
        )
    }

    internal val revertFlexiViewActionLocally: RevertFlexiViewActionLocally by lazy {
        RevertFlexiViewActionLocally(
            store = get(),
        )
    }

    internal val submitFlexiViewAction: SubmitFlexiViewAction by lazy {
        SubmitFlexiViewAction(
            sendAnalyticsEvent = get(),
        )
    }

    internal val submitFlexiViewActionLocally: SubmitFlexiViewActionLocally by lazy {
        SubmitFlexiViewActionLocally(
            store = get(),
        )
    }

    /**
     * Takes store and adjustTimestamp. findFlexi, findActivity, updateFlexi and prepareActivity
     * each take this same instance, so any state it keeps is shared across those paths.
     */
    internal val checkCapping: CheckCapping by lazy {
        CheckCapping(
            store = get(),
            adjustTimestamp = get(),
        )
    }

    internal val addCappingViewedIfNeeded: AddCappingViewedIfNeeded by lazy {
        AddCappingViewedIfNeeded(
            addViewedSequenceItem = get(),
        )
    }

    /**
     * Combines addCappingViewedIfNeeded with fetchViewedActivityIds; getClocksToSchedule is its
     * only holder in this object.
     */
    internal val addOncePerUserAndCappingViewedIfNeeded: AddOncePerUserAndCappingViewedIfNeeded by lazy {
        AddOncePerUserAndCappingViewedIfNeeded(
            addCappingViewedIfNeeded = get(),
            fetchViewedActivityIds = get(),
        )
    }
}
