/*
 * Three choices, each with a value equal to its ordinal, counting from 0.
 */
package com.solberel.snaildrawing.common

enum class SelectedType(val value: Int){
    FIRST(0),
    SECOND(1),
    THIRD(2)
}
