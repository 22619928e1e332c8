/*
 * Holds one event with an optional eventSyn, its data text and a createdAt value.
 */
package app.model

data class EventRecord(
    val id: Long = 0,
    val eventSyn: String?,
    val data: String,
    val createdAt: Long
) {
    override fun toString(): String {
        return "Events(id=$id, eventSyn=$eventSyn, data=$data, createdAt=$createdAt)"
    }
}
