package cloud.garrinia.analytics.other

import java.lang.reflect.Method

/**
 * 模拟器检测工具。
 * <p>
 * 通过系统属性判断当前环境是否为 Android 模拟器。
 */
object EmulatorDetector {

    /**
     * 获取系统属性值。
     *
     * @param key 系统属性键名
     * @return 属性值，获取失败或未设置返回 null
     */
    private fun getSystemProperty(key: String): String? {
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure
            // yields null, which counts as not an emulator.
            val spClass: Class<*> = Class.forName("android.os.SystemProperties")
            val method: Method = spClass.getMethod("get", String::class.java)
            val value: Any? = method.invoke(null, key)
            if (value is String) return value
        } catch (_: Exception) {
        }
        return null
    }

    /**
     * 判断 CPU 架构是否为 x86。
     *
     * @return true 表示 CPU 架构为 x86，否则为 false
     */
    private val isX86Abi: Boolean
        get() {
            val abi: String? = getSystemProperty("ro.product.cpu.abi")
            // The substring match also catches "x86_64".
            return abi != null && abi.isNotEmpty() && abi.contains("x86")
        }

    /**
     * 判断是否为 QEMU 模拟器。
     *
     * @return true 表示当前环境为 QEMU 模拟器，否则为 false
     */
    private val isQemu: Boolean
        get() = "1" == getSystemProperty("ro.kernel.qemu")

    /**
     * 判断当前是否运行在模拟器环境下。
     *
     * @return true 表示为模拟器环境，否则为 false
     */
    val isEmulator: Boolean
        get() = isQemu || isX86Abi
}
