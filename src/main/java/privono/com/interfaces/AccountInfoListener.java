/*
 * Request and reply pair: queryUsedSpace starts the fetch, and the result comes back through
 * usedSpaceReceived or, when the fetch fails, usedSpaceFailed.
 */
package privono.com.interfaces;

/**
 * Host of the account panel (ActivityHome, ActivityUserInfo): asks for the used space and receives
 * the answer of the task that fetched it.
 */
public interface AccountInfoListener {

    /** Fetches the account's used space (hosts may throttle repeated requests). */
    void queryUsedSpace();

    /** The used space, in bytes. */
    void usedSpaceReceived(Long usedSpace);

    void usedSpaceFailed();
}
