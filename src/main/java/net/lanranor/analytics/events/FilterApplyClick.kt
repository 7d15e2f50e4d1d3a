/*
 * Filter apply event, recorded as "filterApplyClick" with fields under "filter".
 */
package net.lanranor.analytics.events

class FilterApplyClick : AnalyticsEvent<FilterApplyClick>() {
    init {
        name = "filterApplyClick"
        content = "filter"
    }

    /**
     * Drops empty ids, so ["3", "", "7"] is stored as ["3", "7"].
     */
    fun setCategories(categoriesIds: List<String>): FilterApplyClick {
        map["categoriesIds"] = categoriesIds.filter { it != ""}
        return this
    }
}
