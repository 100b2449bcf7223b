/*
 * Enumerates the source kinds VAST, XML and JSON as fixed constants.
 */
package com.valnolio.inthegametv.flexi.domain.model

enum class FlexiSourceType {
	VAST,
	XML,
	JSON,
}
