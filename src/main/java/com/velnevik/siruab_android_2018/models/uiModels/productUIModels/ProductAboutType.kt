/*
 * Enumerates product detail fields in two groups: product information first, then
 * installation-site information.
 */
package com.velnevik.siruab_android_2018.models.uiModels.productUIModels

enum class ProductAboutType {
    // 產品資訊
    MFGNo,
    Category,
    Model,
    SPEC,
    ManufacturerTw,
    MadeInTw,

    // 安裝點資訊
    Distributor,
    CustomCorporation,
    InstallationDate,
    WarrantyExpiredDate,

}
