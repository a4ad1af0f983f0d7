/*
 * Each operation pairs a request method with a success callback carrying the User and a failure
 * callback carrying the Throwable.
 */
package privono.com.interfaces;

import privono.com.model.User;

/**
 * Host of the sign-in form: runs sign-in and sign-up and receives their results.
 */
public interface AuthenticateStatusListener {

    void signIn(String login, String password);

    void signInSucceeded(User user);

    void signInFailed(Throwable t);

    void signUp(boolean ultraSafe, String licenseKey, String fullName, String email, String password,
            String secretQuestion, String secretAnswer);

    void signUpSucceeded(User user);

    void signUpFailed(Throwable t);
}
