/*
 * Maps a SquareImage to its id, usable wherever a (SquareImage) -> Any key function is expected.
 */
package com.solberel.snaildrawing.square

import com.solberel.snaildrawing.model.SquareImage

internal object SquareImageIdKey : (SquareImage) -> Any {
    override fun invoke(image: SquareImage): Any = image.id
}
