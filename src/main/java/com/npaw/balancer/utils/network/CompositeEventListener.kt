/*
 * Fans the events of one OkHttp call out to several EventListener instances, so independent
 * listeners can share a client that takes a single listener factory. The nested Factory builds one
 * child listener from each given factory for every new call, and the composite keeps them for that
 * call's life. Each overridden event passes its arguments unchanged to every child, in list order.
 */
package com.npaw.balancer.utils.network

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * Passes every event of a call on to several listeners.
 */
class CompositeEventListener(private val listeners: List<EventListener>) : EventListener() {

    /** Makes, for each call, a listener of each of [factories]. */
    class Factory(private val factories: List<EventListener.Factory>) : EventListener.Factory {
        /**
         * Children are made fresh for each call, so listeners that keep per-call state in fields,
         * like the start time kept by the balancer's listener, never share it between concurrent
         * calls; an empty factory list gives a composite that does nothing.
         */
        override fun create(call: Call): EventListener = CompositeEventListener(factories.map { it.create(call) })
    }

    /**
     * A child that doesn't override an event inherits EventListener's empty method, so forwarding
     * every event costs it nothing; if one child throws, the children after it miss that event
     * because forEach stops there.
     */
    override fun callStart(call: Call) = listeners.forEach { it.callStart(call) }
    override fun proxySelectStart(call: Call, url: HttpUrl) = listeners.forEach { it.proxySelectStart(call, url) }
    override fun proxySelectEnd(call: Call, url: HttpUrl, proxies: List<Proxy>) = listeners.forEach { it.proxySelectEnd(call, url, proxies) }
    override fun dnsStart(call: Call, domainName: String) = listeners.forEach { it.dnsStart(call, domainName) }
    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) = listeners.forEach { it.dnsEnd(call, domainName, inetAddressList) }
    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) = listeners.forEach { it.connectStart(call, inetSocketAddress, proxy) }
    override fun secureConnectStart(call: Call) = listeners.forEach { it.secureConnectStart(call) }
    override fun secureConnectEnd(call: Call, handshake: Handshake?) = listeners.forEach { it.secureConnectEnd(call, handshake) }
    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) = listeners.forEach { it.connectEnd(call, inetSocketAddress, proxy, protocol) }
    /**
     * OkHttp may report a failed connection and then try another route, so children can see
     * several connectStart events for one call.
     */
    override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) = listeners.forEach { it.connectFailed(call, inetSocketAddress, proxy, protocol, ioe) }
    override fun connectionAcquired(call: Call, connection: Connection) = listeners.forEach { it.connectionAcquired(call, connection) }
    override fun connectionReleased(call: Call, connection: Connection) = listeners.forEach { it.connectionReleased(call, connection) }
    override fun requestHeadersStart(call: Call) = listeners.forEach { it.requestHeadersStart(call) }
    override fun requestHeadersEnd(call: Call, request: Request) = listeners.forEach { it.requestHeadersEnd(call, request) }
    override fun requestBodyStart(call: Call) = listeners.forEach { it.requestBodyStart(call) }
    override fun requestBodyEnd(call: Call, byteCount: Long) = listeners.forEach { it.requestBodyEnd(call, byteCount) }
    override fun requestFailed(call: Call, ioe: IOException) = listeners.forEach { it.requestFailed(call, ioe) }
    override fun responseHeadersStart(call: Call) = listeners.forEach { it.responseHeadersStart(call) }
    override fun responseHeadersEnd(call: Call, response: Response) = listeners.forEach { it.responseHeadersEnd(call, response) }
    override fun responseBodyStart(call: Call) = listeners.forEach { it.responseBodyStart(call) }
    override fun responseBodyEnd(call: Call, byteCount: Long) = listeners.forEach { it.responseBodyEnd(call, byteCount) }
    override fun responseFailed(call: Call, ioe: IOException) = listeners.forEach { it.responseFailed(call, ioe) }
    /**
     * Whichever ending OkHttp reports, callEnd or callFailed, reaches every child, so they all
     * close their measurements the same way.
     */
    override fun callEnd(call: Call) = listeners.forEach { it.callEnd(call) }
    override fun callFailed(call: Call, ioe: IOException) = listeners.forEach { it.callFailed(call, ioe) }
    /**
     * Cancellation is forwarded on whatever thread OkHttp reports it from, which need not be the
     * call's own thread.
     */
    override fun canceled(call: Call) = listeners.forEach { it.canceled(call) }
    override fun satisfactionFailure(call: Call, response: Response) = listeners.forEach { it.satisfactionFailure(call, response) }
    override fun cacheHit(call: Call, response: Response) = listeners.forEach { it.cacheHit(call, response) }
    override fun cacheMiss(call: Call) = listeners.forEach { it.cacheMiss(call) }
    override fun cacheConditionalHit(call: Call, cachedResponse: Response) = listeners.forEach { it.cacheConditionalHit(call, cachedResponse) }
}
