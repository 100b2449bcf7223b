/*
 * Lists the two overlay kinds, POP_UP and FLEXI, with no extra data.
 */
package com.valnolio.inthegametv.data

enum class OverlayKind { POP_UP, FLEXI }
