/*
 * Builds the app's settings by loading three raw properties resources into one Properties object
 * in order: common, university, environment. Properties.load overwrites keys it has already read,
 * so a key in a later file replaces the earlier value. Each value is copied once into a field that
 * an IConfig getter returns. As a Guice singleton, the files are parsed once per injector. An
 * IOException is logged, and fields not yet assigned stay null or 0.
 */
package edu.solnorex.talon.helpers;

import android.content.res.Resources;

import edu.solnorex.talon.helpers.IConfig;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import roboguice.util.Ln;

@Singleton
public class Config implements IConfig {
    private String serviceUrl;
    private String snapUrl;
    private String apiVersion;
    private String device;
    private String databaseName;
    private int databaseVersion;
    private String campusName;
    private String rssFeedUrl;
    private String rssFeedBaseUrl;
    private String faqUrl;
    private String analyticsAccount;
    private String supportNumber;
    private int eulaVersion;
    private String facebookUrl;
    private String twitterUrl;
    private String writingCenterUrl;
    private String constellationPackageName;
    private String canvasPackageName;
    private String canvasDomainName;
    private String youtubeUrl;
    private String crashReporterId;
    private String tutorialUrl;
    private String jpocUrl;
    private String publicKey;
    private String forgotPasswordUrl;

    @Inject
    public Config(Resources resources) {
        // All three streams are opened before the try, so the finally block can close each of
        // them.
        InputStream mainFile = resources.openRawResource(R.raw.common);
        InputStream university = resources.openRawResource(R.raw.university);
        InputStream environment = resources.openRawResource(R.raw.environment);
        Properties props = new Properties();

        try
        {
            // Load order matters: if serviceUrl is in both common and environment, the environment
            // value is kept.
            props.load(mainFile);
            props.load(university);
            props.load(environment);

            // getProperty returns null for a key none of the files defines, and the getter then
            // returns null.
            this.serviceUrl = props.getProperty("serviceUrl");
            this.snapUrl = props.getProperty("snapUrl");
            this.apiVersion = props.getProperty("apiVersion");
            this.device = props.getProperty("device");
            this.databaseName = props.getProperty("databaseName");
            // Integer.valueOf throws NumberFormatException for an absent or non-numeric value.
            // This is not caught by the IOException handler, so it leaves the constructor.
            this.databaseVersion = Integer.valueOf(props.getProperty("databaseVersion"));
            this.eulaVersion = Integer.valueOf(props.getProperty("eulaVersion"));
            this.campusName = props.getProperty("campusName");
            this.rssFeedUrl = props.getProperty("rssFeedUrl");
            this.rssFeedBaseUrl = props.getProperty("rssFeedBaseUrl");
            this.faqUrl = props.getProperty("faqUrl");
            this.analyticsAccount = props.getProperty("analyticsAccount");
            this.supportNumber = props.getProperty("supportNumber");
            this.facebookUrl = props.getProperty("facebookUrl");
            this.twitterUrl = props.getProperty("twitterUrl");
            this.writingCenterUrl = props.getProperty("writingCenterUrl");
            this.constellationPackageName = props.getProperty("constellationPackageName");
            this.canvasPackageName = props.getProperty("canvasPackageName");
            this.canvasDomainName = props.getProperty("canvasDomainName");
            this.youtubeUrl = props.getProperty("youtubeUrl");
            this.crashReporterId = props.getProperty("crashReporterId");
            this.tutorialUrl = props.getProperty("tutorialUrl");
            this.jpocUrl = props.getProperty("jpocUrl");
            this.publicKey = props.getProperty("publicKey");
            this.forgotPasswordUrl = props.getProperty("forgotPasswordUrl");
        }
        catch (IOException ex) {
            // Logged at verbose level only; fields set before the failure keep their values.
            Ln.v("Unable to open config files.");
        }
        finally {
            // Exceptions from closing are ignored.
            try {
                mainFile.close();
                university.close();
                environment.close();
            } catch (IOException ex) {
            }
        }
    }

    @Override
    public String getServiceUrl() {
        return serviceUrl;
    }

    @Override
    public String getSnapUrl() {
        return snapUrl;
    }

    @Override
    public String getApiVersion() {
        return apiVersion;
    }

    @Override
    public String getDevice() {
        return device;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public int getDatabaseVersion() {
        // 0 when loading failed before this key was read.
        return databaseVersion;
    }

    @Override
    public String getCampusName() {
        return campusName;
    }

    @Override
    public String getRssFeedUrl() {
        return rssFeedUrl;
    }

    @Override
    public String getRssFeedBaseUrl() {
        return rssFeedBaseUrl;
    }

    @Override
    public String getFaqUrl() {
        return faqUrl;
    }

    @Override
    public String getAnalyticsAccount() {
        return analyticsAccount;
    }

    @Override
    public String getSupportNumber() {
        return supportNumber;
    }

    @Override
    public int getEulaVersion() {
        // EulaBuilder compares this against the version the user last accepted.
        return eulaVersion;
    }

    @Override
    public String getFacebookUrl() {
        return facebookUrl;
    }

    @Override
    public String getTwitterUrl() {
        return twitterUrl;
    }

    @Override
    public String getWritingCenterUrl() {
        return writingCenterUrl;
    }

    @Override
    public String getConstellationPackageName() {
        return constellationPackageName;
    }

    @Override
    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    @Override
    public String getJPOCUrl() {
        return jpocUrl;
    }

    @Override
    public String getCrashReporterId() {
        return this.crashReporterId;
    }

    @Override
    public String getTutorialUrl() {
        return this.tutorialUrl;
    }

    @Override
    public String getPublicKey() {
        return this.publicKey;
    }

    @Override
    public String getCanvasPackageName() {
        return this.canvasPackageName;
    }

    @Override
    public String getCanvasDomainName() {
        return this.canvasDomainName;
    }

    @Override
    public String getForgotPasswordUrl() {
        return this.forgotPasswordUrl;
    }
}
