package com.allania.lvs.connect.bean;

import java.io.Serializable;

/**
 * Privacy-policy and terms links with their current keys (from /app/config/connect) and the keys
 * the user last accepted. A differing key means that document changed.
 */
public class CheckIsNewBean implements Serializable {
    private String privacyUrl;
    private String privacyKey;
    private String termsUrl;
    private String termsKey;
    private String oldPrivacyKey;
    private String oldTermsKey;

    public CheckIsNewBean() {
    }

    /**
     * True when the server sent a privacy key that differs from the accepted one.
     */
    public boolean privacyUpdate() {
        return privacyKey != null && !privacyKey.isEmpty() && !privacyKey.equals(oldPrivacyKey);
    }

    /**
     * True when the server sent a terms key that differs from the accepted one.
     */
    public boolean termsUpdate() {
        return termsKey != null && !termsKey.isEmpty() && !termsKey.equals(oldTermsKey);
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getPrivacyKey() {
        return privacyKey;
    }

    public void setPrivacyKey(String privacyKey) {
        this.privacyKey = privacyKey;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    public String getTermsKey() {
        return termsKey;
    }

    public void setTermsKey(String termsKey) {
        this.termsKey = termsKey;
    }

    public String getOldPrivacyKey() {
        return oldPrivacyKey;
    }

    public void setOldPrivacyKey(String oldPrivacyKey) {
        this.oldPrivacyKey = oldPrivacyKey;
    }

    public String getOldTermsKey() {
        return oldTermsKey;
    }

    public void setOldTermsKey(String oldTermsKey) {
        this.oldTermsKey = oldTermsKey;
    }
}
