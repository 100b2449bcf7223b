/*
 * Supplies the platform's default JAXP DocumentBuilderFactory, creating a new factory on each
 * call.
 */
package com.npaw.balancer.providers.p2p

import javax.xml.parsers.DocumentBuilderFactory

internal object DocumentBuilderFactoryProvider : () -> DocumentBuilderFactory {
    override fun invoke(): DocumentBuilderFactory = DocumentBuilderFactory.newInstance()
}
