/*
 * Holds an Entity's id as a string and its entity field.
 */
package net.lanranor.analytics

import net.lanranor.model.Entity

class EntityMap(entity: Entity) : HashMap<String, Any>() {
    init {
        put("id", entity.id.toString())
        put("entity", entity.entity)
    }
}
