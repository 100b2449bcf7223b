/*
 * Sorts a device into one of three classes from its DeviceMetadata. The checks use RAM padded by a
 * fixed tolerance, the OS API level, and case-insensitive substring matches of chipset or model
 * against known lists.
 */
package com.valnolio.inthegametv.utils

object DeviceClassifier {
    enum class DeviceClass { CLASS_A, CLASS_B, CLASS_C }

    /**
     * Added before every RAM threshold, so a device reporting 1.7 GB is treated as about 1.9 and
     * meets the 1.8 limits.
     */
    private const val RAM_TOLERANCE_GB = 0.2f

    private val classCChipsets = listOf(
        "Tegra X1", "Tegra X1+", "Amlogic S922X", "Amlogic S922D",
        "Amlogic POP1-G", "Amlogic S905X4", "Amlogic S905Y4", "Amlogic S905D3",
        "MediaTek MT8696", "Rockchip RK3566", "Rockchip RK3568",
    )

    private val classCModels = listOf(
        "Shield TV", "Shield Android TV", "Chromecast with Google TV", "Xiaomi TV Box S",
        "Dynalink", "Fire TV Stick 4K Max", "Fire TV Cube", "Realme 4K Smart", "KM2", "KD3"
    )

    /**
     * Order matters: an emulator with enough RAM is class C whatever its lists; other devices need
     * all isClassC criteria. Anything left with padded RAM of at least 0.9 is B, the rest A.
     */
    fun classify(device: DeviceMetadata): DeviceClass = when {
        isEmulator(device) && effectiveRam(device) >=1.8 -> DeviceClass.CLASS_C
        isClassC(device) -> DeviceClass.CLASS_C
        effectiveRam(device) >= 0.9 -> DeviceClass.CLASS_B
        else -> DeviceClass.CLASS_A
    }

    private fun isClassC(device: DeviceMetadata): Boolean {

        val rich = effectiveRam(device) >= 1.8
        // API level 27 or higher.
        val modern = device.osVersion >= 27
        val strong = matchesList(device.chipset, classCChipsets) || matchesList(device.model, classCModels)

        return rich && modern && strong
    }

    private fun effectiveRam(device: DeviceMetadata): Float = device.ramGB + RAM_TOLERANCE_GB

    /**
     * Substring match ignoring case, so an entry such as "KM2" hits any value that contains it
     * anywhere.
     */
    private fun matchesList(deviceValue: String, list: List<String>): Boolean {
        for (it in list) {
            if (deviceValue.contains(it, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    private fun isEmulator(device: DeviceMetadata): Boolean {
        // Lowercases both fields so the emulator markers match in any case.
        val model = device.model.lowercase()
        val chipset = device.chipset.lowercase()
        return model.contains("emulator") || model.contains("sdk") ||
                chipset.contains("goldfish") || chipset.contains("ranchu")
    }
}
