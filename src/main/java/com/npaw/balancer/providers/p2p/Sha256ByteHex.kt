/*
 * Formats one byte as two lowercase hex digits; negative bytes print unsigned, so -1 gives ff.
 */
package com.npaw.balancer.providers.p2p

internal object Sha256ByteHex : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02x".format(b)
}
