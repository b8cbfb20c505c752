/*
 * Loads square images from the API 50 per page, keyed by page number from 1. Failed HTTP
 * responses, a body code other than 200, missing data and thrown exceptions all become
 * LoadResult.Error. getRefreshKey chooses the page near the scroll anchor.
 */
package com.solberel.snaildrawing.square

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.solberel.snaildrawing.api.RetrofitService
import com.solberel.snaildrawing.model.SquareImage

class SquarePagingSource : PagingSource<Int, SquareImage>() {

    override suspend fun load(
        params: LoadParams<Int>
    ): LoadResult<Int, SquareImage> {
        return try {
            // A null key means the first load, or a refresh with no key, and starts at page 1.
            val page = params.key ?: 1
            val response = RetrofitService.api.squareImageList(page, 50)
            if (!response.isSuccessful) {
                return LoadResult.Error(Throwable("page loading fail"))
            }

            val body = response.body()
            if (body?.code == 200 && body.data != null) {
                val imageList = body.data
                // A load that starts at a later page can still reach the ones before it. Paging
                // stops at totalPage, or past it; page 3 of 5 gives next key 4.
                LoadResult.Page(
                    data = imageList.list,
                    prevKey = if (page == 1) null else page - 1,
                    nextKey = if (imageList.pageNum >= imageList.totalPage) null else imageList.pageNum + 1
                )
            } else {
                LoadResult.Error(Throwable("page loading fail"))
            }
        } catch (ex: Exception) {
            // Exceptions from the call or from reading the body are returned as an Error result,
            // not rethrown.
            LoadResult.Error(ex)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, SquareImage>): Int? {
        // The anchor page's prevKey plus one, or failing that its nextKey minus one, gives its own
        // page number; prevKey 2 gives 3.
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.let { anchorPage ->
                anchorPage.prevKey?.plus(1)
                    ?: anchorPage.nextKey?.minus(1)
            }
        }
    }
}
