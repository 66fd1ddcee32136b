/*
 * Shows a purchase badge on an ImageView for a content item. It builds a drawable resource name
 * from the first of the item's services found in the cached user service list and from the current
 * app language. For SVOD services of an external provider, it also adds the provider's external
 * id. Both public bind overloads unwrap the domain object into the private bind, which hides the
 * icon, builds the name and passes it to setIcon. The service and provider lists live in the
 * companion object and are shared by every instance.
 */
package tv.caldalin.android.lime.mobile.ui.viewdatabinders

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain
import tv.caldalin.android.lime.mobile.managers.LocaleManager
import tv.caldalin.android.sdk.sdp.objects.Dictionary
import tv.caldalin.android.sdk.sdp.objects.MetaContent
import tv.caldalin.android.sdk.sdp.objects.Service

class PurchaseIconDataBinder(private val context: Context) {
    private val localeManager: LocaleManager = BaseApp.getInstance().localeManager

    /**
     * Each shared list is filled only while it is still null, so the first instance loads it and
     * later instances reuse it; if the fetch returns null, the next instance fetches it again.
     */
    init {
        if (sAllServices == null) {
            sAllServices = ContentWorker.getUserServices()
        }

        if (sProvidersDictionary == null) {
            sProvidersDictionary = ContentWorker.getContentProviderList()
        }
    }

    fun bind(imageView: ImageView, metaContent: MetaSerialContentDomain) {
        this.bind(imageView, metaContent.providerId, metaContent.metaContent)
    }

    fun bind(imageView: ImageView, metaContentD: MetaContentDomain) {
        this.bind(imageView, metaContentD.providerId, metaContentD.metaContent)
    }

    private fun bind(imageView: ImageView, providerId: Long, metaContent: MetaContent) {
        // Hides the view first so that a reused ImageView does not keep a previous item's badge
        // when no name is found below.
        this.setIcon(imageView, null)

        var imageName = ""
        // This is the lowercased external id of the provider whose id matches providerId, or empty
        // when the dictionary is not loaded or has no match.
        val externalId = sProvidersDictionary?.firstOrNull { it.id == providerId }?.externalId?.lowercase() ?: ""

        if (metaContent.services != null) {
            val servicesId = metaContent.services

            for (service in servicesId) {
                // The loop stops at the first service that produced a name, so an earlier matching
                // service wins over later ones; services missing from the cached list are skipped.
                if (!imageName.isEmpty()) {
                    break
                }
                val serviceObject = sAllServices?.firstOrNull { it.id == service }

                if (serviceObject != null) {
                    // Drawable name: badge_<deliveryRule>_<language>, plus _<provider> for external SVOD providers
                    String.format(
                        "badge_%s_%s",
                        serviceObject.contentDeliveryRule?.lowercase(),
                        localeManager.getLanguage()?.lowercase()
                    ).also { imageName = it }

                    // Example: rule SVOD, language en and external id abc give badge_svod_en_abc
                    // instead of badge_svod_en; a provider whose id is internal keeps the shorter
                    // name.
                    if (externalId.isNotEmpty() && externalId != "internal" && serviceObject.contentDeliveryRule?.lowercase() == "svod") {
                        String.format(
                            "badge_%s_%s_%s",
                            serviceObject.contentDeliveryRule?.lowercase(),
                            localeManager.getLanguage()?.lowercase(),
                            externalId
                        ).also { imageName = it }
                    }
                }

            }
        }

        this.setIcon(imageView, imageName)
    }

    private fun setIcon(imageView: ImageView, imageName: String?) {
        if (imageName != null && !imageName.isEmpty()) {
            val resources = context.resources
            // Looks the drawable up by name at runtime; a result of 0 means no resource has that
            // name, and the view is then hidden.
            val icon = resources.getIdentifier(
                "@drawable/$imageName",
                null,
                context.packageName
            )

            if (icon != 0) {
                val resourceDrawable: Drawable = resources.getDrawable(icon, null)

                imageView.visibility = View.VISIBLE
                imageView.setImageDrawable(resourceDrawable)
            } else {
                imageView.visibility = View.GONE
            }
        } else {
            imageView.visibility = View.GONE
        }
    }

    companion object {
        val TAG = PurchaseIconDataBinder::class.java.simpleName

        /**
         * These are held in the companion object, so they are shared across instances and are not
         * refreshed once set.
         */
        private var sAllServices: List<Service>? = null
        private var sProvidersDictionary: List<Dictionary>? = null
    }
}
