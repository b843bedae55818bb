package edu.solnorex.talon.helpers;

/**
 * App settings. Raising the database version makes SqliteHelper drop and recreate its tables.
 */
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
}
