/*
 * Makes the native DraneLix module available to React Native. getModule builds it on request by
 * name, and the info provider describes it under that same name.
 */
package com.dranelix

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import java.util.HashMap

class DraneLixPackage : TurboReactPackage() {
    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
        if (name == "DraneLix") {
            DraneLixModule(reactContext)
        } else {
            null
        }

    override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
        val moduleInfos: MutableMap<String, ReactModuleInfo> = HashMap()
        // The key and the name must match the string checked in getModule. The flags mark it as a
        // bridge module that exports constants and is not created eagerly.
        moduleInfos["DraneLix"] = ReactModuleInfo(
            "DraneLix",
            "DraneLix",
            false,  // canOverrideExistingModule
            false,  // needsEagerInit
            true,  // hasConstants
            false,  // isCxxModule
            false // isTurboModule
        )
        moduleInfos
    }
}
