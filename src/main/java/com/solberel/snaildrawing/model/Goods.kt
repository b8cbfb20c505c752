/*
 * Immutable goods entry whose five nullable properties have no defaults.
 */
package com.solberel.snaildrawing.model

data class Goods(val id:Int?,val model: String?,val quality:String?,val size:String?,val price: Int?){

}
