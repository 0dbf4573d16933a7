/*
 * Shows the subscription plans fetched from the server, starts a Play Billing subscription
 * purchase for the plan the user picks, and reports a completed purchase back to the server.
 * initUI requests the plan list through SettingsViewModel, connects the BillingClient and attaches
 * the list adapter. The listing response marks the active plan, and when none is active it opens
 * the first plan's purchase after three seconds. openPurchasePlan and autoOpenPurchasePlan store
 * selectedSubscription and run querySkuDetails, which launches the billing flow. The outcome
 * returns through onPurchasesUpdated, which acknowledges the purchase if needed and hands it to
 * callUpdatePurchaseDetails, so selectedSubscription must already be set when that result arrives.
 */
package com.sa.apps.silk.view.home.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.quickblox.sample.chat.kotlin.utils.SharedPrefsHelper
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.ActivityUpgradeAccountBinding
import com.sa.apps.silk.model.bean.Subscription
import com.sa.apps.silk.model.bean.responses.SubscriptionListResponse
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.utils.Dialogs
import com.sa.apps.silk.view.base.BaseActivity
import com.sa.apps.silk.view_model.SettingsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Registers itself as the PurchasesUpdatedListener, so every purchase result from billingClient
 * comes back through onPurchasesUpdated.
 */
class UpgradeActivity : BaseActivity(), PurchasesUpdatedListener {

    /**
     * Built and connected in initInAppBilling during initUI; querySkuDetails and the acknowledge
     * call both use it, so neither may run before initUI.
     */
    lateinit var billingClient: BillingClient
    /**
     * Starts from the intent extra in initListing and is set to true by the listing response when
     * the server reports no active plan; the adapter only ever receives the extra's value.
     */
    var isExpired: Boolean = false
    /**
     * Set by openPurchasePlan or autoOpenPurchasePlan; querySkuDetails matches product ids against
     * it, and callUpdatePurchaseDetails reads its packId.
     */
    var selectedSubscription: Subscription? = null

    private lateinit var binding: ActivityUpgradeAccountBinding
    private val settingViewMode: SettingsViewModel by viewModel()

    private lateinit var mAdapter: SubscriptionAdapter
    /**
     * Shared with mAdapter; populateSubscriptionList replaces its contents in place so the adapter
     * keeps holding the same list.
     */
    private val arrList = ArrayList<Subscription>()

    companion object {
        const val REQUEST_CODE_UPGRADE = 34

        // Started for a result, so the caller gets RESULT_OK once the server confirms a purchase
        // and the user taps OK.
        fun open(activity: Activity, isExpired: Boolean = false) {
            activity.startActivityForResult(
                Intent(activity, UpgradeActivity::class.java).apply {
                    putExtra("isExpired", isExpired)
                }, REQUEST_CODE_UPGRADE
            )
        }

        // For callers holding only a Context; NEW_TASK is needed when the context is not an
        // Activity, and no result is returned this way.
        fun openWithContext(context: Context, isExpired: Boolean = false) {
            val intent = Intent(context, UpgradeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("isExpired", isExpired)
            context.startActivity(intent)
        }
    }

    override fun initUI(binding: ViewDataBinding) {

        // The cast holds because getLayout returns the layout whose generated binding is
        // ActivityUpgradeAccountBinding.
        this.binding = binding as ActivityUpgradeAccountBinding

        // The listing request goes out before initListing, but populateSubscriptionList and the
        // delayed auto-open both rely on mAdapter and arrList, which initListing sets up.
        callGetSubscriptionListing()
        initInAppBilling()


        initListing()

        binding.txtcancelsub.text ="Cancel Subscription"
        binding.txtprivacyLink.text ="Privacy Policy "
        binding.txttermsLink.text ="Terms of use"

        binding.txttermsLink.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://dating-app.example/terms_and_condition.html"))
            startActivity(intent)
        }

        binding.txtprivacyLink.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://dating-app.example/privacy_policy.html"))
            startActivity(intent)
        }

        // Sends the user to the store's subscription page; cancelling is not handled inside the
        // app.
        binding.txtcancelsub.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"))
            startActivity(intent)
        }



    }

    private fun initListing() {
        // Defaults to false when the activity was started without the extra.
        isExpired = intent.getBooleanExtra("isExpired",false)

        mAdapter = SubscriptionAdapter(this,arrList,isExpired)
        with(binding){
            rvSubscription.layoutManager = LinearLayoutManager(this@UpgradeActivity)
            rvSubscription.adapter = mAdapter

            // Stores the extra's value under stopWatcherSubscription; handleSubscriptionPurchased
            // sets it back to false after the server confirms a purchase.
            if(!isExpired){
                SharedPrefsHelper.save("stopWatcherSubscription",false)
            }else{
                SharedPrefsHelper.save("stopWatcherSubscription",true)
            }

        }

        with(binding){
            onBack.setOnClickListener {
                onBackPressedDispatcher.onBackPressed()
            }
        }

    }


    /**
     * Routes the system back press through the dispatcher, the same path the onBack button uses.
     */
    override fun onBackPressed() {
       onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Created once, so observe always receives the same instance; LiveData ignores re-adding an
     * identical observer for the same owner.
     */
    private val subscriptionListingObserver: Observer<ApiResponse<SubscriptionListResponse>> by lazy {
        Observer {
            handleSubscriptionListingResponse(it)
        }
    }

    /**
     * callUpdatePurchaseDetails observes with this instance for each purchase, and the single
     * instance keeps it from being registered twice.
     */
    private val planUpdateResponseObserver: Observer<ApiResponse<SubscriptionListResponse>> by lazy {
        Observer {
            handleSubscriptionPurchased(it)
        }
    }

    //Query To GooglePlay StoreFront
    suspend fun querySkuDetails(subscription: Subscription) {
        // Asks the store for one subscription product whose id is the plan's appleIdentifier, or
        // an empty id when that is null.
        val skuList = ArrayList<QueryProductDetailsParams.Product>()
        skuList.add(
            QueryProductDetailsParams.Product.newBuilder().setProductId(
                subscription.appleIdentifier ?: ""
            ).setProductType(
                BillingClient.ProductType.SUBS
            ).build()
        )

        val params = QueryProductDetailsParams.newBuilder().setProductList(skuList)
        // The query runs on the IO dispatcher; callers start this from GlobalScope, so the rest of
        // the method runs off the main thread and every toast goes through runOnUiThread.
        val skuDetailsResult = withContext(Dispatchers.IO) {
            billingClient.queryProductDetails(params.build()
            )
        }
        // Any response code other than OK ends the method with no message.
        if (skuDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            var productDet: ProductDetails? = null
            val productDetailsList = skuDetailsResult.productDetailsList

            if (productDetailsList != null && productDetailsList.isNotEmpty()) {
                // Stops at the first product whose id equals selectedSubscription's
                // appleIdentifier; each non-matching product seen before that posts the
                // unavailable toast.
                outer@ for (productDetails in productDetailsList) {
                    val appleIdentifier = productDetails.productId
                    if (selectedSubscription?.appleIdentifier == appleIdentifier) {
                        productDet = productDetails
                        break@outer
                    } else {
                        runOnUiThread {
                            Toast.makeText(
                                this, "Sorry, This Subscription Plan is not Available for Android Platform",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }

                if (productDet != null) {


                    // Only the first offer of the product is used; with no offers the token is
                    // null.
                    val offerToken = productDet.subscriptionOfferDetails?.get(0)?.offerToken
                    val productDetailsParamsList = listOf(
                        offerToken?.let {
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDet)
                            .setOfferToken(it)
                            .build()
                    })
                    // The flow's outcome is not read here; it arrives later in onPurchasesUpdated.
                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()
                    // Launch the billing flow
                    billingClient.launchBillingFlow(this, billingFlowParams)

                } else {
                    runOnUiThread {
                        Toast.makeText(
                            this, "Sorry, This Subscription Plan is not Available for Android Platform",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } else runOnUiThread {
                Toast.makeText(
                    this, "Sorry, This Subscription Plan is not Available for Android Platform",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun initInAppBilling() {
        // enablePendingPurchases lets pending purchases be delivered; onPurchasesUpdated answers
        // those with a toast and waits for them to complete.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()

        // Both callbacks are empty, so the setup result and disconnects are not tracked and no
        // reconnect is attempted.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {

            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {

            }
        })
    }

    private fun callGetSubscriptionListing() {
        // The request is sent before observing; LiveData hands the latest value to a newly added
        // observer, so a response stored in between is still delivered.
        settingViewMode.getAllSubscriptionsList()
        settingViewMode.subscriptionListResponse.observe(
            this, subscriptionListingObserver
        )
    }

    private fun handleSubscriptionListingResponse(apiResponse: ApiResponse<SubscriptionListResponse>) {
        when (apiResponse.status) {

            ApiResponse.Status.LOADING -> {
                progressDialog.show()
            }

            ApiResponse.Status.SUCCESS -> {

                progressDialog.dismiss()

                // Case-insensitive match; a null data or status compares unequal and falls through
                // to the error dialog.
                if (apiResponse.data?.status.equals("success", true)) {
                    //MARK:- MAKE Sellect Plan that is already Active
                    val activePlan = apiResponse.data?.active

                    // A missing active plan, or any isActive other than 1, counts as expired,
                    // which later triggers the auto-open.
                    if(activePlan?.isActive != 1){
                        isExpired = true
                    }

                    // Only plans whose packId equals the active plan's are marked active and get
                    // its platform and end date; every other plan gets isActive 0, which
                    // openPurchasePlan uses to refuse buying the active one again.
                    apiResponse.data?.plans?.forEach { subscription ->
                        if(activePlan?.packId == subscription.packId){
                            subscription.isActive = 1
                            subscription.platform = activePlan?.platform
                            subscription.endDate = activePlan?.endDate
                        }else{
                            subscription.isActive = 0
                        }
                    }

                    // Example: active packId 3 with plans 1, 3, 5 gives isActive 0, 1, 0 before
                    // the list is shown.
                    populateSubscriptionList(apiResponse.data?.plans)
                    if(isExpired){
                        // After 3000 ms on the main looper, autoOpenPurchasePlan starts buying the
                        // first listed plan.
                        Handler(Looper.getMainLooper()).postDelayed({
                            autoOpenPurchasePlan()
                        },3000)
                    }

                } else {
                    // Shows the server's message, or the generic internal server error string when
                    // data or its message is null.
                    val apiErrMsg = apiResponse.data?.message
                        ?: getString(R.string.internal_server_error)
                    Dialogs.simple(this, apiErrMsg).show()
                }
            }

            // An error only hides the progress dialog; no message is shown.
            ApiResponse.Status.ERROR -> {
                progressDialog.dismiss()
            }

            else -> {}
        }
    }

    /**
     * Handles the server's answer to updatePlan: success clears stopWatcherSubscription and
     * returns RESULT_OK once the user taps OK, and failure finishes without setting a result.
     */
    private fun handleSubscriptionPurchased(apiResponse: ApiResponse<SubscriptionListResponse>) {
        when (apiResponse.status) {

            ApiResponse.Status.LOADING -> {
                progressDialog.show()
            }

            ApiResponse.Status.SUCCESS -> {

                progressDialog.dismiss()

                if (apiResponse.data?.status.equals("success", true)) {

                    SharedPrefsHelper.save("stopWatcherSubscription",false)

                    Dialogs.warn(this, "Subscription Purchased Successfully", object : Dialogs.OnUserInformedCallback{
                        override fun ok() {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }).show()

                } else {
                    Dialogs.warn(this, "Subscription Purchased Update Status Failed", object : Dialogs.OnUserInformedCallback{
                        override fun ok() {
                            finish()
                        }
                    }).show()
                }
            }

            ApiResponse.Status.ERROR -> {
                progressDialog.dismiss()
            }

            else -> {}
        }

    }

    /**
     * A null or empty list leaves the current items untouched; the !! is reached only after that
     * check has ruled out null.
     */
    private fun populateSubscriptionList(planList: java.util.ArrayList<Subscription>?) {
        if (planList.isNullOrEmpty().not()) {
            arrList.clear()
            arrList.addAll(planList!!)
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Only the first purchase in the list is examined; the result may arrive off the main thread,
     * so UI work is posted with runOnUiThread.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null) {
            //Only completed purchases are acknowledged and reported; pending ones arrive here again once completed.
            if (purchases[0].purchaseState != Purchase.PurchaseState.PURCHASED) {
                runOnUiThread {
                    Toast.makeText(this@UpgradeActivity, "Subscription purchase is pending.",
                        Toast.LENGTH_LONG).show()
                }
                return
            }
            //Sometimes Purchase is not acknowledged so,we have to precisely acknowledge it.
            if(purchases[0].isAcknowledged.not()) {
                // An unacknowledged purchase is acknowledged on IO inside GlobalScope, and the
                // server update is sent whether or not that succeeds, with a toast when it does
                // not.
                val acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchases[0].purchaseToken)

                GlobalScope.launch {
                    //if Purchased Acknowledge
                    val acknowledgeResponse = withContext(Dispatchers.IO) {
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams.build())
                    }

                    // Back on the main thread because callUpdatePurchaseDetails registers a
                    // LiveData observer, which must be done on the main thread.
                    runOnUiThread {
                        if (acknowledgeResponse.responseCode == BillingClient.BillingResponseCode.OK) {
                            callUpdatePurchaseDetails(purchases[0])
                        }else{
                            Toast.makeText(this@UpgradeActivity,"Your Purchase Not Acknowledged,so Auto Renewal Subscription will not works for you.",
                                Toast.LENGTH_LONG).show()
                            callUpdatePurchaseDetails(purchases[0])
                        }
                    }
                }
            }else {

                //or else just call update Purchase api
                runOnUiThread {
                    // Already acknowledged, so the purchase goes straight to the server update.
                    callUpdatePurchaseDetails(purchases[0])
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            runOnUiThread {
                // The dialog's OK does nothing, so the user stays on the plan list and can pick
                // again.
                Dialogs.warn(this, "Subscription Purchased Canceled", object : Dialogs.OnUserInformedCallback {
                    override fun ok() {

                    }
                }).show()
            }
        } else {
            // Handle any other error codes.
            runOnUiThread {
                // Same as the cancel case: the dialog is informational and the activity stays
                // open.
                Dialogs.warn(this, "Subscription purchase failed.", object : Dialogs.OnUserInformedCallback {
                    override fun ok() {

                    }
                }).show()
            }
        }
    }

    /**
     * Sends the purchase with the selected plan's packId, or 0 when selectedSubscription is null,
     * then observes planUpdateResponse for the server's answer.
     */
    fun callUpdatePurchaseDetails(purchase: Purchase) {

        Log.d(
            "PURCHASE",
            "Order Id : ${purchase.orderId}\n State: ${purchase.purchaseState}\n PackName: ${purchase.packageName}\n " +
                    "DeveloperPayLoad: ${purchase.developerPayload}\n " +
                    "DeveloperPayLoad: ${purchase.purchaseTime}\n ${purchase.purchaseState}"
        )

        val packId = selectedSubscription?.packId ?: 0
        settingViewMode.updatePlan(purchase, packId)
        settingViewMode.planUpdateResponse.observe(
            this, planUpdateResponseObserver
        )
    }

    fun openPurchasePlan(subscription: Subscription) {

        // Stored before any check, so a later purchase result is reported under this plan's
        // packId.
        selectedSubscription = subscription

        // A plan the listing marked active only gets a toast; nothing is queried.
        if(subscription.isActive == 1){
            Toast.makeText(this, "This Subscription is already active on your account",
                Toast.LENGTH_LONG).show()
        }else{
            // This one product id is refused with the trial toast instead of opening a purchase.
            if(selectedSubscription?.appleIdentifier == "com.stars.dating.sixmonth"){
                Toast.makeText(this, "You already finished your trial version.",
                    Toast.LENGTH_LONG).show()
            }else {
                // querySkuDetails suspends, so it runs in a coroutine; its toasts and flow launch
                // handle their own threading.
                GlobalScope.launch {
                    querySkuDetails(subscription)
                }
            }
        }

    }

    /**
     * Runs from the delayed post in the listing handler; uses the first list item with the same
     * checks as openPurchasePlan, but shows nothing when that plan is active and does nothing when
     * the list is empty.
     */
    fun autoOpenPurchasePlan() {

        if(arrList.size > 0){

            val subscription = arrList[0]
            selectedSubscription = subscription

            if(subscription.isActive == 1){

            }else{
                if(selectedSubscription?.appleIdentifier == "com.stars.dating.sixmonth"){
                    Toast.makeText(this, "You already finished your trial version.",
                        Toast.LENGTH_LONG).show()
                }else {
                    GlobalScope.launch {
                        querySkuDetails(arrList[0])
                    }
                }
            }
        }

    }

    /**
     * The layout whose binding initUI casts to ActivityUpgradeAccountBinding.
     */
    override fun getLayout() = R.layout.activity_upgrade_account

}
