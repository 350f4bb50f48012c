package com.quamerel.fei.stubs

import java.io.File
import java.net.InetAddress
import java.security.KeyPair
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/**
 * Stand-in for 4chan's sys server (sys.4chan.org), which can't be had here. It listens on
 * 127.0.0.1:443 with the certificate the build makes for sys.4chan.org (the test JVM maps the host
 * here and trusts only that certificate), and does the work of the two endpoints the app calls:
 * - POST /<board>/post takes the multipart post and the pass cookies, refuses it as the real
 *   server words it, or numbers it (a new thread, or a reply in a thread it holds), keeps it and
 *   answers the success page that links thread/<thread>#p<post>.
 * - POST /auth always refuses: 4chan Pass is a paid pass and no pass is valid here.
 * It is given each board's comment limit, the names of banned posters, and the pass tokens it takes.
 */
class SysServerStandIn(
    private val commentLimits: Map<String, Int> = emptyMap(),
    private val bannedNames: Set<String> = emptySet(),
    private val passTokens: Set<String> = emptySet(),
) {
    class Post(val boardId: String, val threadId: Long, val postId: Long, val fields: Map<String, String>)

    private val server = MockWebServer()
    private val postPath = Regex("/(\\w+)/post")
    private var lastPostId = 10000L

    /**
     * Every post it keeps, in the order they came.
     */
    val posts = mutableListOf<Post>()

    fun start() = apply {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = this@SysServerStandIn.dispatch(request)
        }
        server.protocols = listOf(Protocol.HTTP_1_1)
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(loadCertificate()).build().sslSocketFactory(), false)
        server.start(InetAddress.getByName("127.0.0.1"), 443)
    }

    fun shutdown() = server.shutdown()

    /**
     * Opens a thread on the board, as another poster would, and returns its number.
     */
    @Synchronized
    fun addThread(boardId: String): Long = (++lastPostId).also { posts.add(Post(boardId, it, it, emptyMap())) }

    private fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        val boardId = postPath.matchEntire(path)?.groupValues?.get(1)
        return when {
            request.method != "POST" -> MockResponse().setResponseCode(404)
            path == "/auth" -> page("<h2 id=\"msg-error\">Incorrect Token or PIN.</h2>")
            boardId != null -> post(boardId, request)
            else -> MockResponse().setResponseCode(404)
        }
    }

    @Synchronized
    private fun post(boardId: String, request: RecordedRequest): MockResponse {
        val fields = readForm(request)
        val cookies = request.headers.values("Cookie").flatMap { it.split(";") }
            .associate { it.trim().substringBefore("=") to it.trim().substringAfter("=") }
        val hasPass = cookies["pass_enabled"] == "1" && cookies["pass_id"] in passTokens
        val hasCaptcha = !fields["t-response"].isNullOrEmpty() && !fields["t-challenge"].isNullOrEmpty()
        val threadId = fields["resto"]?.toLong()

        val error = when {
            !hasPass && !hasCaptcha -> "You forgot to solve the CAPTCHA."
            (fields["name"] ?: "") in bannedNames -> "You are banned! ;_;"
            threadId != null && posts.none { it.boardId == boardId && it.postId == threadId && it.threadId == threadId } ->
                "Thread specified does not exist."
            threadId == null && "upfile" !in fields -> "No file selected."
            (fields["com"]?.length ?: 0) > (commentLimits[boardId] ?: 2000) -> "Comment too long."
            else -> null
        }
        if (error != null) return page("<span id=\"errmsg\" style=\"color: red;\">Error: $error</span>")

        val postId = ++lastPostId
        posts.add(Post(boardId, threadId ?: postId, postId, fields))
        val anchor = if (threadId == null) "thread/$postId" else "thread/$threadId#p$postId"
        return page("<h1>Post successful!</h1><meta http-equiv=\"refresh\" content=\"1;URL=https://boards.4chan.org/$boardId/$anchor\">")
    }

    private fun page(body: String) = MockResponse().setResponseCode(200)
        .setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<html><body>$body</body></html>")

    /**
     * The form's fields by name; a file field holds "<file name>:<size in bytes>".
     */
    private fun readForm(request: RecordedRequest): Map<String, String> {
        val boundary = request.getHeader("Content-Type")!!.toMediaType().parameter("boundary")!!
        val fields = mutableMapOf<String, String>()
        MultipartReader(request.body.clone(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"]!!
                val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)!!.groupValues[1]
                val fileName = Regex("\\bfilename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val bytes = part.body.readByteString()
                fields[name] = if (fileName != null) "$fileName:${bytes.size}" else bytes.utf8()
            }
        }
        return fields
    }

    /**
     * The key and certificate the build made for sys.4chan.org under the tls.dir folder.
     */
    private fun loadCertificate(): HeldCertificate {
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        File(System.getProperty("tls.dir"), "server.p12").inputStream().use { keyStore.load(it, password) }
        val certificate = keyStore.getCertificate("server") as X509Certificate
        return HeldCertificate(KeyPair(certificate.publicKey, keyStore.getKey("server", password) as PrivateKey), certificate)
    }
}
