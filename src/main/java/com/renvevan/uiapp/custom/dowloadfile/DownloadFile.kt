/*
 * Downloads one file from a URL into the app's data folder, into an "html" subfolder when type is
 * 0 and "databases" otherwise, and reports through ICallBackDowloadFile. Building the object
 * starts the download at once. The class is its own download listener: taskStart makes a new speed
 * calculator, the breakpoint hooks reset or restore the byte count, fetchProgress sends speed text
 * to onProcessing, and taskEnd either reports success or starts another attempt. Failed attempts
 * add up in countError across retries.
 */
package com.renvevan.uiapp.custom.dowloadfile

import android.net.Uri
import android.util.Log
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener2
import com.renvevan.uiapp.utils.KeyApp
import java.io.File
import java.util.concurrent.atomic.AtomicLong

class DownloadFile(private var url: String, private var type:Int,private var callBackDowloadFile: ICallBackDowloadFile?): DownloadListener2() {
    private var speedCalculator: SpeedCalculator? = null
    /**
     * Bytes received so far. It is zero on a fresh start and the saved offset when a download
     * resumes.
     */
    private val progress = AtomicLong()
    private var parth:String? = null
    private var countError:Int = 0


    init {
        startDownload(url)
    }



    private fun startDownload(url:String?){
        // Built by concatenation: for package name p and type 0 the folder is "data/data/p/html".
        val path = "data/data/"+KeyApp.getInstance().PACKET_NAME+"/"
        val buffer = StringBuffer(path)
        // type 0 downloads html, anything else the database
        if(type== 0){
            buffer.append("html")
        } else buffer.append("databases")
        val dirPath = buffer.toString()
        val dir = File(dirPath)
        if (!dir.exists()) {
            // mkdir creates only the last folder, so the package folder above it must already
            // exist.
            dir.mkdir()
        }
        val uri = Uri.fromFile(dir)
        val task = DownloadTask.Builder(url!!, uri)
            .setMinIntervalMillisCallbackProcess(300)
            .setPassIfAlreadyCompleted(false)
            .build()
        task.enqueue(this)
    }

    override fun taskStart(task: DownloadTask) {
        speedCalculator = SpeedCalculator()
    }

    override fun downloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause) {
        super.downloadFromBeginning(task, info, cause)
        progress.set(0)
    }

    override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {
        super.downloadFromBreakpoint(task, info)
        progress.set(info.totalOffset)
    }

    override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
        super.fetchProgress(task, blockIndex, increaseBytes)
        // speedCalculator is created in taskStart, which runs before any progress callback, so it
        // is set by this point.
        speedCalculator!!.downloading(increaseBytes)
        val message = """progress ${speedCalculator!!.speed()}"""
        callBackDowloadFile!!.onProcessing(message)
        Log.d("DownloadFile", " processing$message")
    }

    /**
     * Success needs a completed download and its file. An error or cancel, which may leave a
     * partial file or, when it ends before the file name is known, none, counts as a failed attempt.
     */
    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: java.lang.Exception?) {
        try {
            val file = task.file
            parth = file?.path
            if(cause == EndCause.COMPLETED && file != null && file.exists()){
                callBackDowloadFile!!.onSuccess(file.path)
            } else{
                // The count carries over between retries: after 9 earlier failures, the next one
                // reaches 10 and calls onFailed instead of retrying.
                countError+=1
                Log.d("DownloadFile", "reload")
                // give up after 10 failed attempts
                if(countError>=10){
                    Log.d("DownloadFile", "error")
                    callBackDowloadFile!!.onFailed()
                    return
                }
                // Each retry builds a new task with the same URL and this same listener, so its
                // end comes back into this method.
                startDownload(url)
            }

        }
        catch (e:Exception){
            // An exception thrown while reporting or restarting is only printed, and no callback
            // follows it.
            e.printStackTrace()
        }

    }
}
