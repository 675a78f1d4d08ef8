package com.telvonex.inapplib;

/**
 * The consent values kept in the app's default SharedPreferences, each under its own name: the
 * consent strings, the meta data and the IAB TCF v2 in-app keys of a consent's preferences.
 */
public enum Property {
    IABTCF_TCString,
    IABTCF_CustomTCString,
    IABTCF_AddtlConsent,
    TelvoNex_Meta,
    IABTCF_CmpSdkID,
    IABTCF_CmpSdkVersion,
    IABTCF_PolicyVersion,
    IABTCF_gdprApplies,
    IABTCF_PublisherCC,
    IABTCF_PurposeOneTreatment,
    IABTCF_UseNonStandardTexts,
    IABTCF_VendorConsents,
    IABTCF_VendorLegitimateInterests,
    IABTCF_PurposeConsents,
    IABTCF_PurposeLegitimateInterests,
    IABTCF_SpecialFeaturesOptIns,
    IABTCF_PublisherConsent,
    IABTCF_PublisherLegitimateInterests,
    IABTCF_PublisherCustomPurposesConsents,
    IABTCF_PublisherCustomPurposesLegitimateInterests
}
