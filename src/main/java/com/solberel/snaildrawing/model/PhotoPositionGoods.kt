/*
 * Immutable priced item whose four non-null Int properties must all be supplied.
 */
package com.solberel.snaildrawing.model

data class PhotoPositionGoods(
    val id: Int,
    val price: Int,
    val discount: Int,
    val limitSale: Int
) {

}
