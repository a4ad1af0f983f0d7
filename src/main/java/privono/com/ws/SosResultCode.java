/*
 * Gathers app-wide result codes in one enum: codes reported by the web services, local transfer
 * and storage failures, and exception types. Every conversion goes through fromString by constant
 * name. A service enum constant or exception class maps here only when a constant of the same name
 * exists, and anything else becomes UnexpectedError.
 */
package privono.com.ws;

import android.util.Log;

import privono.com.exception.SosResultCodeException;
import lannolix.clientservice.GetAccountInfoResultEnum;
import lannolix.clientservice.ResultCode;

public enum SosResultCode {
	
	/**
	 * These names must equal the constant names of the service result enums, because conversion is
	 * by name.
	 */
	AccountEntityMismatch,
	AccountHasNoPaymentProfile,
	AccountIsNotActive,
	AccountIsNotCanceled,
	BaseLineFileAlreadyUploaded,
	BaselineRecordSpecifiedNotFound,
	BeginTaskTypeNotFound,
	CanNotCleanupAccount,
	CustomerTypeCodeNotFound,
	DeadlockCondition,
	DefaultSettingsAlreadyExists,
	DefaultSettingsNotFound,
	DuplicateBackupSessionKey,
	EntityNotFound,
	FileNotProperlyUploaded,
	FileSizeExceedsAllowedLimit,
	FileTypeNotFound,
	FrequencyNotFound,
	GeneralError,
	InsertOrUpdateFailed,
	InvalidFileID,
	InvalidFileVersionID,
	InvalidFolderPath,
	InvalidInputParameters,
	InvalidParameterUserName,
	InvalidParameterUserPassword,
	InvalidShareID,
	InvalidSoapCredentials,
	InvalidSoapCredentialsOrIPAddress,
	InvalidUserNameOrPassword,
	InvalidUserPassword,
	LicenseKeyCannotBeEmpty,
	LicenseKeyLimitReached,
	PageSizeExceedsMaxAllowedValue,
	PartnerLicenseKeyIsProvisioned,
	PartnerLicenseKeyNotFound,
	PaymentPlanEntityMismatch,
	PaymentPlanIsNotAllowedForUser,
	PaymentPlanNotFound,
	PaymentSystemFail,
	ProcessNotFound,
	RecoverySizeLimitExceeded,
	SchedulerTypeNotFound,
	StoredProcedureIsMissing,
	Success,
	TaskActionNotFound,
	TaskIDNotFound,
	TrialPaymentPlanNotFound,
	UnexpectedError,
	UserAccountAlreadyCanceled,
	UserNameAlreadyTaken,
	UserNotFound,
	
	UnknownEncryptionKey,
	
	AccountIsCancelled,
	AccountIsExpired,
	AccountIsInactive,
	AccountIsLocked,
	AccountIsSuspended,
	CannotStartDownloadTask,
	CannotStartUploadTask,
	CannotRemoveDownloadTask,
	AsciiCharactersInFileName,
	IllegalCharactersInFileName,
	FileNotFound,
	AppNotFound,
	AppIsCopyProtected,
	CannotCreateDestinationDirectory,
	CannotWriteToDestinationDirectory,
	CannotCreateDestinationFile,
	CannotOverwriteDestinationFile,
	CannotOverwriteDestinationFileDueOptions,
	CancelledByUser,
	CannotCreateTemporaryFile,
	WrongHttpResponseStatusCode,
	CannotRetrieveDownloadUrl,
	ResTransferCRC32Mismatch,
	ResTransferFileLengthMismatch,
	ResTransferFileNotFoundOnServer,
	
	ExternalStorageNotFound,
	CannotGetServerUploadPath,
	
	/**
	 * These are named after exception classes, so fromThrowable maps, for example, a
	 * java.net.SocketTimeoutException to SocketTimeoutException by its simple class name.
	 */
	MalformedURLException,
	ConnectException,
	SocketException,
	SocketTimeoutException,
	SSLException,
	UnknownHostException,
	XmlPullParserException,
	
	FileNotFoundException,
	OutOfMemoryError;
	
	/**
	 * valueOf throws on an unknown name and on null; either way it is logged and becomes
	 * UnexpectedError, so callers never get an exception or null back.
	 */
	public static SosResultCode fromString(String name) {
		SosResultCode code;
		try {
			code = SosResultCode.valueOf(name);
		} catch (Exception e) {
			Log.e(SosResultCode.class.getName(), e.getMessage(), e);
			code = UnexpectedError;
		}
		return code;
	}
	
	public static SosResultCode fromClientServiceResultCode(ResultCode resultCode) {
		return fromString(resultCode.name());
	}
	
	public static SosResultCode fromMobileServiceResultCode(privono.com.ws.mobileservice.ResultCode resultCode) {
		return fromString(resultCode.name());
	}
	
	public static SosResultCode fromAccountInfoResultCode(GetAccountInfoResultEnum resultCode) {
		return fromString(resultCode.name());
	}
	
	public static SosResultCode fromThrowable(Throwable throwable) {
		// A SosResultCodeException carries its own code, which is returned as is.
		if (throwable instanceof SosResultCodeException) {
			return ((SosResultCodeException) throwable).getResultCode();
		}
		// Other throwables match by simple class name only. A subclass such as
		// SSLHandshakeException has no constant, so it gives UnexpectedError rather than
		// SSLException.
		return fromString(throwable.getClass().getSimpleName());
	}
	
	/**
	 * True for the five network failure codes; MalformedURLException and XmlPullParserException
	 * are not counted.
	 */
	public static boolean isSocketException(SosResultCode resultCode) {
		return (resultCode == SocketException
				|| resultCode == SocketTimeoutException
				|| resultCode == ConnectException
				|| resultCode == UnknownHostException
		|| resultCode == SSLException
		);
	}

}
