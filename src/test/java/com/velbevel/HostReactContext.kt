package com.velbevel

import android.app.Activity

import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.WritableMap

import java.lang.reflect.Proxy
import java.util.Collections

/**
 * The React Native host's part for the tests and the example: the given activity is the current
 * one, and what the views send to RCTEventEmitter is collected instead of reaching JavaScript.
 */
class HostReactContext(private val activity: Activity) : BridgeReactContext(activity.applicationContext) {
    data class Event(val viewId: Int, val name: String, val payload: WritableMap?)

    val events: MutableList<Event> = Collections.synchronizedList(ArrayList())

    fun names(): List<String> = synchronized(events) { events.map { it.name } }

    override fun getCurrentActivity(): Activity = activity

    @Suppress("UNCHECKED_CAST")
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
        Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
            if (method.name == "receiveEvent") events.add(Event(args[0] as Int, args[1] as String, args[2] as WritableMap?))
            null
        } as T
}
