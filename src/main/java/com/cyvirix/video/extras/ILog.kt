package com.cyvirix.video.extras

import com.pm.logs.log.Logger

/** The video module's debug log. */
fun iLog(message: String) = Logger.log(message)
