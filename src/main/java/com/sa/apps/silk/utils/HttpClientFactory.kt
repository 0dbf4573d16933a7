/*
 * Makes a blocking HTTP call under the API's public/v2 path and returns the response body as
 * trimmed text. getStringJsonAPI sends a form-encoded POST when params is non-empty and a GET
 * otherwise. Both carry any WebView cookies stored for the URL, a desktop browser user agent and
 * gzip decoding. encodeValue URL-encodes one value as UTF-8.
 */
package com.sa.apps.silk.utils

import android.util.Log
import android.webkit.CookieManager
import com.github.kevinsawicki.http.HttpRequest
import com.sa.apps.silk.model.remote.ApiConstant
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class HttpClientFactory {
    /**
     * Synchronized on the factory instance, so calls through one instance run one at a time;
     * body() blocks, so keep calls off the main thread.
     */
    @Synchronized
    fun getStringJsonAPI(url: String, params: HashMap<String, String>): String {
        var request: HttpRequest

        val cookieManager = CookieManager.getInstance()
        val baseUrl = ApiConstant.BASE_URL + "public/v2"

        // An empty map selects GET, so a POST with no fields cannot be sent. Example: url "/posts"
        // with {"page":"2"} posts page=2 to BASE_URL + "public/v2/posts".
        if (params.isNotEmpty()) {
            Log.d("testingUrl Post", baseUrl + url)
            request = HttpRequest.post(baseUrl + url)
            // Cookies come from the WebView CookieManager, so requests share the session set by
            // web content; null means none are stored.
            val cookies = cookieManager.getCookie(request.connection.url.toString())
            if (cookies != null) {
                request.connection.setRequestProperty("Cookie", cookies)
            }
            request.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
            request.acceptGzipEncoding().uncompress(true)
            request.form(params)
        } else {
            Log.d("testingUrl Get", baseUrl + url)
            request = HttpRequest.get(baseUrl + url)
            val cookies = cookieManager.getCookie(request.connection.url.toString())
            if (cookies != null) {
                request.connection.setRequestProperty("Cookie", cookies)
            }
            request.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
            request.acceptGzipEncoding().uncompress(true)
        }
        val stringResp = request.body()
        request.disconnect()
        // Removes leading and trailing characters at or below space, which covers whitespace and
        // control characters.
        return stringResp.trim { it <= ' ' }
    }


    fun encodeValue(value: String): String {
        // Example: "a b&c" becomes "a+b%26c"; spaces become plus signs rather than %20.
        return URLEncoder.encode(value, StandardCharsets.UTF_8.toString())
    }
}
