/*
 * Predicate that keeps single-file DASH contexts whose resource URL equals the given normalized
 * URL and whose index range is set.
 */
package com.npaw.balancer.providers.p2p

internal class MaterializeDashSingleFileRangesFilter(private val normalizedUrl: String) : (P2pManifestRegistry.DashSingleFileContext) -> Boolean {
    override fun invoke(it: P2pManifestRegistry.DashSingleFileContext): Boolean = it.resourceUrl == normalizedUrl && it.indexRange != null
}
