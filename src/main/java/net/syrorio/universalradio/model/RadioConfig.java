/*
 * Mutable bag of remote radio settings: a station name, logo, stream and website address, contact
 * details, social-network addresses, an app version and a config count. Setters fill it, and
 * RemoteConfigStore.saveConfig reads every getter once and writes each value to shared preferences
 * under its own key. Nothing is checked or normalised here. Unset strings stay null and
 * configCount stays 0, so any field never set reaches the editor as null.
 */
package net.syrorio.universalradio.model;

public class RadioConfig {
    /**
     * Saved as the integer "no_of_config". It is never parsed or compared in this class.
     */
    private int configCount;
    private String logoUrl;
    private String radioName;
    /**
     * Saved under "_stream_url". RemoteConfigStore.getStreamUrl returns it, and
     * AppPrefs.getStreamUrl falls back to that value when the app settings hold no stream of their
     * own.
     */
    private String streamUrl;
    /**
     * RemoteConfigStore.getWebsiteHost reduces the saved value to its host part, so a full address
     * with a scheme is expected here.
     */
    private String websiteUrl;

    private String contactMail;
    private String contactNumber;

    private String facebookUrl;
    private String twitterUrl;
    private String instagramUrl;
    private String googlePlusUrl;
    private String pinterestUrl;
    private String periscopeUrl;
    /**
     * Kept as a String, not a number, so a leading plus sign or leading zeros survive the round
     * trip through preferences.
     */
    private String whatsappNo;
    private String lineUrl;
    private String linkedinUrl;
    private String youtubeUrl;
    private String mixcloudUrl;
    /**
     * Saved under "app_version". When that key is missing, RemoteConfigStore.getAppVersion reports
     * "1.0.0" instead.
     */
    private String appVersion;

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Takes any int, including 0 or a negative value. No range is enforced.
     */
    public void setConfigCount(int configCount) {
        this.configCount = configCount;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getContactMail() {
        return contactMail;
    }

    public void setContactMail(String contactMail) {
        this.contactMail = contactMail;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getGooglePlusUrl() {
        return googlePlusUrl;
    }

    public void setGooglePlusUrl(String googlePlusUrl) {
        this.googlePlusUrl = googlePlusUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public String getLineUrl() {
        return lineUrl;
    }

    public void setLineUrl(String lineUrl) {
        this.lineUrl = lineUrl;
    }

    public String getLinkedinUrl() {
        return linkedinUrl;
    }

    public void setLinkedinUrl(String linkedinUrl) {
        this.linkedinUrl = linkedinUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getMixcloudUrl() {
        return mixcloudUrl;
    }

    public void setMixcloudUrl(String mixcloudUrl) {
        this.mixcloudUrl = mixcloudUrl;
    }

    public String getPeriscopeUrl() {
        return periscopeUrl;
    }

    public void setPeriscopeUrl(String periscopeUrl) {
        this.periscopeUrl = periscopeUrl;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getPinterestUrl() {
        return pinterestUrl;
    }

    public void setPinterestUrl(String pinterestUrl) {
        this.pinterestUrl = pinterestUrl;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public int getConfigCount() {
        return configCount;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWhatsappNo(String whatsappNo) {
        this.whatsappNo = whatsappNo;
    }

    public String getWhatsappNo() {
        return whatsappNo;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }
}
