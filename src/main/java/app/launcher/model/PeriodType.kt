package app.launcher.model

/** Billing period of a pro product. */
enum class PeriodType { MONTHLY, YEARLY, LIFETIME }

/** Resolves the billing period of a product from its subscription period (ISO 8601). */
object ProductCatalog {
    /** "P1M" is monthly, "P1Y" yearly, an empty period (one-time product) lifetime; others null. */
    fun periodOf(subscriptionPeriod: String?): PeriodType? = when (subscriptionPeriod) {
        "P1M" -> PeriodType.MONTHLY
        "P1Y", "P12M" -> PeriodType.YEARLY
        "", null -> PeriodType.LIFETIME
        else -> null
    }
}

fun productCatalog(): ProductCatalog = ProductCatalog
