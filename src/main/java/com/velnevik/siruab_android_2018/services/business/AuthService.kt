/*
 * Keeps sign-in and lookup data in app-private SharedPreferences files: "sign" holds the server
 * token, "ProductLog" the recent searches, "Problem" the problem titles and "logged" the
 * remembered account. tokenProcess decodes the stored token's middle part into a TokenBodyModel,
 * and tokenValid and getUserData both build on it, so a token must be saved through
 * setSharedPreferences before either returns data. Each set method clears its file before
 * rewriting it, and the get methods read the same key patterns back. The logged-in methods use the
 * application context from SirubaApp rather than a passed one.
 */
package com.velnevik.siruab_android_2018.services.business

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import com.google.gson.Gson
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.LoggedinModel
import com.velnevik.siruab_android_2018.models.LoginModel
import com.velnevik.siruab_android_2018.models.ProblemListDatasModels.ProblemModel
import com.velnevik.siruab_android_2018.models.SearchLogModel
import com.velnevik.siruab_android_2018.models.TokenBodyModel
import com.velnevik.siruab_android_2018.models.userinfoModel

import java.util.Date

import kotlin.text.Charsets

/**
 * 身份驗證的業務邏輯
 */
class AuthService {
    private val gson: Gson = Gson()
    /**
     * Application-wide context used only by the logged-in account methods, so those need no
     * Context argument.
     */
    private val sirubaContext = SirubaApp.context

    /**
     * 身份驗證的業務訊息儲存至 shared preference
     */
    fun setSharedPreferences(context: Context, loginModel: LoginModel) {
        // Both values go into the same "sign" file that tokenProcess, getToken and deleteToken
        // read or clear.
        val spAuth = context.getSharedPreferences("sign", Context.MODE_PRIVATE)

        //儲存db
        spAuth.edit()
                //服务器响应回来的 Token（很长很长）
                .putString("token", loginModel.token)
                .putBoolean("success", loginModel.success)
                .apply()
    }

    /**
     * token的value，取出後先base64解碼再轉json
     */
    fun tokenProcess(context: Context): TokenBodyModel? {
        val spAuth: SharedPreferences = context.getSharedPreferences("sign", Context.MODE_PRIVATE)

        //從db拿值
        val tokenVar: String = spAuth.getString("token", "")

        //是否存在
        if (tokenVar != "") {

            //token的第二段（尚未解碼）
            val tokenBody: String = tokenVar.split(".")[1]
            //轉json字串
            val tokenJSON = Base64.decode(tokenBody, Base64.URL_SAFE).toString(charset = Charsets.UTF_8)
            // The second dot-separated part is decoded as URL-safe Base64 into UTF-8 JSON; for a
            // token "a.b.c" only "b" is used.
            val tokenModel: TokenBodyModel = gson.fromJson(tokenJSON, TokenBodyModel::class.java)
            return tokenModel
        }

        // An empty or missing token gives null, which tokenValid and getUserData treat as no
        // session.
        return null
    }

    /**
     * token過期檢查，過期則刪除db
     */
    fun tokenValid(context: Context): Boolean {
        // Returns false only when the token exists with a positive exp, in seconds, later than
        // now; for example, exp 5 becomes 5000 ms. Any other case, including no token, clears the
        // whole "sign" file and returns true.
        val tokenModel: TokenBodyModel? = this.tokenProcess(context)

        //是否存在、是否存在有效期間、是否尚未過期（exp 為秒）
        if (tokenModel != null && tokenModel.exp > 0 && Date(tokenModel.exp * 1000L) > Date()) {
            return false
        }

        //清除db
        deleteToken(context)
        return true
    }

    /**
     * token的value，解碼後取出userinfo db的值
     */
    fun getUserData(context: Context): userinfoModel? {
        // userinfo inside the token body is itself a JSON string, so it is parsed a second time
        // into userinfoModel.
        val tokenModel = this.tokenProcess(context)

        //從db拿值
        if (tokenModel != null) {
            //轉json
            return gson.fromJson(tokenModel.userinfo, userinfoModel::class.java)
        }

        return null
    }

    /**
     * 從db拿值
     */
    fun getToken(context: Context): String? {
        val spAuth = context.getSharedPreferences("sign", Context.MODE_PRIVATE)
        // Unlike tokenProcess, a missing token yields null rather than an empty string.
        return spAuth.getString("token", null)
    }

    /**
     * 刪除db
     */
    fun deleteToken(context: Context) {
        // clear removes every key in "sign", including the success flag, not only the token.
        context.getSharedPreferences("sign", Context.MODE_PRIVATE).edit()
                .clear()
                .apply()
    }

    /**
     * 存檔自己的搜尋&搜尋後定位的產線號碼
     * 最多6筆的記錄
     */
    fun setProduct(context: Context, searchLogModel: SearchLogModel) {
        val spLog = context.getSharedPreferences("ProductLog", Context.MODE_PRIVATE)
        val temporaryLog: ArrayList<SearchLogModel> = arrayListOf()
        // Existing entries are read before clearing, since clearProductLog wipes the file they
        // come from.
        val oldLog: ArrayList<SearchLogModel> = this.getProductLog(context)

        //新資料至第一筆
        temporaryLog.add(searchLogModel)
        //塞入舊資料
        oldLog.forEach {
            // Drops any older entry equal to the new one, so the new one appears once, at index 0.
            if (it != searchLogModel) {
                temporaryLog.add(it)
            }
        }

        this.clearProductLog(context)

        // Entries are stored under indexed keys item0_No, item0_type, item0_image and so on. Every
        // entry is written, but getProductLog reads only indices 0 to 5, so the list it returns
        // holds at most six.
        temporaryLog.forEachIndexed { index, model ->
            spLog.edit()
                    .putString("item${index}_No", model.MFGNo)
                    .putString("item${index}_type", model.macType)
                    .putString("item${index}_image", model.image)
                    .apply()
        }
    }

    /**
     * 取出自己的搜尋&搜尋後定位的產線號碼
     */
    fun getProductLog(context: Context): ArrayList<SearchLogModel> {
        val spLog = context.getSharedPreferences("ProductLog", Context.MODE_PRIVATE)
        val productLog: ArrayList<SearchLogModel> = arrayListOf()
        // Fixed upper bound on the indices read. A gap where an item's _No key is missing is
        // skipped, not treated as the end.
        var logCount = 6

        for (i in 0 until logCount) {
            val currentLog = spLog.getString("item${i}_No", null)

            if (currentLog != null) {
                productLog.add(SearchLogModel(
                        currentLog,
                        spLog.getString("item${i}_type", ""),
                        spLog.getString("item${i}_image", "")
                ))
            }
        }

        return productLog
    }

    /**
     * 清除自己的搜尋&搜尋後定位的產線號碼db
     */
    private fun clearProductLog(context: Context) {
        context.getSharedPreferences("ProductLog", Context.MODE_PRIVATE).edit()
                .clear()
                .apply()
    }

    /**
     * 存檔惜問題項目的編號（靜態資料）
     */
    fun setProblemCode(context: Context, problemCode: ArrayList<ProblemModel>) {
        //檢查預存標記 ProblemCode
        val spProblemCode = context.getSharedPreferences("Problem", Context.MODE_PRIVATE)

        // The ProblemCode flag marks that titles were saved before; clearing then removes old
        // subproblem keys whose ids no longer appear.
        if (spProblemCode.getBoolean("ProblemCode", false)) {
            //從db拿值，true則清除db
            this.clearProblemCode(context)
        }

        // One editor is reused for the flag and all titles.
        val spEditor = spProblemCode.edit()
        spEditor.putBoolean("ProblemCode", true).apply()

        // Main titles go under mainProblem_<typeId> and subtitles under s_<typeId>_<identifier>,
        // the keys that getProblemCode and getProblemSecond read.
        problemCode.forEach { mainItem ->
            //內層主項
            spEditor.putString("mainProblem_${mainItem.mainProblem.typeId}", mainItem.mainProblem.title).commit()

            //內層第二項
            mainItem.secondProblems?.forEach {
                spEditor.putString("s_${mainItem.mainProblem.typeId}_${it.identifier}", it.title).apply()
            }
        }
    }

    /**
     * 清除惜問題項目的編號db
     */
    private fun clearProblemCode(context: Context) {
        context.getSharedPreferences("Problem", Context.MODE_PRIVATE).edit()
                .clear()
                .apply()
    }

    /**
     * 取出惜問題項目
     */
    fun getProblemCode(context: Context, index: String?): String {
        val spProblemCode = context.getSharedPreferences("Problem", Context.MODE_PRIVATE)
        var str: String = ""

        if (index != null) {
            // Each character of index is looked up as one main typeId, so "13" reads mainProblem_1
            // and mainProblem_3 and joins the titles found with a font-tagged bar. Unknown ids are
            // skipped, and a null index gives an empty string.
            for (i in index.indices) {
                val currentProblem = spProblemCode.getString("mainProblem_${index[i]}", null)

                if (currentProblem != null) {
                    if (0 < str.length) {
                        str += "<font color='#e0e0e0'> | </font> " + currentProblem
                    } else {
                        str = currentProblem
                    }
                }
            }
        }

        return str
    }

    /**
     * 取出問題的第二層敘述
     */
    fun getProblemSecond(context: Context, mainIndex: String, secondIndex: String): String? {
        // Null when this id pair was never stored by setProblemCode.
        return context.getSharedPreferences("Problem", Context.MODE_PRIVATE).getString("s_${mainIndex}_${secondIndex}", null)
    }

    /**
     * 記住帳號密碼、狀態、角色權限  &  儲存
     */
    fun setLoggedinData(loggedinModel: LoggedinModel) {
        // Stores type, account and password under fixed keys that getLoggedinData reads back.
        sirubaContext.getSharedPreferences("logged", Context.MODE_PRIVATE).edit()
                .putBoolean("type", loggedinModel.loginType)
                .putString("account", loggedinModel.account)
                .putString("password", loggedinModel.password)
                .apply()
    }
    fun getLoggedinData(): LoggedinModel {
        val spLoggdin = sirubaContext.getSharedPreferences("logged", Context.MODE_PRIVATE)
        // Missing keys give false and empty strings, so a cleared file still yields a non-null
        // model with a blank account.
        return LoggedinModel(
                spLoggdin.getBoolean("type", false),
                spLoggdin.getString("account", "") ?: "",
                spLoggdin.getString("password", "") ?: ""
        )
    }
    fun clearLogginData() {
        // Clears only the "logged" file; the token in "sign" stays until deleteToken is called.
        sirubaContext.getSharedPreferences("logged", Context.MODE_PRIVATE).edit()
                .clear()
                .apply()
    }

}
