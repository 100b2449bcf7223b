/*
 * Groups highlight entries into a single list that is passed around as one value.
 */
package com.valnolio.inthegametv.domain.model

data class Highlights(val highlights: List<Highlight>)
