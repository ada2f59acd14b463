/*
 * Product response holding three Gson-mapped lists of products (active, available and expired) on
 * top of the shared code, error and validations. Each Product keeps the display, tracking, trial
 * and pricing texts as delivered and derives a few answers from raw strings: the vendor from the
 * payment channel, whether it is a free single-permission bundle, a primary product or in a trial.
 * A list missing from the JSON stays null, and each getter returns the held list itself.
 */
package de.bririlix.lib.data.clientservice;

import com.google.gson.annotations.SerializedName;

import de.bririlix.lib.data.DOImages;

import java.util.List;

public class DOCSProducts extends ClientServiceDO {

    @SerializedName("activeProducts")
    private List<Product> mActiveProducts;

    @SerializedName("availableProducts")
    private List<Product> mAvailableProducts;

    @SerializedName("expiredProducts")
    private List<Product> mExpiredProducts;

    public List<Product> getActiveProducts() {
        return mActiveProducts;
    }

    public List<Product> getAvailableProducts() {
        return mAvailableProducts;
    }

    public List<Product> getExpiredProducts() {
        return mExpiredProducts;
    }

    public static class Product {
        /**
         * Raw paymentChannel values; web payments arrive as "WIRECARD", which getVendor maps to
         * Vendor.WEB.
         */
        private static final String PAYMENT_CHANNEL_ITUNES = "ITUNES";
        private static final String PAYMENT_CHANNEL_WEB = "WIRECARD";
        private static final String PAYMENT_CHANNEL_GOOGLE = "GOOGLE";
        private static final String PAYMENT_CHANNEL_AMAZON = "AMAZON";
        private static final String PAYMENT_CHANNEL_FREE = "FREE";

        /**
         * Payment source derived from the raw channel string; UNKNOWN covers null and any value
         * not listed in the constants.
         */
        public enum Vendor {
            GOOGLE,
            AMAZON,
            ITUNES,
            WEB,
            FREE,
            UNKNOWN
        }

        /**
         * Permission ids granted by this product, checked against one category in isFreeBundle.
         */
        @SerializedName("accountPermissions")
        private List<Integer> mAccountPermissions;

        @SerializedName("cancelled")
        private boolean mCancelled;

        @SerializedName("amazonId")
        private String mAmazonId;

        @SerializedName("googleId")
        private String mGoogleId;

        @SerializedName("amazonSubscriptionId")
        private String mAmazonSubscriptionId;

        /**
         * Boxed so an absent paidUntil stays null instead of 0; unboxing the getter's result
         * without a check throws NullPointerException.
         */
        @SerializedName("paidUntil")
        private Long mPaidUntil;

        @SerializedName("paymentChannel")
        private String mPaymentChannel;

        @SerializedName("productDisplayName")
        private String mProductDisplayName;

        @SerializedName("productId")
        private String mProductId;

        @SerializedName("productName")
        private String mProductName;

        @SerializedName("productType")
        private String mProductType;

        @SerializedName("productNameLine1")
        private String mProductNameLineOne;

        @SerializedName("productNameLine2")
        private String mProductNameLineTwo;

        @SerializedName("trackingAction")
        private String mTrackingAction;

        @SerializedName("trackingCategory")
        private String mTrackingCategory;

        @SerializedName("trackingLabel")
        private String mTrackingLabel;

        @SerializedName("trackingPage")
        private String mTrackingPage;

        @SerializedName("trackingPageSuccess")
        private String mTrackingPageSuccess;

        @SerializedName("trialLine1")
        private String mTrialLineOne;

        @SerializedName("trialLine2")
        private String mTrialLineTwo;

        @SerializedName("noTrialLine")
        private String mNoTrialLine;

        @SerializedName("trialPeriod")
        private String mTrialPeriod;

        @SerializedName("upsellImages")
        private List<DOImages> mUpsellImages;

        /**
         * Kept as text; isFreeBundle treats null and the exact string "0" as free.
         */
        @SerializedName("price")
        private String mPrice;

        @SerializedName("paymentPeriodLabel")
        private String mPaymentPeriodLabel;

        @SerializedName("mobileDescriptionTags")
        private List<String> mMobileDescriptionTags;

        public List<Integer> getAccountPermissions() {
            return mAccountPermissions;
        }

        public String getAmazonId() {
            return mAmazonId;
        }

        public String getAmazonSubscriptionId() {
            return mAmazonSubscriptionId;
        }

        public String getGoogleId() {
            return mGoogleId;
        }

        public List<String> getMobileDescriptionTags() {
            return mMobileDescriptionTags;
        }

        public String getNoTrialLine() {
            return mNoTrialLine;
        }

        public Long getPaidUntil() {
            return mPaidUntil;
        }

        public String getPaymentPeriodLabel() {
            return mPaymentPeriodLabel;
        }

        public String getPrice() {
            return mPrice;
        }

        public String getProductDisplayName() {
            return mProductDisplayName;
        }

        public String getProductId() {
            return mProductId;
        }

        public String getProductName() {
            return mProductName;
        }

        public String getProductNameLineOne() {
            return mProductNameLineOne;
        }

        public String getProductNameLineTwo() {
            return mProductNameLineTwo;
        }

        public String getTrackingAction() {
            return mTrackingAction;
        }

        public String getTrackingCategory() {
            return mTrackingCategory;
        }

        public String getTrackingLabel() {
            return mTrackingLabel;
        }

        public String getTrackingPage() {
            return mTrackingPage;
        }

        public String getTrackingPageSuccess() {
            return mTrackingPageSuccess;
        }

        public String getTrialLineOne() {
            return mTrialLineOne;
        }

        public String getTrialLineTwo() {
            return mTrialLineTwo;
        }

        public List<DOImages> getUpsellImages() {
            return mUpsellImages;
        }

        /**
         * Compares the channel with each constant in turn, calling equals on the constant so a
         * null channel falls through to UNKNOWN; "WIRECARD" gives WEB, while "wirecard" gives
         * UNKNOWN because the match is case-sensitive.
         */
        public Vendor getVendor() {
            if (PAYMENT_CHANNEL_FREE.equals(mPaymentChannel)) {
                return Vendor.FREE;
            } else if (PAYMENT_CHANNEL_GOOGLE.equals(mPaymentChannel)) {
                return Vendor.GOOGLE;
            } else if (PAYMENT_CHANNEL_AMAZON.equals(mPaymentChannel)) {
                return Vendor.AMAZON;
            } else if (PAYMENT_CHANNEL_ITUNES.equals(mPaymentChannel)) {
                return Vendor.ITUNES;
            } else if (PAYMENT_CHANNEL_WEB.equals(mPaymentChannel)) {
                return Vendor.WEB;
            } else {
                return Vendor.UNKNOWN;
            }
        }

        public boolean isCancelled() {
            return mCancelled;
        }

        /**
         * Worked example: permissions [7] with audioCategory 7 and price null or "0" gives true;
         * [7, 9] fails the size check, and a price of "0.00" fails because only the exact string
         * "0" counts as free.
         */
        public boolean isFreeBundle(int audioCategory) {

            // 1. Es darf nur erlaubt sein, wenn es nur eine Permission gibt
            // 2. Kostenfrei, wenn mPrice == null, oder == 0
            boolean isSinglePermission = mAccountPermissions != null && mAccountPermissions.size() == 1 && this.mAccountPermissions.contains(audioCategory);
            boolean isFree = (mPrice == null || mPrice.equals("0"));
            return isSinglePermission && isFree;
        }

        /**
         * True for GOOGLE, AMAZON, ITUNES and FREE; false for WIRECARD, null and any unknown
         * channel, so it is not simply the negation of getVendor() == Vendor.WEB.
         */
        public boolean isNonWebPaymentChannel() {
            return PAYMENT_CHANNEL_GOOGLE.equals(mPaymentChannel) ||
                    PAYMENT_CHANNEL_AMAZON.equals(mPaymentChannel) ||
                    PAYMENT_CHANNEL_ITUNES.equals(mPaymentChannel) ||
                    PAYMENT_CHANNEL_FREE.equals(mPaymentChannel);
        }

        /**
         * Case-sensitive match on the literal "PRIMARY"; a missing productType gives false.
         */
        public boolean isPrimaryProduct() {
            return mProductType != null && mProductType.equals("PRIMARY");
        }

        /**
         * Any non-null trialPeriod other than the literal "NONE" counts as active, so a missing
         * value means no trial while an unexpected value still reports one.
         */
        public boolean isTrialPeriodActive() {
            return mTrialPeriod != null && !mTrialPeriod.equals("NONE");
        }
    }
}
