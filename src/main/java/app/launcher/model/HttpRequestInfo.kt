package app.launcher.model

import java.net.Proxy
import java.net.URI

/** An HTTP request as the caller made it. */
class HttpRequest(val method: String, val url: String, val headers: Headers)

/** How requests are sent: through which proxy. */
class HttpConfig(val proxy: Proxy = Proxy.NO_PROXY)

/** Turns a request into the request that is actually sent, or null when it cannot. */
interface HttpRequestResolver {
    fun resolve(request: HttpRequest, config: HttpConfig): HttpRequestInfo?
}

/** The URL of a request; prints as the full URL. A query may be absent (null) or empty. */
class RequestPathInfo(private val uri: URI) {
    /** The encoded path, "/" when the URL has none. */
    val path: String get() = uri.rawPath.takeUnless { it.isNullOrEmpty() } ?: "/"
    val query: String? get() = uri.rawQuery
    val isHttps: Boolean get() = uri.scheme.equals("https", ignoreCase = true)

    override fun toString(): String = uri.toString()
}

/** The method and URL of a request to send. */
class HttpRequestInfo(val method: String, val requestPath: RequestPathInfo) {
    val isSecure: Boolean get() = requestPath.isHttps

    constructor(method: String, url: String) : this(method, RequestPathInfo(URI(url)))
}
