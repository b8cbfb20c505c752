package com.solberel.snaildrawing.mine.mydrawing

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.solberel.snaildrawing.api.RetrofitService
import com.solberel.snaildrawing.model.Bill

// Pages through the user's bills, 50 per page, starting at page 1
class BillPagingSource(val token: String,  private val startDate: String,private val endDate: String) : PagingSource<Int, Bill>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Bill> {
        return try {
            // A null key means the initial load, which always requests page 1.
            val position = params.key ?: 1
            val response = RetrofitService.api.billList(token, position, 50, startDate, endDate)
            if (response.isSuccessful) {
                val apiResponse = response.body()
                if (apiResponse != null) {
                    if(apiResponse.code == 200) {
                        if(apiResponse.data != null) {
                            val pageInfo = apiResponse.data
                            return LoadResult.Page(
                                data = pageInfo.list,
                                // A load that starts at a later page can still reach the ones before it.
                                prevKey = if (position == 1) null else position - 1,
                                nextKey = if (pageInfo.pageNum >= pageInfo.totalPage){
                                    null // last page reached, or past it
                                }else{
                                    // Otherwise request the following page, e.g. pageNum 3 of
                                    // totalPage 7 gives key 4.
                                    pageInfo.pageNum + 1
                                }
                            )
                        }
                    } else if(apiResponse.code == 401){
                        // Callers can tell an unauthorized response from other failures by this
                        // message.
                        return LoadResult.Error(Throwable("401"))
                    }
                }
            }

            // Reached on an HTTP failure, an empty body, null data or any code other than 200 and
            // 401.
            LoadResult.Error(Throwable("page loading fail"))

        } catch (exception: Exception) {
            // Network and parsing exceptions become an error result instead of escaping load.
            LoadResult.Error(exception)
        }
    }

    /**
     * A neighbour's key plus or minus one gives the anchor page's own key (prevKey 2 or nextKey 4
     * gives 3), so a refresh reloads the page in view.
     */
    override fun getRefreshKey(state: PagingState<Int, Bill>): Int? {
        return state.anchorPosition?.let { anchorPosition -> // 初始位置
            state.closestPageToPosition(anchorPosition)?.let { anchorPage ->
                anchorPage.prevKey?.plus(1) ?: anchorPage.nextKey?.minus(1)
            }
        }
    }
}
