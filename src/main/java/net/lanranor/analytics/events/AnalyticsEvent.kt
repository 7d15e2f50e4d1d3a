/*
 * Base for chained event builders: each setter writes one key into a shared map and returns the
 * object as its subclass type T. Subclasses set name and content in their init blocks, which run
 * after these defaults and replace them.
 */
package net.lanranor.analytics.events

import net.lanranor.analytics.EntityMap
import net.lanranor.model.Entity

abstract class AnalyticsEvent<T : AnalyticsEvent<T>> {

    open var name: String = ""
    var content: String = "content"
    /**
     * A later setter call with the same key overwrites the earlier value.
     */
    val map = HashMap<String, Any>()

    fun setEntity(entity: String): T {
        map["entity"] = entity
        // This unchecked cast holds only when a subclass passes itself as T, as BannerClick does.
        return this as T
    }

    fun setType(type: String): T {
        map["type"] = type
        return this as T
    }

    fun setDetail(detail: Boolean): T {
        map["detail"] = detail
        return this as T
    }

    fun setObject(entity: Entity): T {
        map["object"] = EntityMap(entity)
        return this as T
    }

    fun setTab(tab: String): T {
        map["tab"] = tab
        return this as T
    }

    fun setFavorite(favorite: Boolean): T {
        map["favorite"] = favorite
        return this as T
    }

    fun setRecommended(recommended: Boolean): T {
        map["recommended"] = recommended
        return this as T
    }

    fun setPremium(premium: Boolean): T {
        map["premium"] = premium
        return this as T
    }

    /**
     * Returns the live map, not a copy, so later setter calls still show through it.
     */
    fun map(): Map<String, Any> = map
}
