/*
 * Sealed parcelable root, so its subclasses are limited to this package and module.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable

sealed class BaseFlexiMappingSource : Parcelable
