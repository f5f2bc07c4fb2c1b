/*
 * Gives source-video downloads one OkHttpClient per host, each with its own two-connection pool
 * kept alive for one minute and a shared 30 MB disk cache. warmUp sends background idle requests
 * (Range bytes=0-0, GET in deep mode, HEAD otherwise) so connections exist before playback. In
 * deep mode, when a pending request tracked by IdleInterceptor matches an idle request,
 * sendIdleRequest stores the idle response in idleResponses and newCallPrefetched, polling on the
 * caller's thread, hands it back wrapped in an IdleCall. filterResponse drops responses whose
 * resource path differs from the request.
 */
package com.talriza.chat.player

import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.netease.mam.agent.http.okhttp3.MamMuliEventListener
import com.talriza.chat.base.util.FileUtils2
import com.talriza.chat.data.EventReporter
import com.talriza.chat.data.cdnstats.NetworkConfig
import com.talriza.chat.executor.ExecutorManager
import com.talriza.chat.net.BackendSetting
import com.talriza.chat.net.HttpUtils
import com.talriza.chat.net.dns.dns.DnsImpl
import com.talriza.chat.net.interceptor.ChangeUrlIntercept
import com.talriza.chat.net.interceptor.TimeOutRemoteInterceptor
import java.io.File
import java.net.Proxy
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Cache
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 视频下载专用连接池：
 * 1. 只对源视频生效
 * 2. 保留2个空闲连接
 * 3. 空闲连接保活期1分钟
 * 4. 最多2个并发
 */
object VideoDownConnectionPool {
    // 空闲配置：1启用
    private var idleEnabled = true

    // 保活请求：2为深度（GET），否则浅度（HEAD）
    private var deepCheck = true

    // 按 host 缓存的客户端
    private val clients = ConcurrentHashMap<String, OkHttpClient>()

    // 进行中的空闲请求数
    private val activeCount = AtomicInteger(0)
    /**
     * Keyed by the pending request that will claim the response; an entry with null call or
     * response tells the waiting caller to make a normal call instead.
     */
    private val idleResponses = ConcurrentHashMap<Request, IdleResponseData>()

    /**
     * One cache instance is shared by every per-host client and is created when the first client
     * is built.
     */
    val mediaCache by lazy { Cache(File(FileUtils2.getMediaCacheDir()), 30L * 1024 * 1024) }


    /**
     * Any value other than 1 disables idle handling, and any value other than 2 selects HEAD; each
     * client's IdleInterceptor keeps the deepCheck value it was given when that client was
     * created.
     */
    fun configure(idleMode: Int, deepCheckMode: Int) {
        idleEnabled = idleMode == 1
        deepCheck = deepCheckMode == 2
    }

    /**
     * Each host reuses its cached client, so all requests to that host share one connection pool
     * and interceptor chain.
     */
    fun getClient(url: URL): OkHttpClient {
        val host = url.host ?: "a.media.example"
        val client: OkHttpClient
        if (clients.containsKey(host)) {
            client = clients[host] ?: createClient(host).also { clients[host] = it }
        } else {
            client = createClient(host)
            clients[host] = client
        }
        return client
    }

    // 预热：提前建立空闲连接
    fun warmUp(url: URL) {
        val client = getClient(url)
        // Connections already idle in this host's pool count toward the limit of two.
        val count = client.connectionPool().idleConnectionCount()

        scheduleIdle(client, count, url)

    }

    private fun createConnectionPool(host: String): ConnectionPool {
        return ConnectionPool(2, 1L, TimeUnit.MINUTES)
    }

    private fun scheduleIdle(client: OkHttpClient, count: Int, url: URL) {
        // Example: one idle request in flight plus one idle connection makes two, so nothing is
        // sent.
        if (!idleEnabled || activeCount.get() + count >= 2) return
        if (!warmed) {
            warmed = true
        }
        // Example: with nothing in flight and no idle connection, need is 2 and two idle requests
        // are submitted.
        val need = 2 - (activeCount.get() + count)
        if (need <= 0 || need < count) {
            //1.最多2条连接
            //2.需要创建的连接小于空闲连接
            return
        }
        // Each missing connection gets its own task on the cached executor, so the idle requests
        // run concurrently.
        for (i in 0 until need) {
            ExecutorManager.getInstance().getCachedExecutor().submit(Runnable {
                sendIdleRequest(client, url) })
        }
    }

    private var warmed = false

    /**
     * 获取空闲请求
     */
    @Throws(InterruptedException::class)
    fun newCallPrefetched(callFactory: OkHttpClient, request: Request): Call {
        if (!idleEnabled) {
            return callFactory.newCall(request)
        }
        if (!deepCheck) {
            // Do not await prefetch (HEAD) responses in shallow mode.
            return callFactory.newCall(request)
        }
        if (callFactory.connectionPool().idleConnectionCount() > 0) {
            // Connections already exist; skip waiting.
            return callFactory.newCall(request)
        }

        // Only a request that an IdleInterceptor reports as waiting, and that it successfully
        // releases, waits for an idle response.
        callFactory.interceptors().forEach {
            if (it is IdleInterceptor) {
                if (it.isWaiting(request)) {
                    val ok = it.releaseRequest(request)
                    if (!ok) {
                        return callFactory.newCall(request)
                    }
                    val start = SystemClock.elapsedRealtime()
                    // Blocks the caller for up to 30 s, checking every 20 ms, which is why
                    // InterruptedException can escape.
                    while (SystemClock.elapsedRealtime() - start < 30000) {
                        // 每 20ms 检查一次 response
                        if(idleResponses.containsKey(request)){
                            // Removing the entry gives this caller sole use of the response; a
                            // canceled idle call has its response closed and a fresh call is made
                            // instead.
                            val data = idleResponses.remove(request)
                            data?.let { idle ->
                                val call = idle.call ?: return callFactory.newCall(request)
                                val response = idle.response ?: return callFactory.newCall(request)
                                val can = call.isCanceled()
                                return if(can){
                                    response.close()
                                    callFactory.newCall(request)
                                }else{
                                    IdleCall(call, request, response).also { _ ->
                                        it.finishRequest(request)
                                    }
                                }

                            }
                            // Reached when the entry was removed by another thread between the
                            // check and the removal.
                            return callFactory.newCall(request)
                        }
                        Thread.sleep(20L)
                    }
                    // 超 30 秒取不到，还是走正常获取
                    idleResponses.remove(request)?.response?.close()
                    return callFactory.newCall(request)
                }
            }
        }
        return callFactory.newCall(request)
    }

    /**
     * 空闲请求
     */
    private fun sendIdleRequest(client: OkHttpClient, url: URL) {
        val orig = url.toString()
        // The timestamp makes every idle URL unique, so a cached entry for an earlier idle request
        // does not match it.
        val buster = if (orig.contains("?")) orig + "&t=" + System.currentTimeMillis() + "&m=idle" else orig + "?t=" + System.currentTimeMillis() + "&m=idle"
        val reqBuilder = Request.Builder().url(buster).header("User-Agent", "idle").header("Range", "bytes=0-0")
        reqBuilder.method(if (deepCheck) "GET" else "HEAD", null)
        val call = client.newCall(reqBuilder.build())
        val start = SystemClock.elapsedRealtime()
        var status = 1
        try {
            activeCount.incrementAndGet()
            val response = call.execute()
            // Status 2 means the response came from the network, 3 means it was served without a
            // network response, and 1 remains when execution threw.
            status = if (response?.networkResponse() != null) 2 else 3
            if (deepCheck) {
                var cached = false
                // Cache the idle response for each matching pending request.
                for (interceptor in client.interceptors()) {
                    if (interceptor is IdleInterceptor) {
                        val idleRequests = interceptor.getRunningRequests() ?: continue
                        for (idleRequest in idleRequests) {
                            // Every pending request with the same URL and method gets an entry
                            // sharing this call and response; the response is closed only when
                            // none matched.
                            if (idleRequest.url() == response?.request()?.url() && idleRequest.method() == response?.request()?.method()){
                                cacheIdleResponse(call, client, response, idleRequest)
                                cached = true
                            }
                        }
                    }
                }
                if (!cached) response?.close()
            }else{
                response?.close()
            }
        } catch (e: Exception) {
            // In deep mode an empty entry is recorded for the matching pending request, so its
            // waiting caller falls back to a normal call instead of waiting the full 30 s.
            e.printStackTrace()
            // 请求失败，释放资源，
            if (deepCheck) restoreIdle(client, call.request())
            call.cancel()
        } finally {
            val duration = SystemClock.elapsedRealtime() - start
            EventReporter.reportPlayStats(
                200006,
                status,
                0,
                duration,
                null,
                HttpUtils.getInstance().getRightHost(url.host, 4),
                null,
                false
            )
            // Decrementing in finally frees the slot even after a failure, so later warmUp calls
            // can schedule again.
            activeCount.decrementAndGet()
        }
    }

    /**
     * 释放空闲资源
     */
    private fun restoreIdle(client: OkHttpClient, request: Request) {
        // Stops at the first sub-interceptor whose original request URL equals the failed idle
        // URL; when none matches, onRestoreMissed runs.
        client.interceptors().forEach {
            if (it is IdleInterceptor) {
                val idleInterceptors = it.getRunningSubInterceptors()
                idleInterceptors?.forEach { dIdle ->
                    if (dIdle.getOriginalRequest()?.url() == request.url()) {
                        dIdle.getIdleRequest()?.let { idleRequest ->
                            cacheIdleResponse(null, client, null, idleRequest)
                            return
                        }
                    }
                }
            }
        }
        onRestoreMissed()
    }

    /**
     * 缓存空闲
     */
    private fun cacheIdleResponse(call: Call?, client: OkHttpClient, response: Response?, request: Request) {
        val idle = IdleResponseData(call, client, response, request)
        // put returns any entry it replaces; closing that entry's unclaimed response releases it.
        idleResponses.put(request, idle)?.response?.close()
    }

    /**
     * 创建新的客户端实例
     * @param host 主机名
     * @return OkHttpClient
     */
    private fun createClient(host: String): OkHttpClient {
        // IdleInterceptor is a network interceptor, so it sees only requests that reach the
        // network, after the application interceptors and the cache lookup have run.
        val builder =
            OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .addNetworkInterceptor(IdleInterceptor(deepCheck))
                .connectionPool(createConnectionPool(host))
                .addInterceptor(TimeOutRemoteInterceptor())
                .addInterceptor(ChangeUrlIntercept(ChangeUrlIntercept.URL_TYPE_SOURCE_VIDEO))
                .addInterceptor(BackendSetting.interceptor())
                .dns(DnsImpl.getInstance())
                .cache(mediaCache)
                .eventListenerFactory(
                    MamMuliEventListener.createMamEventListener(
                        NetworkConfig.instance
                    )
                )
        return builder.build()
    }

    /**
     * 过滤空闲资源返回的 Response
     */
    fun filterResponse(response: Response?, client: OkHttpClient?, request: Request?): Response?{
        // The response passes through unchanged when idle handling is off, when client or request
        // is missing, or when both URLs are identical.
        if (!idleEnabled) return response
        if (response == null) return null

        if (client == null || request == null) return response

        val reqUrl = request.url()
        if (reqUrl != null) {
            val reqStr = reqUrl.toString()
            val resStr = response.request().url().toString()
            if (TextUtils.equals(reqStr, resStr)) {
                //这种情况请求的资源和返回的资源一致
                return response
            }

            // 分别截取请求和响应的资源路径
            val reqList = reqStr.split(reqUrl.host())
            val reqPath = reqList[reqList.size - 1]
            val reqPathDes = if (reqPath.indexOf("?") > 0) reqPath.substring(0, reqPath.indexOf("?")) else reqPath

            val resList = resStr.split(response.request().url().host())
            val resPath = resList[resList.size - 1]
            val resPathDes = if (resPath.indexOf("?") > 0) resPath.substring(0, resPath.indexOf("?")) else resPath

            if (HttpUtils.getReleaseLogSwitch()) {
                Log.v("VideoDownConnectionPool", "cls:${VideoDownConnectionPool::class.java.simpleName}, threadId:${Thread.currentThread().id}, method:aa, req is ${reqPathDes}, res is ${resPathDes}")
            }

            // 资源路径不一致时返回 null
            if (TextUtils.equals(reqPathDes, resPathDes)) {//相等，则直接返回原始资源
                return response
            } else {
                if (HttpUtils.getReleaseLogSwitch()) {
                    Log.v("VideoDownConnectionPool", "cls:${VideoDownConnectionPool::class.java.simpleName}, threadId:${Thread.currentThread().id}, method:aa, req is ${reqPathDes}, host is ${reqUrl.host()}, res is ${resPath}, host is ${response.request().url().host()}")
                }
                // Example: a request for /v/a.mp4 answered by /v/b.mp4 gives null, and the caller
                // receives no response.
                return null//请求资源和响应资源不一致
            }
        }
        return response
    }

    // 未找到匹配的空闲请求时调用，暂无处理
    private fun onRestoreMissed() {}
}
