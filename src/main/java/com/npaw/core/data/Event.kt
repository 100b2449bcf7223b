package com.npaw.core.data

import com.npaw.shared.core.sessions.Session

/**
 * Something sent to our services: [name] is its service path, sent for [session] at [unixTime].
 */
abstract class Event(
    val accountCode: String,
    val name: String,
    val session: Session,
    val unixTime: Long
)

/**
 * An event with its params.
 */
class DataEvent(
    accountCode: String,
    name: String,
    val data: Map<String, String>,
    session: Session,
    unixTime: Long
) : Event(accountCode, name, session, unixTime)

/**
 * Stored events sent together in one request.
 */
class OfflineEvent(
    accountCode: String,
    val dataEventList: List<DataEvent>,
    session: Session,
    unixTime: Long = System.currentTimeMillis()
) : Event(accountCode, "offlineEvents", session, unixTime)
