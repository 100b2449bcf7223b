package com.galneria.live.modelo

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The home content that the backend sends: the sections of the home screen. */
@Parcelize
data class ContentDynamic(var secciones: List<Seccion>? = null) : Parcelable
