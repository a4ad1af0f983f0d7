/*
 * Mutable holder of a user's credentials and account details, kept in public fields. The three
 * constructors give the three states: empty (signed out), credentials only, and authenticated with
 * key and account data. isEmpty and isAuthenticated test which state applies.
 */
package privono.com.model;

import java.io.Serializable;
import java.util.Date;

import lannolix.clientservice.AccountInfo;

/**
 * The signed-in (or stored) user. Saved with Java serialization by AppSettings and passed in
 * Bundles, so it keeps plain copies of the account fields rather than the SOAP AccountInfo.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Read directly by callers; DownloadRunnable copies userName, password and backupServerName
     * into its download URL request.
     */
    public String userName;
    public String password;
    public String encKey;

    public String email;
    public String firstName;
    public String backupServerName;
    public String customerTypeCode;
    public int paymentPlanId;
    public long accountSizeInMB;
    public Date signupDate;

    /** Set by a successful sign-in; AppSettings.loadUser clears it, so a stored user signs in again. */
    public boolean isAuthenticationPerformed;

    /** No user: signed out. */
    public User() {
    }

    /** Credentials only, not yet authenticated (e.g. right after sign-up). */
    public User(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /** A user the service has authenticated, with its encryption key and account details. */
    public User(String userName, String password, String encKey, AccountInfo info) {
        this(userName, password);
        this.encKey = encKey;
        // A null AccountInfo leaves the account fields at their defaults (null or 0), yet the user
        // still counts as authenticated.
        if (info != null) {
            this.email = info.email;
            this.firstName = info.firstName;
            this.backupServerName = info.backupServerName;
            this.customerTypeCode = info.customerTypeCode;
            this.paymentPlanId = info.paymentPlanId;
            this.accountSizeInMB = info.accountSizeInMb;
            this.signupDate = info.signupDate;
        }
        this.isAuthenticationPerformed = true;
    }

    public boolean isAuthenticated() {
        return isAuthenticationPerformed;
    }

    /** True when no credentials are stored. */
    public boolean isEmpty() {
        // Checks the name only: a user with a name but no password is not empty.
        return userName == null || userName.length() == 0;
    }
}
