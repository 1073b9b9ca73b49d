/*
 * Holds the API's endpoint paths and a few absolute addresses as values that are fixed once, when
 * the object is first used. The paths are relative, with no leading slash, and baseUrl ends in a
 * slash. baseUrl and the image address pass through serverUrl, so the api.server system property
 * can redirect their server part. The two product page addresses are kept exactly as written,
 * whatever the property holds.
 */
package com.velnevik.siruab_android_2018.services.api

/**
 * A Kotlin object has a single instance, which JVM class initialization creates in a thread-safe
 * way on first access.
 */
object SirubaURLs {
    /**
     * These are declared without initializers, and each is assigned exactly once in the init block
     * below.
     */
    val baseUrl: String
    val login: String
    val loginDealer: String
    val fetchUser: String
    val appFetchPublicProductInfo: String
    val appFetchPrivateProductInfo: String
    val supportCustomers: String
    val supportContext: String
    val fetchAllQuality: String
    val fetchQualityImage: String
    val appFectchCustomerService: String
    val fetchAllBanner: String
    val fetchProblemListDatas: String
    val appFetchContextProblems: String
    val appEditPersonalPassword: String
    val appForget: String
    val appAddSupportCustome: String
    val appAddSupportCustomeFormDealer: String
    val uploadObjects: String
    val appDealerProcessing: String
    val appStaffProcessing: String
    val appTransferIssues: String
    val dealerSovingIssues: String
    val staffSolvingIssues: String
    val fetchReasonCodes: String
    val fetchResponseCodes: String
    val fetchResponsibility: String
    val fetchProblem: String
    val closingCase: String
    val getTranslation: String
    val addSupportCustomerForReqOrRecommend: String
    val dealerProcessing: String
    val staffProcessing: String
    val dealerResponse: String
    val staffResponse: String
    val tranferResponse: String
    val reqClose: String
    val addSupportCustomerForReqOrRecommendFromDealer: String
    val fetchROR: String
    val fetchElecCtrl: String
    val getResponseFile: String
    val countryUrl: String
    val checkProductReg: String
    val addRegistSoldRecord: String
    val fetchArvind: String
    val googleMediaUrl: String

    val sirubaCar: String
    val sirnbaPart: String
    /**
     * Runs once, on the first access to the object, so api.server must be set before then. A later
     * change to the property is never seen by these values.
     */
    init {
        // serverUrl replaces only the scheme, host and optional port before the first slash and
        // keeps the path after it. When the property is unset, the value is returned unchanged.
        baseUrl = serverUrl("https://app.example/api2018/api/")
        // The paths below start with no slash, so appending one to baseUrl by plain concatenation
        // yields exactly one separator.
        login = "Account/Login"
        loginDealer = "Account/LoginFromDealer"
        fetchUser = "Account/FetchUsersByGUID"
        appFetchPublicProductInfo = "Product/AppFetchPublicProductInfo"
        appFetchPrivateProductInfo = "Product/AppFetchPrivateProductInfo"
        supportCustomers = "SupportCustomer/FetchSupportCustomers"
        supportContext = "SupportCustomer/FetchSupportContexts"
        fetchAllQuality = "Quality/FetchAllQuality"
        fetchQualityImage = "Quality/FetchQualityImage"
        appFectchCustomerService = "Product/AppFetchCustomerService"
        fetchAllBanner = "Banner/FetchAllBanner"
        fetchProblemListDatas = "SupportCustomer/FetchProblemListDatas"
        appFetchContextProblems = "SupportCustomer/FetchContextProblems"
        appEditPersonalPassword = "Account/EditPersonalPassword"
        appForget = "Account/Forget"
        appAddSupportCustome = "SupportCustomer/AddSupportCustomer"
        appAddSupportCustomeFormDealer = "SupportCustomer/AddSupportCustomerFromDealer"
        uploadObjects = "Media/UploadObjects"
        // Each Update path ends in an action segment. The dealer, staff, transfer and closing
        // variants share the SupportCustomer prefix.
        appDealerProcessing = "SupportCustomer/UpdateSupportCustomers/DealerProcessing"
        appStaffProcessing = "SupportCustomer/UpdateSupportContexts/StaffProcessing"
        appTransferIssues = "SupportCustomer/UpdateSupportContexts/TransferIssues"
        dealerSovingIssues = "SupportCustomer/UpdateSupportContexts/DealerSolvingIssues"
        staffSolvingIssues = "SupportCustomer/UpdateSupportContexts/StaffSolvingIssues"
        fetchReasonCodes = "SupportCustomer/FetchReasonCodes"
        fetchResponseCodes = "SupportCustomer/FetchResponseCodes"
        fetchResponsibility = "SupportCustomer/FetchResponsibilitys"
        fetchProblem = "SupportCustomer/FetchProblemListData"
        closingCase = "SupportCustomer/UpdateSupportContexts/CustomerClosingCase"
        getTranslation = "CloudTranslation/GetTranslation"
        // This group repeats those actions under SupportCustomerForReqOrRecommend, mostly below
        // UpdateReqOrRecommends.
        addSupportCustomerForReqOrRecommend = "SupportCustomerForReqOrRecommend/AddSupportCustomerForReqOrRecommend"
        dealerProcessing = "SupportCustomerForReqOrRecommend/UpdateSupportCustomers/DealerProcessing"
        staffProcessing = "SupportCustomerForReqOrRecommend/UpdateReqOrRecommends/StaffProcessing"
        dealerResponse = "SupportCustomerForReqOrRecommend/UpdateReqOrRecommends/DealerResponse"
        staffResponse = "SupportCustomerForReqOrRecommend/UpdateReqOrRecommends/StaffResponse"
        tranferResponse = "SupportCustomerForReqOrRecommend/UpdateReqOrRecommends/TransferIssues"
        reqClose = "SupportCustomerForReqOrRecommend/UpdateReqOrRecommends/CustomerClosingCase"
        addSupportCustomerForReqOrRecommendFromDealer = "SupportCustomerForReqOrRecommend/AddSupportCustomerForReqOrRecommendFromDealer"
        fetchROR = "SupportCustomerForReqOrRecommend/FetchReqOrRecommends"
        fetchElecCtrl = "Product/AppFetchElecCtrl"
        getResponseFile = "ResponseFiles/FetchResponseFiles"
        countryUrl = "Country/FetchData"
        checkProductReg = "Registered/CheckProductReg"
        addRegistSoldRecord = "Registered/AddRegistSoldRecord"
        fetchArvind = "Account/AppFetchArvind"
        // This value also passes through serverUrl, so its host follows api.server too. It ends
        // with cloudpath=, so any text concatenated onto it becomes that parameter's value.
        googleMediaUrl = serverUrl("https://imageserver.example/api/products?apikey=YOUR_API_KEY&cloudpath=")
        // These absolute addresses are not passed through serverUrl, so api.server never changes
        // them.
        sirubaCar = "https://machine.example/car/index/3774"
        sirnbaPart = "https://parts.example/part/index/3775"
    }

}

/** The setting "api.server" (a system property, scheme://host[:port]), when set, takes the place of a URL's own server. */
fun serverUrl(url: String): String = System.getProperty("api.server")?.let { url.replaceFirst(Regex("^https?://[^/]+"), it) } ?: url
