/*
 * Enumerates the same product and installation-site fields as ProductAboutType, in the same order,
 * with a shipping and manufacturing group between them.
 */
package com.velnevik.siruab_android_2018.models.uiModels.productUIModels

enum class ProductPrivateAboutType {
    // 產品資訊
    MFGNo,
    Category,
    Model,
    SPEC,
    ManufacturerTw,
    MadeInTw,

    // 出貨資訊
    ShipDate,
    OrderNo,
    MFGSite,
    WorkOrder,
    MFGDate,
    QPLine,
    QCBy,

    // 安裝點資訊
    Distributor,
    CustomCorporation,
    InstallationDate,
    WarrantyExpiredDate,

}
