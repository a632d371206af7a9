package com.example.sellerandroid.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the b2b server, which can't be had here: on 127.0.0.1 (a free port) it keeps each
 * device-info text POSTed to /device-info and answers a message naming the model line it read; a request
 * without device info gets a 400 with no body. Tests and the start run it in-process.
 */
class DeviceInfoServer : AutoCloseable {
    val received: MutableList<String> = CopyOnWriteArrayList()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/device-info") { exchange ->
            val body = exchange.requestBody.reader().readText()
            val deviceInfo = runCatching { Gson().fromJson(body, JsonObject::class.java).get("deviceInfo").asString }.getOrNull()
            if (exchange.requestMethod != "POST" || deviceInfo.isNullOrBlank()) {
                exchange.sendResponseHeaders(400, -1)
            } else {
                received += deviceInfo
                val model = deviceInfo.lines().firstOrNull { it.trim().startsWith("Model") }?.substringAfter(":")?.trim()
                val answer = Gson().toJson(mapOf("message" to "device info saved for $model")).toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, answer.size.toLong())
                exchange.responseBody.write(answer)
            }
            exchange.close()
        }
        server.start()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    override fun close() = server.stop(0)
}
