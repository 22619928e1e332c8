/*
 * Holds one named config entry with an optional value; toString prints it as Configs(...).
 */
package app.model

data class Config(
    val id: Long = 0,
    val name: String,
    val value: String?,
) {
    override fun toString(): String {
        return "Configs(id=$id, name=$name, value=$value)"
    }
}
