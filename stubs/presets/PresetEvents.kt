// Stand-in for the CyreLio analytics SDK (not served here): the event names it sends itself, with the name to use instead.
package presets

object PresetEvents {
    val replacements: Map<String, String> = listOf(
        "ad_load_begin", "ad_load_end", "ad_to_show", "ad_show_failed", "ad_paid",
        "ad_close", "ad_click", "ad_rewarded", "ad_complete",
    ).associateWith { "app_$it" }
}
