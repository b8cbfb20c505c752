package com.solberel.snaildrawing.api

/**
 * API响应的基础数据结构
 * 
 * 用于统一处理所有API接口返回的数据格式，
 * 包含状态码、消息和具体数据三个部分。
 * 
 * @param T 数据部分的泛型类型，表示不同API返回的具体业务数据类型
 * @param code 响应状态码，默认为0
 * @param message 响应消息，默认为空字符串，用于描述操作结果或错误信息
 * @param data 业务数据部分，泛型类型，默认为null
 */
data class ApiResponse<T>(
    val code: Int = 0,
    val message: String = "",
    val data: T? = null
)
