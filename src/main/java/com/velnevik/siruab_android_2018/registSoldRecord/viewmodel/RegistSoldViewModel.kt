/*
 * Holds the sold-record registration screen's state as LiveData: company, base user data, country
 * and factory lists, and the scanned products. Products are stored twice: as raw models in
 * product, and as RegistQRCode display rows in viewProduct, kept aligned by index. So every add
 * and remove must touch both lists at the same position. FetchFactory loads factories through
 * UserService, and its callback posts the result to factoryList.
 */
package com.velnevik.siruab_android_2018.registSoldRecord.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.velnevik.siruab_android_2018.models.BaseUserModel
import com.velnevik.siruab_android_2018.models.CountryModel
import com.velnevik.siruab_android_2018.models.RegistModel.ArvindInfoModel
import com.velnevik.siruab_android_2018.models.cheakProductResultModel
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.RegistSoldRecord.RegistQRCode
import com.velnevik.siruab_android_2018.services.api.UserService

class RegistSoldViewModel : ViewModel() {
    val company  = MutableLiveData<String>()
    val getCompany : LiveData<String> get() = company
    /**
     * Plain list, not observed; row i of viewProduct is built from element i here.
     */
    val product = ArrayList<cheakProductResultModel>()
    val viewProduct = MutableLiveData<ArrayList<RegistQRCode>>()
    val getViewProduct : LiveData<ArrayList<RegistQRCode>> get() = viewProduct

    val baseData = MutableLiveData<BaseUserModel>()
    val getBaseData : LiveData<BaseUserModel> get() = baseData
    val countryList = MutableLiveData<List<CountryModel>>()
    val getCountryList : LiveData<List<CountryModel>> get() = countryList
    val factoryList = MutableLiveData<List<ArvindInfoModel>>()
    val getFactoryList : LiveData<List<ArvindInfoModel>> get() = factoryList

    /**
     * An empty list clears product; otherwise its items are appended. The view list is then rebuilt
     * from the stored products.
     */
    fun addListProduct(list : ArrayList<cheakProductResultModel>){
        if (list.count() == 0){
            product.clear()
        }
        product.addAll(list)

        val arr = ArrayList<RegistQRCode>()
        product.forEach{
            // A null barcode or description becomes an empty string, so every row has non-null
            // text.
            arr.add(RegistQRCode(it.barcode ?: "", it.itemDes ?: ""))
        }

        viewProduct.postValue(arr)
    }
    fun addProduct(item : cheakProductResultModel){
        product.add(item)

        // Appends to the current list instance when one exists, rather than rebuilding it from
        // product.
        val arr = viewProduct.value ?: ArrayList<RegistQRCode>()
        arr.add(RegistQRCode(item.barcode ?: "", item.itemDes ?: ""))

        viewProduct.postValue(arr)

    }
    /**
     * position must be valid for product, or removeAt throws IndexOutOfBoundsException; the
     * display row is removed only when viewProduct already holds a list.
     */
    fun removeProduct(position : Int){
        product.removeAt(position)
        viewProduct.value?.let {
            it.removeAt(position)
            viewProduct.postValue(it)
        }
    }

    fun FetchFactory(){
        // postValue lets the callback deliver factories from a background thread.
        UserService.instance.fetchArvind {
            factoryList.postValue(it)
        }

    }

}
