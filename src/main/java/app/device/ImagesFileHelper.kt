/*
 * Fetches images named by relative server paths and stores each on disk under the last segment of
 * its path. loadAndSaveArrayImagesToDisk skips names already present, starts loadImageToDisk for
 * the rest and tallies outcomes in a shared AtomicInteger through countDone. loadImageToDisk
 * enqueues a Retrofit download whose callback hands the body to writeResponseBodyToDisk, which
 * lets ZipHelper write it. Results arrive only through callbacks, so the suspend functions can
 * return before any file is written.
 */
package app.device

import android.net.Uri
import api.ApiClientProvider
import api.ApiService
import app.common.ErrorReporter
import app.common.ServerUrls
import app.common.ZipHelper
import okhttp3.ResponseBody
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kz.valtavan.aparupassenger.companions.CompanionOrderApi
import retrofit2.Response
import retrofit2.Call
import retrofit2.Callback

class ImagesFileHelper {
    companion object {
        /**
         * onResult may run once for each failed image, and true comes only when every image has
         * counted. With 3 images and one failure, the counter hands back only 1 and 2, so true is
         * never reported.
         */
        suspend fun loadAndSaveArrayImagesToDisk(images: Array<String>, onResult: (Boolean) -> Unit) {
            withContext(Dispatchers.IO) {
                coroutineScope {
                    val serverUrls = ServerUrls()
                    val counter = AtomicInteger(1)
                    images.forEachIndexed { _, url ->
                        val imagePath = serverUrls.baseUrl + url
                        // The name checked here comes from the relative url, while loadImageToDisk
                        // takes it from the full path.
                        val fileName = Uri.parse(url).lastPathSegment
                        if (!FileUtils.fileExists(fileName))
                            // coroutineScope waits for these children, but each child only
                            // enqueues a request, so the whole call returns before the downloads
                            // finish.
                            launch {
                                loadImageToDisk(imagePath) { it ->
                                    // Report once as many downloads as images have finished, then start over.
                                    if (it) {
                                        // Successful downloads and files already on disk are counted.
                                        // With 3 images the counter goes 1→2→3, and the third calls
                                        // onResult(true) and resets it to 1.
                                        countDone(counter, images.size, onResult)
                                    } else {
                                        onResult(false)
                                    }
                                }
                            }
                        else
                            countDone(counter, images.size, onResult)
                    }
                }
            }
        }

        /**
         * Returns once the request is enqueued, and onResult is called later from the Retrofit
         * callback.
         */
        suspend fun loadImageToDisk(imagePath: String, onResult: (Boolean) -> Unit) = withContext(Dispatchers.IO) {
            coroutineScope {
                val client = ApiClientProvider.getClient(ServerUrls.baseUrl, CompanionOrderApi.ApiSession())
                val fileName = Uri.parse(imagePath).lastPathSegment
                val apiService = client.create(ApiService::class.java)
                val request = apiService.downloadFile(imagePath)
                launch {
                    // With a null file name, no request is sent and onResult is never called.
                    if (fileName != null)
                        request.enqueue(object : Callback<ResponseBody> {
                            // Failures and unsuccessful responses report false; a finished write
                            // reports true.
                            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                ErrorReporter.reportError(Exception("downloadFile"))
                                onResult(false)
                            }

                            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                                if (response.isSuccessful()) {
                                    // The write runs in a new scope that is not tied to the
                                    // caller, so cancelling the caller does not stop it.
                                    // onResult(true) follows only after writeResponseBodyToDisk
                                    // has resumed.
                                    CoroutineScope(Dispatchers.IO).launch {
                                        // A successful response without a body returns here
                                        // without calling onResult.
                                        val body = response.body() ?: return@launch
                                        writeResponseBodyToDisk(body, fileName)
                                        onResult(true)
                                    }
                                } else {
                                    onResult(false)
                                }
                            }
                        })
                }
            }
        }

        /**
         * Sends the same request as loadImageToDisk but reports no result: failures go only to
         * ErrorReporter, and the write runs inside the callback itself.
         */
        fun downloadImage(imagePath: String) {
            val client = ApiClientProvider.getClient(ServerUrls.baseUrl, CompanionOrderApi.ApiSession())
            val fileName = Uri.parse(imagePath).lastPathSegment
            val apiService = client.create(ApiService::class.java)
            val request = apiService.downloadFile(imagePath)
            if (fileName != null)
                request.enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        ErrorReporter.reportError(Exception("downloadFile"))
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful()) {
                            val body = response.body()
                            ZipHelper().downloadTo(body, fileName)
                        }
                    }
                })
        }

        /**
         * The inner coroutineScope suspends until the launched write is done, so callers resume
         * after ZipHelper.downloadTo has returned.
         */
        suspend fun writeResponseBodyToDisk(body: ResponseBody, fileName: String?) = withContext(Dispatchers.IO) {
            coroutineScope {
                launch {
                    val zipHelper = ZipHelper()
                    zipHelper.downloadTo(body, fileName)
                }
            }
        }

        private fun countDone(counter: AtomicInteger, total: Int, onResult: (Boolean) -> Unit) {
            // getAndIncrement reads and bumps the count in one atomic step, so callbacks that
            // finish on different threads each get a distinct value to compare against total.
            if (counter.getAndIncrement() >= total) {
                onResult(true)
                counter.set(1)
            }
        }
    }

}
