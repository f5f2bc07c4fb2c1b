/*
 * Records a load state per URL in one process-wide concurrent map keyed by the URL's MD5 hex
 * string: pending is 1, succeeded is 2 and failed is 0. A null URL is ignored by the mark methods
 * and reads as not succeeded.
 */
package com.talriza.chat.glide

import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

object UrlStateCache {
    private val map by lazy { ConcurrentHashMap<String, Int>() }

    fun markPending(url: String?) {
        if (url == null) {
            return
        }
        val key = md5(url)
        map[key] = 1
    }

    fun markSucceeded(url: String?) {
        if (url == null) {
            return
        }
        val key = md5(url)
        map[key] = 2
    }

    fun markFailed(url: String?) {
        if (url == null) {
            return
        }
        val key = md5(url)
        map[key] = 0
    }

    /**
     * True only when the latest mark for this URL was markSucceeded; URLs never marked, or last
     * marked pending or failed, give false.
     */
    fun isSucceeded(url: String?): Boolean {
        if (url == null) {
            return false
        }
        val key = md5(url)
        if (map.containsKey(key)) {
            val value = map[key]
            return value != null && value == 2
        }
        return false
    }

    /**
     * If no MD5 digest can be produced, the raw string itself becomes the key, so lookups stay
     * consistent with earlier marks.
     */
    private fun md5(param: String): String {
        var result = param
        var digest: ByteArray? = null
        try {
            val md5 = MessageDigest.getInstance("MD5")
            md5.update(param.toByteArray(Charset.forName("UTF-8")))
            digest = md5.digest()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (digest == null) {
            return result
        }
        // BigInteger drops leading zero digits, so the hex is left-padded to 32 characters; a
        // digest whose first byte is 0x0a gives 31 hex digits and gets one leading zero.
        val md5Str = BigInteger(1, digest).toString(16)
        result = md5Str
        if (md5Str.length < 32) {
            var zero = ""
            val length = 32 - md5Str.length
            for (i in 0 until length) {
                zero = "0$zero"
            }
            result = zero + md5Str
        }
        return result
    }
}
