package com.syritia.adplayer.tags.implicit

/**
 * What a publisher configuration block ends with (its last addTag), so that the block can't be
 * left empty.
 */
class InternalAdPlayerClass internal constructor()
