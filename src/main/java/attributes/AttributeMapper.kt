/*
 * Keys that trim to the same text collide, and the later entry in iteration order keeps its value.
 */
package attributes

object AttributeMapper {
    /**
     * Keys are trimmed, and entries whose key is then blank are dropped.
     */
    fun normalize(attributes: Map<String, String>): Map<String, String> =
        attributes.mapKeys { it.key.trim() }.filterKeys { it.isNotEmpty() }
}
