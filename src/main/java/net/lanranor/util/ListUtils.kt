/*
 * Returns a new list of the items passing the predicate, in input order.
 */
package net.lanranor.util

object ListUtils {
    fun <T> filter(list: List<T>, predicate: (T) -> Boolean): List<T> {
        val result = mutableListOf<T>()
        list.forEach {
            if (predicate(it)) {
                result.add(it)
            }
        }
        return result
    }
}
