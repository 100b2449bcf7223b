package com.galneria.live.data

import com.galneria.live.modelo.Seccion

/** Opens a section; typeFragment 0: set list, 7: juez, 2: program detail, 3: html. */
interface ClickListenerSetList {
    fun clickListener(seccion: Seccion, typeFragment: Int)
}
