package com.solberel.snaildrawing.common

/**
 * Values match the ordinals now, but being explicit keeps them stable if the entries are
 * reordered.
 */
enum class SelectedType(val value: Int){
    FIRST(0x00),
    SECOND(0x01),
    THIRD(0x02)
}
