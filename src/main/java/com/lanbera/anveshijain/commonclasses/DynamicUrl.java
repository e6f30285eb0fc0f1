package com.lanbera.anveshijain.commonclasses;

import com.lanbera.anveshijain.models.ArtistConfig;

/**
 * The policy and help pages, as the artist config names them (static_url). Each is "" while no
 * config is loaded or the config has no such page, so callers can test isEmpty().
 */
public class DynamicUrl {

    private static DynamicUrl instance;

    public static synchronized DynamicUrl getInstance() {
        if (instance == null) {
            instance = new DynamicUrl();
        }
        return instance;
    }

    private ArtistConfig.StaticUrl staticUrl() {
        ArtistConfig config = SingletonUserInfo.getInstance().getArtistConfig();
        return config != null && config.static_url != null ? config.static_url : new ArtistConfig.StaticUrl();
    }

    private static String orEmpty(String url) {
        return url != null ? url : "";
    }

    public String termsAndConditionsUrl() {
        return orEmpty(staticUrl().terms_conditions);
    }

    public String privacyPolicyUrl() {
        return orEmpty(staticUrl().privacy_policy);
    }

    public String refundPolicyUrl() {
        return orEmpty(staticUrl().refund_policy);
    }

    public String processFlowUrl() {
        return orEmpty(staticUrl().process_flow);
    }

    public String faqUrl() {
        return orEmpty(staticUrl().faq);
    }

    public String termsAndConditionsUrlForShoutouts() {
        return orEmpty(staticUrl().shoutout_terms_conditions);
    }
}
