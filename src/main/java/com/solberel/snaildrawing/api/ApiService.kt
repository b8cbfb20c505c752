package com.solberel.snaildrawing.api

import com.solberel.snaildrawing.data.UserPreferences
import com.solberel.snaildrawing.model.Bill
import com.solberel.snaildrawing.model.CommonPage
import com.solberel.snaildrawing.model.CommonQuestion
import com.solberel.snaildrawing.model.CreateBillParam
import com.solberel.snaildrawing.model.Customer
import com.solberel.snaildrawing.model.Goods
import com.solberel.snaildrawing.model.PhotoPositionGoods
import com.solberel.snaildrawing.model.PhotoPositionResult
import com.solberel.snaildrawing.model.RechargeGoods
import com.solberel.snaildrawing.model.RechargeRecord
import com.solberel.snaildrawing.model.SquareImage
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * API服务接口
 * 
 * 定义了与服务器交互的所有API方法，使用Retrofit注解方式声明HTTP请求。
 * 包含客户信息管理、验证码获取、账单、充值、图片处理等功能接口。
 * 除验证码和登录接口返回Call外，其余接口均采用suspend关键字，适用于协程环境。
 */
interface ApiService {
    //客户信息

    /**
     * 获取验证码接口
     * 
     * 通过手机号获取验证码，用于用户注册或登录验证。
     * 
     * @param mobile 手机号
     * @return Call<ApiResponse<String>> 包含验证码信息的响应
     */
    @GET("customer/getVerifyCode")
    fun getVerifyCode(@Query("mobile") mobile: String): Call<ApiResponse<String>>

    /**
     * 用户登录接口
     * 
     * 使用手机号和验证码进行用户登录验证。
     * 
     * @param loginParam 包含手机号、验证码等登录信息的请求体
     * @return Call<ApiResponse<UserPreferences>> 包含用户偏好设置的登录响应
     */
    // 登录接口
    @POST("customer/login")
    fun login(@Body loginParam: Map<String, String>): Call<ApiResponse<UserPreferences>>

    // 消费接口
    /**
     * 创建账单接口
     *
     * 创建新的消费账单。
     *
     * @param token 用户访问令牌
     * @param createBillParam 账单创建参数
     * @return Response<ApiResponse<Int>> 包含账单ID的响应
     */
    @POST("drawing/bill/create")
    suspend fun billCreate(
        @Header("Authorization") token: String,
        @Body createBillParam: CreateBillParam
    ): Response<ApiResponse<Int>>

    /**
     * 获取账单接口
     *
     * 根据ID获取具体账单信息。
     *
     * @param token 用户访问令牌
     * @param id 账单ID
     * @return Response<ApiResponse<Bill>> 包含账单完整信息的响应
     */
    @GET("drawing/bill/get")
    suspend fun billGet(
        @Header("Authorization") token: String,
        @Query("id") id: Int
    ): Response<ApiResponse<Bill>>

    /**
     * 获取账单列表接口
     *
     * 分页获取用户账单列表，支持日期筛选。
     *
     * @param token 用户访问令牌
     * @param pageNum 页码
     * @param pageSize 每页数量
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return Response<ApiResponse<CommonPage<Bill>>> 包含账单分页列表的响应
     */
    @POST("drawing/bill/list")
    suspend fun billList(
        @Header("Authorization") token: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String
    ): Response<ApiResponse<CommonPage<Bill>>>

    /**
     * 常见问题接口
     * 
     * 获取常见问题列表，用于帮助中心展示。
     * 
     * @return Response<ApiResponse<List<CommonQuestion>>> 包含常见问题列表的响应
     */
    // 常见问题接口
    @GET("drawing/commonQuestion/list")
    suspend fun commonQuestionList(): Response<ApiResponse<List<CommonQuestion>>>

    /**
     * 客户信息接口
     * 
     * 获取当前登录用户的详细信息。
     * 
     * @param token 用户令牌，用户身份验证
     * @return Response<ApiResponse<Customer>> 包含客户详细信息的响应
     */
    // 客户信息接口
    @GET("customer/info")
    suspend fun customerInfo(
        @Header("Authorization") token: String
    ): Response<ApiResponse<Customer>>

    // 反馈接口
    /**
     * 反馈提交接口
     * 
     * 提交用户反馈意见，用于问题反映和功能建议。
     * 
     * @param token 用户访问令牌
     * @param content 反馈内容，包含问题描述或建议
     * @return Response<ApiResponse<Boolean>> 包含提交结果的响应
     */
    @POST("drawing/feedback/submit")
    suspend fun feedbackSubmit(
        @Header("Authorization") token: String,
        @Query("content") content: String
    ): Response<ApiResponse<Boolean>>

    /**
     * 获取商品信息
     *
     * 根据传入的参数Map获取对应的商品信息。
     *
     * @param paramMap 包含查询参数的Map对象
     * @return Response<ApiResponse<Goods>> 包含商品信息的响应
     */
    // 商品获取接口
    @POST("drawing/goods/get")
    suspend fun getGoods(
        @Body paramMap: Map<String, Int>
    ): Response<ApiResponse<Goods>>

    /**
     * 发布折扣接口
     *
     * 获取发布折扣信息。
     * 该接口通过GET请求方式调用，不需要额外的请求参数。
     *
     * @return Response<ApiResponse<Int>> 包含折扣数值的响应
     */
    @GET("drawing/goods/publishDiscount")
    suspend fun publishDiscount(): Response<ApiResponse<Int>>

    /**
     * 充值接口
     *
     * 创建充值订单，获取支付信息。
     *
     * @param token 用户访问令牌
     * @param rechargeGoodsId 充值商品ID
     * @param payType 支付类型
     * @return Response<ApiResponse<String>> 包含支付信息的响应
     */
    @GET("drawing/recharge/create")
    suspend fun rechargeCreate(
        @Header("Authorization") token: String,
        @Query("rechargeGoodsId") rechargeGoodsId: Int,
        @Query("payType") payType: Int
    ): Response<ApiResponse<String>>

    /**
     * 充值商品列表接口
     *
     * 获取所有可充值的商品列表。
     *
     * @param token 用户访问令牌
     * @return Response<ApiResponse<List<RechargeGoods>>> 包含充值商品列表的响应
     */
    @GET("drawing/rechargeGoods/list")
    suspend fun rechargeGoodsList(
        @Header("Authorization") token: String,
    ): Response<ApiResponse<List<RechargeGoods>>>

    /**
     * 充值记录列表接口
     *
     * 分页获取用户的充值记录列表。
     *
     * @param token 用户访问令牌
     * @param pageNum 页码
     * @param pageSize 每页数量
     * @return Response<ApiResponse<CommonPage<RechargeRecord>>> 包含充值记录分页列表的响应
     */
    @GET("drawing/rechargeRecord/list")
    suspend fun rechargeRecordList(
        @Header("Authorization") token: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
    ): Response<ApiResponse<CommonPage<RechargeRecord>>>

    /**
     * 广场图片列表接口
     *
     * 分页获取广场图片列表。
     *
     * @param pageNum 页码
     * @param pageSize 每页数量
     * @return Response<ApiResponse<CommonPage<SquareImage>>> 包含广场图片分页列表的响应
     */
    @GET("drawing/squareImage/list")
    suspend fun squareImageList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
    ): Response<ApiResponse<CommonPage<SquareImage>>>

    /**
     * 今日消费接口
     *
     * 获取当日的消费总额。
     *
     * @param token 用户访问令牌
     * @return Response<ApiResponse<Int>> 包含今日消费总额的响应
     */
    @GET("drawing/bill/todayConsume")
    suspend fun todayConsume(
        @Header("Authorization") token: String,
    ): Response<ApiResponse<Int>>

    /**
     * 图片定位商品信息接口
     *
     * 获取图片定位功能的商品信息。
     *
     * @param token 用户访问令牌
     * @return Response<ApiResponse<PhotoPositionGoods>> 包含图片定位商品信息的响应
     */
    @GET("photoposition/goods/get")
    suspend fun photoPositionGoodsGet(
        @Header("Authorization") token: String,
    ): Response<ApiResponse<PhotoPositionGoods>>

    /**
     * 创建图片定位账单接口
     *
     * 创建图片定位下的账单。
     *
     * @param token 用户访问令牌
     * @param goodsId 商品ID
     * @param image 图片数据，作为请求体发送
     * @return Response<ApiResponse<List<PhotoPositionResult>>> 包含图片定位结果列表的响应
     */
    @POST("photoposition/bill/create")
    suspend fun photoPositionBillCreate(
        @Header("Authorization") token: String,
        @Query("goodsId") goodsId: Int,
        @Body image: String,
    ): Response<ApiResponse<List<PhotoPositionResult>>>
}
