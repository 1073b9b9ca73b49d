/*
 * Fetches product, quality, customer-service and electrical-control data from the backend by
 * barcode or parameter map, and posts sold-product registrations, reporting each outcome through a
 * callback. ProductAPIService is a lazily created singleton that extends APIService and reaches
 * the inherited client, clientReadTimeOut, gen and JSONMediaType through instance. Each method
 * takes the same path: it joins baseUrl and an endpoint path into an HttpUrl, builds a request and
 * executes it blocking inside async on GlobalScope. It then decodes the body with Gson into a
 * PublicAPIModel of the expected type and hands the result to the callback. Callbacks run on the
 * coroutine's background thread, not the Android main thread, so callers that touch views must
 * switch threads themselves.
 */
package com.velnevik.siruab_android_2018.services.api.product

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.BaseUserModel
import com.velnevik.siruab_android_2018.models.CustomerServiceModels.CustomerServiceModel
import com.velnevik.siruab_android_2018.models.ElecCtrlModel
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.cheakProductResultModel
import com.velnevik.siruab_android_2018.models.productModels.ProductContent
import com.velnevik.siruab_android_2018.models.productModels.ProductPrivateContent
import com.velnevik.siruab_android_2018.models.qualityModels.QualityModel
import com.velnevik.siruab_android_2018.services.api.APIService
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.business.AuthService
import java.util.ArrayList
import java.util.HashMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import kotlin.LazyThreadSafetyMode

/**
 * Declares no fields of its own; the inherited network members are always read through the
 * singleton instance rather than this.
 */
public class ProductAPIService: APIService() {

    companion object {
        /**
         * The SYNCHRONIZED lazy creates one ProductAPIService even if several threads ask for it
         * first at the same moment. The JvmName makes the Java getter instance(), so it does not
         * clash with the explicit getInstance() below.
         */
        @get:JvmName("instance")
        val instance: ProductAPIService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ProductAPIService()
        }
        /**
         * Java-friendly accessor that returns the same lazy singleton.
         */
        fun getInstance() = instance
    }





    /**
     * The callback gets the decoded content or null, plus a flag that is false only when no
     * successful HTTP reply came back. Traced: HTTP 404 or a failed connection gives (null,
     * false); a 200 body with success false gives (null, true); a malformed URL or an unparsable
     * body also gives (null, true).
     */
    public fun appFetchPublicProductInfo(barcode: String, callback: (ProductContent?, Boolean) -> Unit) {
        GlobalScope.launch {

            // Assigned inside the try. Because both the null branch and the catch return, the
            // compiler treats it as assigned and non-null below, which is why url.newBuilder()
            // needs no safe call.
            val url: HttpUrl?

            try {

                // toHttpUrlOrNull returns null instead of throwing when the joined string is not a
                // valid http or https URL, for example when baseUrl has no scheme.
                url = "${SirubaURLs.baseUrl}${SirubaURLs.appFetchPublicProductInfo}".toHttpUrlOrNull()

                if(url == null) {
                    callback(null, true)
                    return@launch
                }

            } catch (e: Exception) {
                callback(null, true)
                return@launch
            }

            // The request runs in an async child that is awaited at once, so the launch body waits
            // for it. execute() blocks a background dispatcher thread, not the main thread.
            val response = try {
                async {
                    val urlBuilder = url.newBuilder()
                    // The barcode becomes a percent-encoded query parameter on a plain GET, built
                    // without gen.
                    urlBuilder?.addQueryParameter("barcode", barcode)
                    val request = Request.Builder()
                            .url((urlBuilder?.build()).toString())
                            .build()

                    try {
                        // Network and I/O failures become a null response here, so they reach the
                        // else branch below, not the outer catch.
                        instance.client.newCall(request).execute()
                    } catch(e: Exception) {
                        null
                    }
                }.await()
            } catch (e: Exception) {
                callback(null, true)
                return@launch
            }

            try {

                // A non-2xx status and a null response both fail this test.
                if(response?.isSuccessful == true) {
                    val responseData = response.body?.string()

                    // A null body, or one that is not a JSON object, throws here and ends in the
                    // catch. The parsed object is then serialised back to a string for Gson.
                    val jsonObject = JSONObject(responseData)

                    // The anonymous TypeToken subclass keeps the generic argument at runtime, so
                    // Gson builds content as the named model class instead of a generic map.
                    val gson = Gson()

                    //Decode data
                    val item: PublicAPIModel<ProductContent> = gson.fromJson(jsonObject.toString(),  object : TypeToken<PublicAPIModel<ProductContent>>() {}.type)

                    //節點取值
                    when(item.success) {
                        // Only a success of true hands over content; any other value of success
                        // goes to the else branch.
                        true -> callback(item.content, true)
                        else -> callback(null, true)
                    }

                } else {
                    callback(null, false)
                }

            } catch(e: Exception) {
                callback(null, true)
            }
        }
    }


    /**
     * Same flow as the public fetch, but every failure, HTTP errors included, reaches the caller
     * as a single null. The request comes from the inherited gen.
     */
    public fun appFetchPrivateProductInfo(barcode: String, callback: (ProductPrivateContent?) -> Unit) {
        GlobalScope.launch {

            val url: HttpUrl?

            try {

                url = "${SirubaURLs.baseUrl}${SirubaURLs.appFetchPrivateProductInfo}".toHttpUrlOrNull()

                if(url == null) {
                    callback(null)
                    return@launch
                }

            } catch (e: Exception) {
                callback(null)
                return@launch
            }

            val response = try {
                async {

                    val parameter: HashMap<String,String> = hashMapOf(
                            "barcode" to barcode
                    )

                    // gen receives the resolved URL, the app-wide SirubaApp.context and the
                    // barcode map, and returns the Request that is sent.
                    val request = instance.gen(url, SirubaApp.context, parameter)

                    try {
                        instance.client.newCall(request).execute()
                    } catch(e: Exception) {
                        null
                    }
                }.await()
            } catch (e: Exception) {
                callback(null)
                return@launch
            }

            try {

                if(response?.isSuccessful == true) {
                    val responseData = response.body?.string()

                    val jsonObject = JSONObject(responseData)

                    val gson = Gson()

                    //Decode data
                    val item: PublicAPIModel<ProductPrivateContent> = gson.fromJson(jsonObject.toString(),  object : TypeToken<PublicAPIModel<ProductPrivateContent>>() {}.type)

                    //節點取值
                    when(item.success) {
                        true -> callback(item.content)
                        else -> callback(null)
                    }

                } else {
                    callback(null)
                }

            } catch(e: Exception) {
                callback(null)
            }
        }
    }


    /**
     * Unlike the other barcode lookups, this one passes the caller's Context to gen. An empty list
     * from the server arrives as an empty list, while every failure gives null.
     */
    public fun getQuality(context: Context, barcode: String, callback: (java.util.ArrayList<QualityModel>?) -> Unit) {
        GlobalScope.launch {

            val url: HttpUrl?

            try {

                url = "${SirubaURLs.baseUrl}${SirubaURLs.fetchAllQuality}".toHttpUrlOrNull()

                if(url == null) {
                    callback(null)
                    return@launch
                }

            } catch (e: Exception) {
                callback(null)
                return@launch
            }

            val response = try {
                async {

                    val parameter: HashMap<String,String> = hashMapOf(
                            "barcode" to barcode
                    )

                    val request = instance.gen(url, context, parameter)

                    try {
                        instance.client.newCall(request).execute()
                    } catch(e: Exception) {
                        null
                    }
                }.await()
            } catch (e: Exception) {
                callback(null)
                return@launch
            }

            try {

                if(response?.isSuccessful == true) {
                    val responseData = response.body?.string()

                    val jsonObject = JSONObject(responseData)

                    val gson = Gson()

                    //Decode data
                    val item: PublicAPIModel<java.util.ArrayList<QualityModel>> = gson.fromJson(jsonObject.toString(),  object : TypeToken<PublicAPIModel<java.util.ArrayList<QualityModel>>>() {}.type)

                    //節點取值
                    when(item.success) {
                        true -> callback(item.content)
                        else -> callback(null)
                    }

                } else {
                    callback(null)
                }

            } catch(e: Exception) {
                callback(null)
            }
        }
    }


    /**
     * The caller supplies the whole parameter map, possibly null, and it goes to gen unchanged.
     * This call uses the inherited clientReadTimeOut instead of client.
     */
    public fun appFetchCustomerService(context:Context,parameter: HashMap<String,String>?, callback: (java.util.ArrayList<CustomerServiceModel>?) -> Unit) {
        GlobalScope.launch {

            val url: HttpUrl?

            try {

                url = "${SirubaURLs.baseUrl}${SirubaURLs.appFectchCustomerService}".toHttpUrlOrNull()

                if(url == null) {
                    return@launch
                }

            } catch (e: Exception) {
                callback(null)
                return@launch
            }

            val response = try {
                async {

                    val request = instance.gen(url, context, parameter)

                    try {
                        instance.clientReadTimeOut.newCall(request).execute()
                    } catch(e: Exception) {
                        null
                    }
                }.await()
            } catch (e: Exception) {
                callback(null)
                return@launch
            }

            try {

                if(response?.isSuccessful == true) {
                    val responseData = response.body?.string()

                    val jsonObject = JSONObject(responseData)

                    val gson = Gson()

                    //Decode data
                    val item: PublicAPIModel<java.util.ArrayList<CustomerServiceModel>> = gson.fromJson(jsonObject.toString(),  object : TypeToken<PublicAPIModel<java.util.ArrayList<CustomerServiceModel>>>() {}.type)

                    //節點取值
                    when(item.success) {
                        true -> callback(item.content)
                        else -> callback(null)
                    }

                } else {
                    callback(null)
                }

            } catch(e: Exception) {
                callback(null)
            }
        }
    }


    /**
     * A public GET like appFetchPublicProductInfo, except that barcode may be null. OkHttp's
     * addQueryParameter then adds a bare barcode name with no value.
     */
    public fun getElecCtrl(barcode: String?, callback: (java.util.ArrayList<ElecCtrlModel>?) -> Unit) {
        GlobalScope.launch {

            val url: HttpUrl?

            try {

                url = "${SirubaURLs.baseUrl}${SirubaURLs.fetchElecCtrl}".toHttpUrlOrNull()

                if(url == null) {
                    return@launch
                }

            } catch (e: Exception) {
                callback(null)
                return@launch
            }

            val response = try {
                async {
                    val urlBuilder = url.newBuilder()
                    urlBuilder.addQueryParameter("barcode", barcode)
                    val request = Request.Builder()
                            .url((urlBuilder?.build()).toString())
                            .build()

                    try {
                        instance.client.newCall(request).execute()
                    } catch(e: Exception) {
                        null
                    }
                }.await()
            } catch (e: Exception) {
                callback(null)
                return@launch
            }

            try {

                if(response?.isSuccessful == true) {
                    val responseData = response.body?.string()

                    val jsonObject = JSONObject(responseData)

                    val gson = Gson()

                    //Decode data
                    val item: PublicAPIModel<java.util.ArrayList<ElecCtrlModel>> = gson.fromJson(jsonObject.toString(),  object : TypeToken<PublicAPIModel<java.util.ArrayList<ElecCtrlModel>>>() {}.type)

                    //節點取值
                    when(item.success) {
                        true -> callback(item.content)
                        else -> callback(null)
                    }

                } else {
                    callback(null)
                }

            } catch(e: Exception) {
                callback(null)
            }
        }
    }


    /**
     * Sends the barcode through gen and returns the decoded cheakProductResultModel, the same
     * model type that AddRegistSoldRecord takes in its list.
     */
    public fun checkProductReg(barcode: String, callback: (cheakProductResultModel?) -> Unit) {
        GlobalScope.launch {

            val url: HttpUrl?

            try {

                url = "${SirubaURLs.baseUrl}${SirubaURLs.checkProductReg}".toHttpUrlOrNull()

                if(url == null) {
                    return@launch
                }

            } catch (e: Exception) {
                callback(null)
                return@launch
            }

            val response = try {
                async {

                    val parameter: HashMap<String,String> = hashMapOf(
                            "barcode" to barcode
                    )

                    // Uses SirubaApp.context rather than a caller-supplied context, as
                    // appFetchPrivateProductInfo does.
                    val request = instance.gen(url, SirubaApp.context, parameter)

                    try {
                        instance.client.newCall(request).execute()
                    } catch(e: Exception) {
                        null
                    }
                }.await()
            } catch (e: Exception) {
                callback(null)
                return@launch
            }

            try {

                if(response?.isSuccessful == true) {
                    val responseData = response.body?.string()

                    val jsonObject = JSONObject(responseData)

                    val gson = Gson()

                    //Decode data
                    val item: PublicAPIModel<cheakProductResultModel> = gson.fromJson(jsonObject.toString(),  object : TypeToken<PublicAPIModel<cheakProductResultModel>>() {}.type)

                    //節點取值
                    when(item.success) {
                        true -> callback(item.content)
                        else -> callback(null)
                    }

                } else {
                    callback(null)
                }

            } catch(e: Exception) {
                callback(null)
            }
        }
    }


    /**
     * Posts one customer record with a list of products as JSON and reports the server's success
     * flag. A 2xx reply gives true or false from success. A non-2xx status or a failed connection
     * gives false. A parse failure, or an exception while building the request, gives null.
     */
    public fun AddRegistSoldRecord(base: BaseUserModel,list: ArrayList<cheakProductResultModel>, callback: (Boolean?) -> Unit) {
        GlobalScope.launch {

            val url: HttpUrl?

            try {

                url = "${SirubaURLs.baseUrl}${SirubaURLs.addRegistSoldRecord}".toHttpUrlOrNull()

                if(url == null) {
                    return@launch
                }

            } catch (e: Exception) {
                callback(null)
                return@launch
            }

            val response = try {
                async {

                    // The customer fields sit at the top level under the exact key names the
                    // server reads, spelling included. org.json drops a key whose value is null
                    // instead of writing JSON null.
                    val jsonObject = JSONObject()

                    jsonObject.put("customUserName",base.customUserName)
                    jsonObject.put("customPhoneNumber",base.customPhoneNumber)
                    jsonObject.put("custiomAddress",base.custiomAddress)
                    jsonObject.put("customContry",base.customContry)
                    jsonObject.put("customCorporation",base.customCorporation)
                    jsonObject.put("customPrincipal",base.customPrincipal)
                    jsonObject.put("warrantyStartDate",base.warrantyStartDate)
                    jsonObject.put("warrantyExpiryDate",base.warrantyExpiryDate)

                    // Each cheakProductResultModel becomes one productRegists element. Two entries
                    // produce an array of two objects holding productCAT2, productBarcode,
                    // productItemNo, productItemDes and soldGuid; an empty list sends an empty
                    // array.
                    val jsonArray = JSONArray()
                    for (x in list){
                        val jsonInObject = JSONObject()
                        jsonInObject.put("productCAT2",x.cat2)
                        jsonInObject.put("productBarcode",x.barcode)
                        jsonInObject.put("productItemNo",x.itemNo)
                        jsonInObject.put("productItemDes",x.itemDes)
                        jsonInObject.put("soldGuid",x.soldGuid)
                        jsonArray.put(jsonInObject)
                    }

                    jsonObject.put("productRegists",jsonArray)


                    // The body is the serialised JSON, tagged with the inherited JSONMediaType.
                    val body: RequestBody = RequestBody.create(instance.JSONMediaType, jsonObject.toString())

                    // Auth is built by hand here rather than through gen: a Bearer header carrying
                    // the token that AuthService returns for the application context.
                    val request: Request = Request.Builder()
                            .url(url)
                            .addHeader("Authorization","Bearer ${AuthService().getToken(SirubaApp.context)}")
                            .post(body)
                            .build()

                    try {
                        // A new OkHttpClient is created for this call instead of the shared
                        // instance.client, so settings on the inherited clients do not apply here.
                        OkHttpClient().newCall(request).execute()
                    } catch(e: Exception) {
                        null
                    }
                }.await()
            } catch (e: Exception) {
                callback(null)
                return@launch
            }

            try {

                if(response?.isSuccessful == true) {
                    val responseData = response.body?.string()

                    val jsonObject = JSONObject(responseData)

                    // The server's success value itself is the result, so a 200 reply with success
                    // false yields false, not null.
                    val gson = Gson()

                    //Decode data
                    val item: PublicAPIModel<Boolean> = gson.fromJson(jsonObject.toString(),  object : TypeToken<PublicAPIModel<Boolean>>() {}.type)

                    //節點取值
                    callback(item.success)

                } else {
                    // Both a non-2xx status and the null response from a failed connection end
                    // here as false, which callers can tell apart from the null of a parse
                    // failure.
                    callback(false)
                }

            } catch(e: Exception) {
                callback(null)
            }
        }
    }
}
