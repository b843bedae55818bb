/*
 * Read-only settings: service and API addresses, database name and version, EULA version, web and
 * social links, campus name, support number, tracking ids, other apps' package names and a public
 * key.
 */
package edu.solnorex.talon.helpers;

public interface IConfig {
    String getServiceUrl();
    String getApiVersion();
    String getDatabaseName();
    int getDatabaseVersion();
    int getEulaVersion();
    String getFaqUrl();
    String getRssFeedUrl();
    String getCampusName();
    String getSupportNumber();
    String getAnalyticsAccount();
    String getSnapUrl();
    String getDevice();
    String getRssFeedBaseUrl();
    String getFacebookUrl();
    String getTwitterUrl();
    String getWritingCenterUrl();
    String getConstellationPackageName();
    String getYoutubeUrl();
    String getJPOCUrl();
    String getCrashReporterId();
    String getTutorialUrl();
    /**
     * SessionHandler decodes this as a Base64 X.509 RSA key.
     */
    String getPublicKey();
    String getCanvasPackageName();
    String getCanvasDomainName();
    String getForgotPasswordUrl();
}
