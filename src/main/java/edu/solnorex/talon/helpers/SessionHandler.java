/*
 * Stores the signed-in session, the profile and the sign-in credentials in shared preferences
 * under fixed keys, and reads them back. Two credential forms are kept: UserId with a Password
 * encrypted through IEncryption, or AuthorizationCredentials from a hand-off sign-in.
 * getStoredCredentials turns either form into a sealed request, sealing the first with the
 * configured RSA public key. putSession writes the server's profile and token, getProfile rebuilds
 * a profile from them, and removeSession drops the keys that mark a sign-in. Each public writer
 * ends in a single commit, so its changes are saved together.
 */
package edu.solnorex.talon.helpers;

import android.util.Base64;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.AuthenticateEncryptedRequest;
import edu.solnorex.talon.contracts.AuthenticateRequest;
import edu.solnorex.talon.contracts.Credit;
import edu.solnorex.talon.contracts.ThirdPartyTokens;
import edu.solnorex.talon.extensions.ByteExtensions;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;

public class SessionHandler implements ISessionHandler {
    private ISharedPreferencesWrapper preferences;
    private IEncryption encryption;
    @Inject
    protected IConfig config;
    
    @Inject
    public SessionHandler(ISharedPreferencesWrapper preferences, IEncryption encryption) {
        this.preferences = preferences;
        this.encryption = encryption;
    }

    public Boolean hasStoredCredentials() {
        // Only UserId is checked. putSession also writes UserId, so a hand-off sign-in that stored
        // no password still counts.
        if (preferences.getString("UserId", null) == null)
            return false;
        else
            return true;
    }

    public Boolean isLoggedIn() {
        // Token is written only by putSession and cleared by removeSession, so its presence marks
        // a successful sign-in still in place.
        if (preferences.getString("Token", null) == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The stored user id and decrypted password are sealed into AuthorizationCredentials (see
     * sealCredentials). Without a stored password, the credentials of a hand-off sign-in are
     * returned as they were stored.
     */
    public AuthenticateEncryptedRequest getStoredCredentials() {
        String username = preferences.getString("UserId", "");
        String password = encryption.decrypt(preferences.getString("Password", ""));
        AuthenticateEncryptedRequest authenticateEncryptedRequest = new AuthenticateEncryptedRequest();
        // A non-empty decrypted password means a typed sign-in was stored, so the pair is sealed
        // afresh on every call. PKCS#1 v1.5 padding is random, so two calls give different
        // strings.
        if (password.length() > 0) {
            authenticateEncryptedRequest.setAuthorizationCredentials(sealCredentials(username, password));
        } else {
            // The hand-off value is returned unchanged; if none was stored either, the request
            // carries "".
            authenticateEncryptedRequest.setAuthorizationCredentials(preferences.getString("AuthorizationCredentials", ""));
        }
        return authenticateEncryptedRequest;
    }

    public void putStoredCredentials(AuthenticateRequest authenticateRequest) {
        preferences.putString("UserId", authenticateRequest.getUsername());
        // Only the password goes through IEncryption; UserId is stored as given.
        preferences.putString("Password", encryption.encrypt(authenticateRequest.getPassword()));
        preferences.commit();
    }

    public void putStoredCredentials(String username, String password) {
        AuthenticateRequest authenticateRequest = new AuthenticateRequest();
        authenticateRequest.setUsername(username);
        authenticateRequest.setPassword(password);
        // Builds a plain request so both overloads store credentials the same way.
        putStoredCredentials(authenticateRequest);
    }

    /**
     * Keeps the credentials of a hand-off sign-in, which come without a password.
     */
    public void putStoredCredentials(AuthenticateEncryptedRequest authenticateEncryptedRequest) {
        // UserId and Password are left untouched. While a Password is stored, getStoredCredentials
        // still prefers sealing that pair over this value.
        preferences.putString("AuthorizationCredentials", authenticateEncryptedRequest.getAuthorizationCredentials());
        preferences.commit();
    }

    /**
     * RSA (PKCS#1 padding) with the publicKey setting over the UTF-8 of "userId\npassword", as
     * hex. Only the server holds the key that opens it.
     */
    private String sealCredentials(String username, String password) {
        try {
            // The setting must be Base64 of an X.509 SubjectPublicKeyInfo; a malformed key fails
            // here.
            byte[] keyBytes = Base64.decode(config.getPublicKey(), Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 padding uses 11 bytes, so a 2048-bit key (256 bytes) fits at most 245
            // bytes of input. Longer input makes doFinal throw.
            return ByteExtensions.toHex(cipher.doFinal((username + "\n" + password).getBytes("UTF-8")));
        } catch (Exception e) {
            // Every failure, checked or unchecked, is rethrown as an IllegalStateException that
            // keeps the cause, and it reaches callers of getStoredCredentials.
            throw new IllegalStateException(e);
        }
    }
    
    public void putSession(Authenticate authenticate) {
        // The server's username replaces any typed one stored under UserId.
        preferences.putString("UserId", authenticate.getUsername());
        preferences.putString("FirstName", authenticate.getFirstName());
        preferences.putString("LastName", authenticate.getLastName());
        preferences.putString("Role", authenticate.getRole());
        preferences.putString("Token", authenticate.getToken());
        // Id and LmsId are stored as longs; getProfile reads them back with 0 as the default.
        preferences.putLong("Id", authenticate.getId());
        preferences.putLong("LmsId", authenticate.getLmsId());
        preferences.putString("Program", authenticate.getProgram());
        preferences.putString("Major", authenticate.getMajor());
        preferences.putString("GradePointAverage", authenticate.getGradePointAverage());
        preferences.putString("GraduationDate", authenticate.getGraduationDate());
        preferences.putString("EmailAddress", authenticate.getEmailAddress());
        preferences.putString("Biography", authenticate.getBiography());
        
        // Credits are written only when present, so without them the earlier values stay. "%f"
        // gives six decimals with a decimal point in any locale, e.g. 120.5 becomes "120.500000",
        // which getProfile reads back with parseFloat.
        Credit credits = authenticate.getCredits();
        if (credits != null) {
            preferences.putString("CreditsRequired", String.format(Locale.US, "%f", credits.getRequired()));
            preferences.putString("CreditsScheduled", String.format(Locale.US, "%f", credits.getScheduled()));
            preferences.putString("CreditsCompleted", String.format(Locale.US, "%f", credits.getCompleted()));
        }
        // The library address of the third-party tokens, for the dashboard's Library button.
        if (authenticate.getThirdPartyTokens() != null) {
            preferences.putString("LibraryUrl", authenticate.getThirdPartyTokens().getLibraryUrl());
        }
        
        
        preferences.commit();
    }
    
    public Authenticate getProfile() {
        Authenticate authenticate = new Authenticate();
        
        // Missing keys come back as "" or 0, so a profile is returned even when no session was
        // ever stored.
        authenticate.setUsername(preferences.getString("UserId", ""));
        authenticate.setFirstName(preferences.getString("FirstName", ""));
        authenticate.setLastName(preferences.getString("LastName", ""));
        authenticate.setRole(preferences.getString("Role", ""));
        authenticate.setToken(preferences.getString("Token", ""));
        authenticate.setId(preferences.getLong("Id", 0L));
        authenticate.setLmsId(preferences.getLong("LmsId", 0L));
        authenticate.setProgram(preferences.getString("Program", ""));
        authenticate.setMajor(preferences.getString("Major", ""));
        authenticate.setGradePointAverage(preferences.getString("GradePointAverage", ""));
        authenticate.setGraduationDate(preferences.getString("GraduationDate", ""));
        authenticate.setEmailAddress(preferences.getString("EmailAddress", ""));
        authenticate.setBiography(preferences.getString("Biography", ""));

        // Credit and ThirdPartyTokens are always present in the result, holding zeros and an empty
        // library URL when nothing was saved.
        Credit credit = new Credit();
        credit.setRequired(Float.parseFloat(preferences.getString("CreditsRequired", "0")));
        credit.setScheduled(Float.parseFloat(preferences.getString("CreditsScheduled", "0")));
        credit.setCompleted(Float.parseFloat(preferences.getString("CreditsCompleted", "0")));
        authenticate.setCredits(credit);

        ThirdPartyTokens thirdPartyTokens = new ThirdPartyTokens();
        thirdPartyTokens.setLibraryUrl(preferences.getString("LibraryUrl", ""));
        authenticate.setThirdPartyTokens(thirdPartyTokens);
        return authenticate;
    }
    
    /**
     * Clears only UserId, Password, Token and the hand-off AuthorizationCredentials, so both
     * isLoggedIn and hasStoredCredentials then return false. The profile fields stay until the
     * next putSession overwrites them.
     */
    public void removeSession() {
        preferences.remove("UserId");
        preferences.remove("Password");
        preferences.remove("Token");
        preferences.remove("AuthorizationCredentials");
        preferences.commit();
    }
}
