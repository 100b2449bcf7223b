/*
 * Waits on the config's device-ID cache with a fixed limit of 3000 and returns the Boolean result.
 */
package am.mediastre.mediastreamplatformsdkandroid

class DeviceIdsCacheWait(private val config: VelbeVelConfig) {
    suspend fun run(): Boolean {
        return config.waitForDeviceIdsCache(3000)
    }
}
