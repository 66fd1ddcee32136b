package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

/**
 * Stand-in for Firebase Dynamic Links' DynamicLink and its builders (not served; see FirebaseDynamicLinks).
 * The link is {@code <domainUriPrefix>/?link=<deep link>} followed by the parameters that were set:
 * apn (the app's package), ibi (iOS bundle id), st/sd/si (title, description,
 * image of the social preview).
 */
public class DynamicLink {

    public static class Builder {
        private Uri mLink;
        private String mDomainUriPrefix;
        private AndroidParameters mAndroid;
        private IosParameters mIos;
        private SocialMetaTagParameters mSocial;

        Builder() {
        }

        public Builder setLink(Uri link) {
            mLink = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            mDomainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            mAndroid = parameters;
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            mIos = parameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            mSocial = parameters;
            return this;
        }

        /** The link made from this builder's parameters (see the class comment); suffix is one of ShortDynamicLink.Suffix. */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            if (mLink == null || mDomainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException("Link and domain URI prefix are needed"));
            }
            Uri.Builder uri = Uri.parse(mDomainUriPrefix).buildUpon().path("/")
                    .appendQueryParameter("link", mLink.toString());
            if (mAndroid != null) {
                // apn is always this app's package here, as with Firebase's no-argument
                // AndroidParameters.Builder. Its other options, such as a minimum version or a
                // fallback link, have no place in this builder.
                uri.appendQueryParameter("apn", FirebaseApp.getInstance().getApplicationContext().getPackageName());
            }
            if (mIos != null) {
                uri.appendQueryParameter("ibi", mIos.mBundleId);
            }
            if (mSocial != null) {
                if (mSocial.mTitle != null) uri.appendQueryParameter("st", mSocial.mTitle);
                if (mSocial.mDescription != null) uri.appendQueryParameter("sd", mSocial.mDescription);
                if (mSocial.mImageUrl != null) uri.appendQueryParameter("si", mSocial.mImageUrl.toString());
            }
            final Uri link = uri.build();
            // suffix is ignored, and the long link itself stands in as the short link. Firebase's
            // service would return a shortened link whose form depends on the suffix.
            return Tasks.forResult(() -> link);
        }
    }

    /** Android parameters: the app's own package. */
    public static class AndroidParameters {
        public static class Builder {
            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static class IosParameters {
        final String mBundleId;

        IosParameters(String bundleId) {
            mBundleId = bundleId;
        }

        public static class Builder {
            private final String mBundleId;

            public Builder(String bundleId) {
                mBundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(mBundleId);
            }
        }
    }

    public static class SocialMetaTagParameters {
        final String mTitle;
        final String mDescription;
        final Uri mImageUrl;

        SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            mTitle = title;
            mDescription = description;
            mImageUrl = imageUrl;
        }

        public static class Builder {
            private String mTitle;
            private String mDescription;
            private Uri mImageUrl;

            public Builder setTitle(String title) {
                mTitle = title;
                return this;
            }

            public Builder setDescription(String description) {
                mDescription = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                mImageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(mTitle, mDescription, mImageUrl);
            }
        }
    }
}
