/*
 * Generic page of results: paging counters plus the items, defaulting to an empty list with page
 * size 10.
 */
package com.solberel.snaildrawing.model

data class CommonPage<T>(
    val pageNum: Int = 0,
    val pageSize: Int = 10,
    val totalPage: Int = 0,
    val total: Int = 0,
    val list: List<T> = emptyList(),
)
