/*
 * Stand-in for the app's backend (ApiService) and its file host (DownloadService), which cannot be
 * had here. It is a small HTTP server on 127.0.0.1 that keeps its state in memory and does the
 * work from what it receives: SMS codes are printed on its console instead of sent, the image
 * renderer and the photo location model are not rebuilt (a generated bill gets a plain placeholder
 * PNG, a photo gets positions derived from its bytes), and recharges stay unpaid, since payment
 * goes to Alipay. Goods, recharge goods and common questions come from the files in stubs/data.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil
import kotlin.random.Random

class BackendStandIn(
    port: Int,
    /** The version that version/version.json offers; a newer one than the app's asks it to update. */
    var versionCode: Int = 1,
    var versionName: String = "1.0",
    private val dataDir: File = File("stubs/data"),
) {
    private class Customer(val id: Int, val mobile: String, var balance: Int, val avatar: String)

    private class GoodsData(
        val id: Int, val modelType: Int, val qualityType: Int, val sizeType: Int,
        val model: String, val quality: String, val size: String, val price: Int,
    )

    private class DrawingData(val publishDiscount: Int, val styles: List<String>, val goods: List<GoodsData>)

    private class RechargeGoods(val id: Int, val legalTender: Int, val amount: Int, val remind: String)

    private data class Bill(
        val id: Int, val billNo: String, val customerId: Int, val goodsId: Int, val prompt: String,
        val model: String, val quality: String, val size: String, val style: String,
        val price: Int, val discount: Int, val realPrice: Int, val publishSquare: String,
        val position: String?, val status: String, val createTime: String,
        val generateStartTime: String?, val generateEndTime: String?,
    )

    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val drawing: DrawingData = readData("goods.json", object : TypeToken<DrawingData>() {})
    private val rechargeGoods: List<RechargeGoods> = readData("rechargeGoods.json", object : TypeToken<List<RechargeGoods>>() {})
    private val commonQuestions: List<JsonObject> = readData("commonQuestions.json", object : TypeToken<List<JsonObject>>() {})
    private val placeholder: ByteArray = File(dataDir, "placeholder.png").readBytes()

    private val verifyCodes = ConcurrentHashMap<String, String>()
    private val customers = ConcurrentHashMap<String, Customer>()
    private val tokens = ConcurrentHashMap<String, Customer>()
    private val bills = mutableListOf<Bill>()
    private val recharges = mutableListOf<MutableMap<String, Any?>>()
    private val photoPredictions = ConcurrentHashMap<Pair<Int, LocalDate>, Int>()

    /** Each feedback text that was submitted, by customer id. */
    val feedbacks = mutableListOf<Pair<Int, String>>()

    val address: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                send(exchange, 500, "text/plain", (e.message ?: "error").toByteArray())
            }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    /** The code last issued for this mobile, as printed on the console. */
    fun verifyCodeOf(mobile: String): String? = verifyCodes[mobile]

    private fun <T> readData(name: String, type: TypeToken<T>): T =
        gson.fromJson(File(dataDir, name).readText(), type.type)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        when {
            path == "version/version.json" ->
                return sendJson(exchange, mapOf("versionCode" to versionCode, "versionName" to versionName, "versionContent" to "版本 $versionName 的更新内容"))
            path == "version/snaildrawing-$versionName.apk" ->
                return send(exchange, 200, "application/vnd.android.package-archive", ByteArray(64 * 1024) { (it % 251).toByte() })
            path.endsWith(".png") -> {
                val known = synchronized(bills) { bills.any { it.position == path } } || customers.values.any { it.avatar == path }
                return if (known) send(exchange, 200, "image/png", placeholder) else send(exchange, 404, "text/plain", ByteArray(0))
            }
        }
        // A path given the Authorization header needs a token this server issued.
        val authorization = exchange.requestHeaders.getFirst("Authorization")
        val customer = authorization?.let { tokens[it] }
        if (authorization != null && customer == null) {
            return reply(exchange, 401, "登录已失效，请重新登录")
        }
        when (path) {
            "customer/getVerifyCode" -> getVerifyCode(exchange, query["mobile"] ?: "")
            "customer/login" -> login(exchange, gson.fromJson(body, JsonObject::class.java))
            "drawing/goods/get" -> goodsGet(exchange, gson.fromJson(body, JsonObject::class.java))
            "drawing/goods/publishDiscount" -> reply(exchange, 200, "", drawing.publishDiscount)
            "drawing/commonQuestion/list" -> reply(exchange, 200, "", commonQuestions)
            "drawing/squareImage/list" -> squareImageList(exchange, query)
            else -> if (customer == null) reply(exchange, 401, "请先登录") else customerPath(exchange, path, query, body, customer)
        }
    }

    private fun customerPath(exchange: HttpExchange, path: String, query: Map<String, String>, body: String, customer: Customer) {
        when (path) {
            "customer/info" -> reply(exchange, 200, "", mapOf(
                "id" to customer.id, "mobile" to customer.mobile, "balance" to customer.balance,
                "avatar" to customer.avatar, "todayConsume" to todayConsume(customer),
            ))
            "drawing/bill/todayConsume" -> reply(exchange, 200, "", todayConsume(customer))
            "drawing/bill/create" -> billCreate(exchange, gson.fromJson(body, JsonObject::class.java), customer)
            "drawing/bill/get" -> billGet(exchange, query["id"]?.toIntOrNull(), customer)
            "drawing/bill/list" -> billList(exchange, query, customer)
            "drawing/feedback/submit" -> {
                synchronized(feedbacks) { feedbacks.add(customer.id to (query["content"] ?: "")) }
                reply(exchange, 200, "", true)
            }
            "drawing/rechargeGoods/list" -> reply(exchange, 200, "", rechargeGoods)
            "drawing/recharge/create" -> rechargeCreate(exchange, query, customer)
            "drawing/rechargeRecord/list" -> {
                val list = synchronized(recharges) { recharges.filter { it["customerId"] == customer.id }.reversed() }
                reply(exchange, 200, "", page(list, query))
            }
            "photoposition/goods/get" -> reply(exchange, 200, "", photoGoods(customer))
            "photoposition/bill/create" -> photoBillCreate(exchange, body, customer)
            else -> reply(exchange, 404, "no such path: $path")
        }
    }

    private fun getVerifyCode(exchange: HttpExchange, mobile: String) {
        if (!Regex("\\d{11}").matches(mobile)) {
            return reply(exchange, 500, "手机号格式错误")
        }
        val code = Random.nextInt(0, 10000).toString().padStart(4, '0')
        verifyCodes[mobile] = code
        println("[stand-in] verify code for $mobile: $code")
        reply(exchange, 200, "验证码已发送", "")
    }

    private fun login(exchange: HttpExchange, param: JsonObject) {
        val mobile = param.get("mobile")?.asString ?: ""
        val code = param.get("verifyCode")?.asString ?: ""
        if (code.isEmpty() || verifyCodes[mobile] != code) {
            return reply(exchange, 500, "验证码错误")
        }
        verifyCodes.remove(mobile)
        val customer = customers.computeIfAbsent(mobile) {
            val id = customers.size + 1
            Customer(id, mobile, STARTING_BALANCE, "avatar/$id.png")
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = customer
        reply(exchange, 200, "", mapOf(
            "tokenHeader" to "Authorization", "token" to token, "id" to customer.id.toString(),
            "mobile" to mobile, "balance" to customer.balance.toString(), "avatar" to customer.avatar,
        ))
    }

    private fun goodsGet(exchange: HttpExchange, param: JsonObject) {
        val goods = drawing.goods.firstOrNull {
            it.modelType == param.get("model")?.asInt && it.qualityType == param.get("quality")?.asInt &&
                it.sizeType == param.get("size")?.asInt
        } ?: return reply(exchange, 500, "暂无此规格的商品")
        reply(exchange, 200, "", mapOf("id" to goods.id, "model" to goods.model, "quality" to goods.quality, "size" to goods.size, "price" to goods.price))
    }

    private fun todayConsume(customer: Customer): Int {
        val today = LocalDate.now().format(DATE)
        return synchronized(bills) { bills.filter { it.customerId == customer.id && it.createTime.startsWith(today) }.sumOf { it.realPrice } }
    }

    private fun billCreate(exchange: HttpExchange, param: JsonObject, customer: Customer) {
        val goods = drawing.goods.firstOrNull { it.id == param.get("goodsId")?.asInt }
            ?: return reply(exchange, 500, "商品不存在")
        val publish = param.get("publishSquare")?.asBoolean ?: false
        val discount = if (publish) drawing.publishDiscount else 0
        val realPrice = goods.price - discount
        synchronized(bills) {
            if (customer.balance < realPrice) {
                return reply(exchange, 500, "余额不足，请先充值")
            }
            customer.balance -= realPrice
            val now = LocalDateTime.now().format(TIME)
            val bill = Bill(
                bills.size + 1, "B" + System.currentTimeMillis() + bills.size, customer.id, goods.id,
                param.get("prompt")?.asString ?: "", goods.model, goods.quality, goods.size,
                drawing.styles.getOrElse(param.get("style")?.asInt ?: 0) { "" },
                goods.price, discount, realPrice, publish.toString(), null, GENERATING, now, now, null,
            )
            bills.add(bill)
            reply(exchange, 200, "", bill.id)
        }
    }

    /** The first poll of a bill completes it, with a position naming the placeholder image. */
    private fun billGet(exchange: HttpExchange, id: Int?, customer: Customer) {
        synchronized(bills) {
            val index = bills.indexOfFirst { it.id == id && it.customerId == customer.id }
            if (index < 0) {
                return reply(exchange, 500, "账单不存在")
            }
            if (bills[index].status == GENERATING) {
                bills[index] = bills[index].copy(
                    position = "images/${bills[index].billNo}.png", status = COMPLETED,
                    generateEndTime = LocalDateTime.now().format(TIME),
                )
            }
            reply(exchange, 200, "", bills[index])
        }
    }

    private fun billList(exchange: HttpExchange, query: Map<String, String>, customer: Customer) {
        val start = query["startDate"].orEmpty()
        val end = query["endDate"].orEmpty()
        val list = synchronized(bills) {
            bills.filter {
                val day = it.createTime.take(10)
                it.customerId == customer.id && (start.isEmpty() || day >= start) && (end.isEmpty() || day <= end)
            }.reversed()
        }
        reply(exchange, 200, "", page(list, query))
    }

    private fun squareImageList(exchange: HttpExchange, query: Map<String, String>) {
        val list = synchronized(bills) {
            bills.filter { it.status == COMPLETED && it.publishSquare == "true" }.reversed().map {
                mapOf(
                    "id" to it.id, "prompt" to it.prompt, "position" to it.position, "model" to it.model,
                    "quality" to it.quality, "size" to it.size, "style" to it.style, "customerId" to it.customerId,
                    "createTime" to it.createTime, "updateTime" to it.generateEndTime,
                )
            }
        }
        reply(exchange, 200, "", page(list, query))
    }

    private fun rechargeCreate(exchange: HttpExchange, query: Map<String, String>, customer: Customer) {
        val goods = rechargeGoods.firstOrNull { it.id == query["rechargeGoodsId"]?.toIntOrNull() }
            ?: return reply(exchange, 500, "充值商品不存在")
        synchronized(recharges) {
            val rechargeNo = "R" + System.currentTimeMillis() + recharges.size
            recharges.add(mutableMapOf(
                "id" to recharges.size + 1, "customerId" to customer.id, "rechargeNo" to rechargeNo,
                "legalTender" to goods.legalTender, "amount" to goods.amount, "beforeBalance" to customer.balance,
                "afterBalance" to customer.balance + goods.amount, "payOrderNo" to "", "payTime" to null,
                "cancelTime" to null, "status" to "0", "createTime" to LocalDateTime.now().format(TIME),
            ))
            reply(exchange, 200, "", "out_trade_no=$rechargeNo&total_amount=${goods.legalTender}&subject=${goods.amount}豆&pay_type=${query["payType"]}")
        }
    }

    private fun photoGoods(customer: Customer): Map<String, Int> {
        val used = photoPredictions[customer.id to LocalDate.now()] ?: 0
        return mapOf("id" to 1, "price" to PHOTO_PRICE, "discount" to PHOTO_DISCOUNT, "limitSale" to PHOTO_DAILY_LIMIT - used)
    }

    /** Positions derived from the digest of the photo's bytes, the most similar first. */
    private fun photoBillCreate(exchange: HttpExchange, body: String, customer: Customer) {
        val image = java.util.Base64.getDecoder().decode(gson.fromJson(body, String::class.java) ?: "")
        if (image.isEmpty()) {
            return reply(exchange, 500, "图片为空")
        }
        val price = PHOTO_PRICE - PHOTO_DISCOUNT
        synchronized(photoPredictions) {
            val key = customer.id to LocalDate.now()
            if ((photoPredictions[key] ?: 0) >= PHOTO_DAILY_LIMIT) {
                return reply(exchange, 500, "今日预测次数已用完")
            }
            if (customer.balance < price) {
                return reply(exchange, 500, "余额不足，请先充值")
            }
            customer.balance -= price
            photoPredictions[key] = (photoPredictions[key] ?: 0) + 1
        }
        val digest = MessageDigest.getInstance("SHA-256").digest(image).map { it.toInt() and 0xff }
        val results = (0 until 3).map { i ->
            val latitude = 18 + (digest[i * 4] * 256 + digest[i * 4 + 1]) * 35.0 / 65536
            val longitude = 75 + (digest[i * 4 + 2] * 256 + digest[i * 4 + 3]) * 60.0 / 65536
            mapOf(
                "coordinates" to listOf("%.4f".format(latitude), "%.4f".format(longitude)),
                "similarity_score_1km" to "%.2f".format(0.95 - i * 0.1 - digest[20 + i] / 2560.0),
                "address" to "北纬%.2f°，东经%.2f°附近".format(latitude, longitude),
            )
        }
        reply(exchange, 200, "", results)
    }

    private fun page(list: List<Any>, query: Map<String, String>): Map<String, Any> {
        val pageNum = query["pageNum"]?.toIntOrNull() ?: 1
        val pageSize = query["pageSize"]?.toIntOrNull() ?: 10
        return mapOf(
            "pageNum" to pageNum, "pageSize" to pageSize, "total" to list.size,
            "totalPage" to maxOf(1, ceil(list.size / pageSize.toDouble()).toInt()),
            "list" to list.drop((pageNum - 1) * pageSize).take(pageSize),
        )
    }

    private fun reply(exchange: HttpExchange, code: Int, message: String, data: Any? = null) =
        sendJson(exchange, mapOf("code" to code, "message" to message, "data" to data))

    private fun sendJson(exchange: HttpExchange, value: Any) =
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(value).toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val STARTING_BALANCE = 100
        const val PHOTO_PRICE = 10
        const val PHOTO_DISCOUNT = 2
        const val PHOTO_DAILY_LIMIT = 3
        private const val GENERATING = "1"
        private const val COMPLETED = "2"
        private val DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    }
}
