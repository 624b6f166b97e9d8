/*
 * Receives a download's outcome: file path, progress text or final failure.
 */
package com.renvevan.uiapp.custom.dowloadfile

interface ICallBackDowloadFile {
    fun onSuccess(uriPath:String)
    fun onProcessing(load:String)
    fun onFailed()
}
