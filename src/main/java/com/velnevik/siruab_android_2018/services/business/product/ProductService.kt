/*
 * Turns product data into screens: it builds the localized title rows for the public and private
 * product detail lists, and it resolves a scanned barcode into product data and opens
 * ProductActivity. A barcode lookup opens a wait dialog, picks the private or public lookup from
 * the stored user, and closes the dialog in the network callbacks. setIntent then logs the search,
 * reopens the dialog while getElecCtrl runs, and starts the activity only from that last callback.
 * The service holds no fields of its own, so callers share one lazily built instance.
 */
package com.velnevik.siruab_android_2018.services.business.product

import android.content.Context
import android.content.Intent
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.SearchLogModel
import com.velnevik.siruab_android_2018.models.productModels.ProductContent
import com.velnevik.siruab_android_2018.models.productModels.ProductPrivateContent
import com.velnevik.siruab_android_2018.models.qualityModels.QualityModel
import com.velnevik.siruab_android_2018.models.uiModels.productUIModels.ProductAboutType
import com.velnevik.siruab_android_2018.models.uiModels.productUIModels.ProductPrivateAboutType
import com.velnevik.siruab_android_2018.models.uiModels.productUIModels.ProductPrivateUIModel
import com.velnevik.siruab_android_2018.models.uiModels.productUIModels.ProductUIModel
import com.velnevik.siruab_android_2018.productinfo.containers.ProductActivity
import com.velnevik.siruab_android_2018.services.api.product.ProductAPIService
import com.velnevik.siruab_android_2018.services.business.AuthService
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ProductService {
    companion object {
        /**
         * Without this name, the property getter and the getInstance() function below would both
         * compile to getInstance() on the companion and clash on the JVM; Java callers get
         * instance() and getInstance(), which return the same object.
         */
        @get:JvmName("instance")
        val instance: ProductService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ProductService() }
        /**
         * Returns the same lazily created singleton as the property; creation is synchronized, so
         * concurrent first calls still build only one ProductService.
         */
        fun getInstance() = instance
    }

    /**
     * The order of this list is the row order on screen, starting with MFGNo. Each row's second
     * value is the enum ordinal, so the row key follows the enum's declaration order and not the
     * list position. Reordering ProductAboutType changes the keys even if this list stays the
     * same.
     */
    fun fetchProductInfoTitle(context: Context): ArrayList<ProductUIModel> {
        return arrayListOf(
            generatorProductInfoTitle(context, ProductAboutType.MFGNo),
            generatorProductInfoTitle(context, ProductAboutType.Category),
            generatorProductInfoTitle(context, ProductAboutType.Model),
            generatorProductInfoTitle(context, ProductAboutType.SPEC),
            generatorProductInfoTitle(context, ProductAboutType.ManufacturerTw),
            generatorProductInfoTitle(context, ProductAboutType.MadeInTw),
            generatorProductInfoTitle(context, ProductAboutType.Distributor),
            generatorProductInfoTitle(context, ProductAboutType.CustomCorporation),
            generatorProductInfoTitle(context, ProductAboutType.InstallationDate),
            generatorProductInfoTitle(context, ProductAboutType.WarrantyExpiredDate)
        )
    }

    /**
     * The when is an expression over every enum constant, so a new ProductAboutType constant will
     * not compile until it gets a branch here. fetchProductInfoTitle must still be extended by
     * hand for the new row to appear.
     */
    private fun generatorProductInfoTitle(
        context: Context,
        type: ProductAboutType
    ): ProductUIModel {
        return when (type) {
            ProductAboutType.MFGNo -> ProductUIModel(
                context.getString(R.string.supportcard_macnum),
                type.ordinal
            )
            ProductAboutType.Category -> ProductUIModel(
                context.getString(R.string.about_category),
                type.ordinal
            )
            ProductAboutType.Model -> ProductUIModel(
                context.getString(R.string.supportcard_macmodel),
                type.ordinal
            )
            ProductAboutType.SPEC -> ProductUIModel(
                context.getString(R.string.about_spec),
                type.ordinal
            )
            ProductAboutType.ManufacturerTw -> ProductUIModel(
                context.getString(R.string.about_manufacturer),
                type.ordinal
            )
            ProductAboutType.MadeInTw -> ProductUIModel(
                context.getString(R.string.about_madeIn),
                type.ordinal
            )
            ProductAboutType.Distributor -> ProductUIModel(
                context.getString(R.string.about_distributor),
                type.ordinal
            )
            ProductAboutType.CustomCorporation -> ProductUIModel(
                context.getString(R.string.about_customCorporation),
                type.ordinal
            )
            ProductAboutType.InstallationDate -> ProductUIModel(
                context.getString(R.string.about_InstallationDate),
                type.ordinal
            )
            ProductAboutType.WarrantyExpiredDate -> ProductUIModel(
                context.getString(R.string.about_warrantyExpiredDate),
                type.ordinal
            )
        }

    }

    /**
     * Builds 17 rows, against 10 in the public list. ShipDate through QCBy sit between MadeInTw
     * and Distributor, and the shared fields reuse the same string resources as the public titles.
     */
    fun fetchProductPrivateInfoTitle(context: Context): ArrayList<ProductPrivateUIModel> {
        return arrayListOf(
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.MFGNo),
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.Category),
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.Model),
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.SPEC),
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.ManufacturerTw),
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.MadeInTw),
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.ShipDate),
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.OrderNo),
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.MFGSite),
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.WorkOrder),
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.MFGDate),
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.QPLine),
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.QCBy),
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.Distributor),
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.CustomCorporation),
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.InstallationDate),
            generatorProductPrivateInfoTitle(context, ProductPrivateAboutType.WarrantyExpiredDate)
        )
    }

    /**
     * Keys are ordinals of ProductPrivateAboutType, a separate enum from ProductAboutType. A key
     * from this list therefore belongs only to the private rows, even where a constant has the
     * same name in both enums.
     */
    private fun generatorProductPrivateInfoTitle(
        context: Context,
        type: ProductPrivateAboutType
    ): ProductPrivateUIModel {
        return when (type) {
            ProductPrivateAboutType.MFGNo -> ProductPrivateUIModel(
                context.getString(R.string.supportcard_macnum),
                type.ordinal
            )
            ProductPrivateAboutType.Category -> ProductPrivateUIModel(
                context.getString(R.string.about_category),
                type.ordinal
            )
            ProductPrivateAboutType.Model -> ProductPrivateUIModel(
                context.getString(R.string.supportcard_macmodel),
                type.ordinal
            )
            ProductPrivateAboutType.SPEC -> ProductPrivateUIModel(
                context.getString(R.string.about_spec),
                type.ordinal
            )
            ProductPrivateAboutType.ManufacturerTw -> ProductPrivateUIModel(
                context.getString(R.string.about_manufacturer),
                type.ordinal
            )
            ProductPrivateAboutType.MadeInTw -> ProductPrivateUIModel(
                context.getString(R.string.about_madeIn),
                type.ordinal
            )
            ProductPrivateAboutType.ShipDate -> ProductPrivateUIModel(
                context.getString(R.string.about_shipDate),
                type.ordinal
            )
            ProductPrivateAboutType.OrderNo -> ProductPrivateUIModel(
                context.getString(R.string.about_orderNo),
                type.ordinal
            )
            ProductPrivateAboutType.MFGSite -> ProductPrivateUIModel(
                context.getString(R.string.about_mfgSite),
                type.ordinal
            )
            ProductPrivateAboutType.WorkOrder -> ProductPrivateUIModel(
                context.getString(R.string.about_workOrder),
                type.ordinal
            )
            ProductPrivateAboutType.MFGDate -> ProductPrivateUIModel(
                context.getString(R.string.about_mfgData),
                type.ordinal
            )
            ProductPrivateAboutType.QPLine -> ProductPrivateUIModel(
                context.getString(R.string.about_qpLine),
                type.ordinal
            )
            ProductPrivateAboutType.QCBy -> ProductPrivateUIModel(
                context.getString(R.string.about_qcBy),
                type.ordinal
            )
            ProductPrivateAboutType.Distributor -> ProductPrivateUIModel(
                context.getString(R.string.about_distributor),
                type.ordinal
            )
            ProductPrivateAboutType.CustomCorporation -> ProductPrivateUIModel(
                context.getString(R.string.about_customCorporation),
                type.ordinal
            )
            ProductPrivateAboutType.InstallationDate -> ProductPrivateUIModel(
                context.getString(R.string.about_InstallationDate),
                type.ordinal
            )
            ProductPrivateAboutType.WarrantyExpiredDate -> ProductPrivateUIModel(
                context.getString(R.string.about_warrantyExpiredDate),
                type.ordinal
            )
        }
    }

    /**
     * The wait dialog opened here is closed inside the lookup callbacks, never on this call path.
     * setIntent later opens it again for its own request.
     */
    fun searchProductAndIntent(context: Context, barcode: String) {

        DialogManager.instance.showWaitDialog(context)
        // A null user, meaning no stored login, falls through to the public lookup at the end.
        val user = AuthService().getUserData(context)
        if (user != null) {

            // Public lookup only when both userLevel is not "0" and userType is not 0. For
            // example, level "1" with type 2 goes public, while level "0" with type 2, or level
            // "1" with type 0, takes the private path.
            if (user.userLevel != "0" && user.userType != 0) {
                searchPublicProduct(context, barcode)
            } else {

                // Quality data is fetched first and the private product request is nested in its
                // callback, so the quality list is in scope to pass to setIntent together with the
                // product.
                ProductAPIService.instance
                    .getQuality(context, barcode, { quality ->

                        ProductAPIService.instance
                            .appFetchPrivateProductInfo(barcode, { product ->
                                DialogManager.instance.closeWaitDialog()
                                // A null product or a product with no productInfo both show "not
                                // found". This path has no separate network-error message, unlike
                                // the public lookup.
                                if (product?.productInfo != null) {
                                    setIntent(context, null, product, quality)
                                } else {
                                    DialogManager.instance.showMessageDialogGenerator(
                                        context,
                                        DialogTitle.Warning,
                                        context.getString(R.string.notfindbarcode)
                                    )
                                }
                            })
                    })
            }

        } else {
            searchPublicProduct(context, barcode)
        }
    }

    /**
     * The callback gives the product and an isOK flag. A product with productInfo opens the
     * screen; otherwise isOK decides between "not found" and a network error.
     */
    private fun searchPublicProduct(context: Context, barcode: String) {
        ProductAPIService.instance
            .appFetchPublicProductInfo(barcode, { publicProduct, isOK ->
                DialogManager.instance.closeWaitDialog()
                // Both checks are needed because setIntent dereferences productInfo with !! and
                // would throw on a null.
                if (publicProduct != null && publicProduct.productInfo != null) {
                    setIntent(context, publicProduct, null, null)
                } else if (isOK) {
                    // The request succeeded but returned no usable product, so the barcode is
                    // treated as unknown.
                    DialogManager.instance.showMessageDialogGenerator(
                        context,
                        DialogTitle.Warning,
                        context.getString(R.string.notfindbarcode)
                    )
                } else {
                    // isOK false means the request itself failed, so the network error message is
                    // shown instead of "not found".
                    DialogManager.instance.showMessageDialogGenerator(
                        context,
                        DialogTitle.Warning,
                        context.getString(R.string.dialog_context_network_error)
                    )
                }
            })
    }

    /**
     * Callers pass exactly one of productContent or productPrivate, and arrQC only with the
     * private one. Null extras are still written, so the receiver sees those keys with no value.
     */
    internal fun setIntent(context: Context, productContent: ProductContent?
                           ,productPrivate: ProductPrivateContent?
    , arrQC: ArrayList<QualityModel>?) {
        // The extras are set now; ELC_list is added only later, in the getElecCtrl callback,
        // before the activity starts.
        val intent = Intent(context, ProductActivity::class.java).apply {
            putExtra("EXTRA_Product", productContent)
            putExtra("Product_Private",productPrivate)
            putExtra("Product_Quality",arrQC)
        }

        // Ends up holding the MFGNo of whichever content was logged below, and that value keys the
        // getElecCtrl request.
        var barCodeNum = ""

        // Runs only for public content. productInfo!! throws if productInfo is null, which is why
        // both lookup paths check productInfo before calling setIntent.
        productContent?.run {

            val searchLog =
                SearchLogModel(
                    productInfo!!.MFGNo,
                    productInfo?.category,
                    productContent.productImg.let {
                        // The log keeps only the first image's url; with three images the first
                        // url is stored, and with none an empty string is stored.
                        if (it.size > 0) {
                            return@let it.first().url
                        } else {
                            return@let ""
                        }
                    })
            barCodeNum = searchLog.MFGNo
            // The search log is saved before the extra request, so it is recorded even if
            // getElecCtrl never calls back.
            AuthService().setProduct(context, searchLog)
        }


        // Same logging for private content. If both arguments were non-null, this block runs
        // second, so its MFGNo would be the one sent to getElecCtrl.
        productPrivate?.run {
            val newSearchLog = SearchLogModel(
                productInfo!!.MFGNo,
                productInfo?.category,
                productPrivate.productImg.let {
                    if (it.size > 0) {
                        return@let it.first().url
                    } else {
                        return@let ""
                    }
                })
            barCodeNum = newSearchLog.MFGNo
            AuthService().setProduct(context, newSearchLog)
        }

        // Reopens the wait dialog, which the caller's callback has just closed. It is posted to
        // the main thread because this method runs inside a network callback.
        GlobalScope.launch (Dispatchers.Main){
            DialogManager.instance.showWaitDialog(context)
        }

        // The result is cast to Serializable so that putExtra accepts it; any value returned here
        // must therefore be Serializable, or the cast throws.
        ProductAPIService.instance.getElecCtrl(barCodeNum) {
            // Dialog work and activity start are switched to the main thread, since the callback's
            // thread is not known here.
            GlobalScope.launch(Dispatchers.Main) {
                DialogManager.instance.closeWaitDialog()
                intent.putExtra("ELC_list", it as Serializable)
                // The screen opens only once the getElecCtrl response arrives, so without a
                // callback the wait dialog stays open and nothing is shown.
                intentToActivity(context, intent)
            }

        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity. setFlags
     * replaces any flags already on the intent rather than adding to them.
     */
    internal fun intentToActivity(context: Context, intent: Intent) {
        intent.apply {
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
