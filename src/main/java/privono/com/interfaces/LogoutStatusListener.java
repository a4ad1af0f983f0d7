/*
 * Two outcomes: success with no data, or failure with its Throwable.
 */
package privono.com.interfaces;

/**
 * Receives the result of the logout clean-up task.
 */
public interface LogoutStatusListener {

    void logoutSucceeded();

    void logoutFailed(Throwable t);
}
