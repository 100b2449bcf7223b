package com.galneria.live.comun

import com.facebook.drawee.view.SimpleDraweeView

/** Shows the image at url in the view through Fresco; a null url clears it. */
fun loadUrl(view: SimpleDraweeView, url: String?) {
    view.setImageURI(url)
}
