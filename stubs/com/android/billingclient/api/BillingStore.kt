// Stand-in for the Google Play billing store (the Play Store app's billing service behind
// BillingClient), which cannot run here. It answers as a store where nothing was bought: no
// purchases and no product details until a test's own call sets them, and it sells nothing.
package com.android.billingclient.api

object BillingStore {
    private val purchases = ArrayList<Purchase>()
    private val skuDetails = ArrayList<SkuDetails>()

    /** Purchases owned by the user; empty (unpaid) unless a test set some. */
    @Synchronized
    fun queryPurchases(): List<Purchase> = purchases.toList()

    /** Product details offered by the store; empty unless a test set some. */
    @Synchronized
    fun querySkuDetails(): List<SkuDetails> = skuDetails.toList()

    /** The store cannot sell here, so every purchase flow ends as billing unavailable. */
    fun launchBillingFlow(details: SkuDetails?): BillingResult = BillingResult.newBuilder()
        .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
        .setDebugMessage("Play billing store is not available for ${details?.sku ?: "unknown product"}")
        .build()

    /** For tests only: replaces the owned purchases. */
    @Synchronized
    fun setPurchases(list: List<Purchase>) {
        purchases.clear()
        purchases.addAll(list)
    }

    /** For tests only: replaces the offered product details. */
    @Synchronized
    fun setSkuDetails(list: List<SkuDetails>) {
        skuDetails.clear()
        skuDetails.addAll(list)
    }
}
