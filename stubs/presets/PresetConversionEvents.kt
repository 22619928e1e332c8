// Stand-in for the CyreLio analytics SDK (not served here): the conversion event names it sends itself.
package presets

object PresetConversionEvents {
    val events: Collection<String> = setOf("ad_conversion")
}
