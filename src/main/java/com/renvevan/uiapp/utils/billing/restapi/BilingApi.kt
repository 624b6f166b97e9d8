/*
 * Looks up a Google Play subscription's state through the Android Publisher REST API. Constructing
 * an instance at once posts an OAuth refresh-token request. When that response arrives on an
 * OkHttp worker thread, its token is passed to getInfoPurchase. That method GETs the subscription
 * record for the stored package, product and purchase token, copies four fields into a
 * PurchaseRespone and hands it to ListenInfoPurchase. Both calls are asynchronous. The listener
 * therefore runs off the main thread, and it is not reached if either request fails or its body is
 * not valid JSON.
 */
package com.renvevan.uiapp.utils.billing.restapi

import android.util.Log

import com.google.gson.Gson
import com.squareup.okhttp.Callback
import com.squareup.okhttp.FormEncodingBuilder
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.squareup.okhttp.Response

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class BilingApi(productId : String, packetname : String, purchaseToken: String, listenInfoPurchase: ListenInfoPurchase) {
    var TAG : String = "BilingApi"
    var access_token : String = ""
    var productId : String = ""
    var packetname : String = ""
    var purchaseToken : String = ""
    /**
     * This is set in init and dereferenced with !! in getInfoPurchase.
     */
    var listenInfoPurchase : ListenInfoPurchase?= null

    /**
     * The fields are assigned before getAccessToken runs, because getInfoPurchase, reached from
     * its callback, builds the URL from them.
     */
    init {
        this.productId = productId
        this.packetname = packetname
        this.purchaseToken = purchaseToken
        this.listenInfoPurchase = listenInfoPurchase
        access_token = getAccessToken()
    }

    /**get access token*/
    private fun getAccessToken() : String {
        var access_token = ""
        val client = OkHttpClient()
        val formBody: RequestBody = FormEncodingBuilder()
                .add("grant_type", "refresh_token")
                .add("client_id", "YOUR_CLIENT_ID")
                .add("client_secret", "YOUR_CLIENT_SECRET")
                .add("refresh_token", "YOUR_REFRESH_TOKEN")
                .build()
        val request = Request.Builder()
                .url("https://accounts.google.com/o/oauth2/token")
                .post(formBody)
                .build()

        // enqueue returns immediately, and the callback later runs on an OkHttp worker thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                Log.e(TAG, "getAccessToken onFailure: " + e.toString())
            }

            override fun onResponse(response: Response) {
                try {
                    val json = JSONObject(response.body().string())
                    // getString throws JSONException when the key is absent, as in an error body,
                    // so getInfoPurchase is then never called.
                    access_token = json.getString("access_token")
                    Log.d(TAG, "getAccessToken onResponse")
                    getInfoPurchase(access_token)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Log.e(TAG, "getAccessToken onResponse error : " + e.toString())
                }
            }
        })
        return access_token
    }

    /*get info purchase*/
    fun getInfoPurchase(access_token: String) {
        val infoPurchase = PurchaseRespone()
        val client = OkHttpClient()
        // https://www.googleapis.com/androidpublisher/v3/applications/com.example.appid/purchases/subscriptions/monthly_subscription/tokens/djeghbhkjgjidfb.jgrt?access_token=aa
        val url = "https://www.googleapis.com/androidpublisher/v3/applications/$packetname/purchases/subscriptions/$productId/tokens/$purchaseToken?access_token=$access_token"
        Log.e(TAG, "getInfoPurchase $packetname $productId")
        // With packetname "a.b", productId "p" and token "t", the path becomes
        // applications/a.b/purchases/subscriptions/p/tokens/t, with the access token as a query
        // parameter.
        val request = Request.Builder()
                .url(url)
                .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                Log.e(TAG, "getInfoPurchase onFailure: " + e.toString())
            }

            override fun onResponse(response: Response) {
                try {
                    val json = JSONObject(response.body().string())
                    // The 5-space indent is only for the log line; the fields are read from json.
                    val jsonInfo = json.toString(5)
                    Log.d(TAG, "getInfoPurchase onResponse :\n " + jsonInfo)
                    // Each field is copied only when present, so a missing one keeps its
                    // PurchaseRespone default: 0L, "", 0 or false.
                    if (json.has("expiryTimeMillis")) {
                        infoPurchase.expiryTimeMillis = json.getLong("expiryTimeMillis")
                    }
                    if(json.has("cancelReason")) {
                        // getString turns a numeric value into its text, so 1 becomes "1".
                        infoPurchase.cancelReason = json.getString("cancelReason")
                    }
                    if(json.has("paymentState")) {
                        infoPurchase.paymentState = json.getInt("paymentState")
                    }
                    if(json.has("autoRenewing")) {
                        infoPurchase.autoRenewing = json.getBoolean("autoRenewing")
                    }
                    Log.d(TAG, "infoPurchase :\n " + Gson().toJson(infoPurchase))
                    // This runs on the OkHttp thread, so a listener that touches views must post
                    // back to the main thread.
                    listenInfoPurchase!!.onResponsePurchase(infoPurchase)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Log.e(TAG, "getInfoPurchase onResponse error : " + e.toString())
                }
            }
        })
    }

    /**
     * As a fun interface it can be passed as a trailing lambda, e.g. BilingApi(id, pkg, token) {
     * info -> ... }.
     */
    fun interface ListenInfoPurchase {
        fun onResponsePurchase(purchaseRespone: PurchaseRespone)
    }
}
