/*
 * Serves a 100-byte file from a local HttpServer that honours Range requests. The server cuts its
 * first non-empty reply after 10 bytes by cancelling every OkDownload task. DownloadFile must then
 * report success once, with the whole file. A URL on a port with no listener must end in a single
 * onFailed. Each case waits up to 20 seconds, idling the main looper so the callbacks can run.
 */
package com.renvevan.uiapp.custom.dowloadfile

import android.os.Looper
import com.liulishuo.okdownload.OkDownload
import com.renvevan.uiapp.AppStart
import com.renvevan.uiapp.utils.KeyApp
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class DownloadFileTest {

    @Test
    fun onlyACompleteFileIsReportedAndAFailedConnectionEndsInFailed() {
        OkDownload.setSingletonInstance(OkDownload.Builder(AppStart.freshApp()).build())
        // A 100-byte file whose first download is cancelled after 10 bytes; the other address has
        // nothing listening.
        var drops = 1
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val range = Regex("""bytes=(\d+)-(\d*)""").find(exchange.requestHeaders.getFirst("Range") ?: "bytes=0-")!!
            // Without a Range header the whole file is served. For example, "bytes=10-" gives from
            // 10 and to 99, so 90 bytes are sent.
            val from = range.groupValues[1].toInt()
            val to = range.groupValues[2].toIntOrNull() ?: 99
            exchange.responseHeaders.add("Content-Range", "bytes $from-$to/100")
            exchange.sendResponseHeaders(206, (to - from + 1).toLong())
            // A reply ending at byte 0, such as a bytes=0-0 probe, is never cut. drops falls from
            // 1 to 0 on the first other reply, so only that one reply is cut.
            if (to > 0 && drops-- > 0) {
                exchange.responseBody.apply { write(ByteArray(10)); flush() }
                Thread.sleep(200)
                // The pause lets the 10 bytes reach the client before cancelAll stops the task
                // mid-file.
                OkDownload.with().downloadDispatcher().cancelAll()
            } else exchange.responseBody.write(ByteArray(to - from + 1))
            exchange.close()
        }
        server.start()
        // The socket closes when use ends, leaving a port number with nothing listening on it.
        val closedPort = ServerSocket(0).use { it.localPort }
        val data = File("data")
        // Remembered so that cleanup deletes the data folder only when this test created it.
        val madeData = !data.exists()
        // The app's folder is relative to the working directory, "/" on a device, where its data
        // folder exists and has free space; under the test both are set up here.
        val folder = File("data/data/${KeyApp.getInstance().PACKET_NAME}").absoluteFile
        folder.mkdirs()
        ShadowStatFs.registerStats(folder, 100, 100, 100)
        try {
            for ((url, expected) in listOf("http://127.0.0.1:${server.address.port}/part.html" to "success 100",
                    "http://127.0.0.1:$closedPort/none.html" to "failed")) {
                val results = mutableListOf<String>()
                DownloadFile(url, 0, object : ICallBackDowloadFile {
                    // Recording the file's length makes a partial file show up as a number other
                    // than 100.
                    override fun onSuccess(uriPath: String) { results.add("success " + File(uriPath).length()) }
                    override fun onProcessing(load: String) {}
                    override fun onFailed() { results.add("failed") }
                })
                val end = System.currentTimeMillis() + 20000
                while (results.isEmpty() && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(20)
                }
                // Comparing the whole list also fails on extra callbacks, such as a success
                // followed by a failure.
                assertEquals(url, listOf(expected), results)
            }
        } finally {
            server.stop(0)
            if (madeData) data.deleteRecursively()
        }
    }
}
