/*
 * Checked exception that pairs a failure with a SosResultCode. Callers read the code to branch,
 * for example on socket errors. getMessage turns the code into localized text each time it is
 * read, using the application context.
 */
package privono.com.exception;

import android.content.Context;

import privono.com.SosApplication;
import privono.com.ws.SosResultCode;

/**
 * Failure carrying a SosResultCode. The message is the user-facing text of the code, the string
 * resource named "err_" + the code's name.
 */
public class SosResultCodeException extends Exception {

	private static final long serialVersionUID = 1L;

	private final SosResultCode resultCode;

	public SosResultCodeException(SosResultCode resultCode) {
		super(resultCode.name());
		this.resultCode = resultCode;
	}

	/**
	 * The code is taken from the cause: a nested SosResultCodeException keeps its code, any other
	 * throwable maps by its simple class name (unknown names give UnexpectedError).
	 */
	public SosResultCodeException(Throwable cause) {
		// Throwable(cause) stores the cause's toString as the message, but getMessage below
		// ignores it.
		super(cause);
		this.resultCode = SosResultCode.fromThrowable(cause);
	}

	public SosResultCode getResultCode() {
		return resultCode;
	}

	public boolean isSocketException() {
		return SosResultCode.isSocketException(resultCode);
	}

	/**
	 * Looks up R.string.err_<code name>; the code's name is returned if there is no such string.
	 */
	@Override
	public String getMessage() {
		Context context = SosApplication.getContext();
		// getIdentifier returns 0 when no resource matches; the string is looked up by name again
		// on every call.
		int id = context.getResources().getIdentifier("err_" + resultCode.name(), "string", context.getPackageName());
		return (id != 0) ? context.getString(id) : resultCode.name();
	}

}
