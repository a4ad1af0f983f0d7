/*
 * Enum that the GetDownloadUrl reply's result text is parsed into with valueOf. Each constant's
 * name must match the service's text exactly, case included; a renamed or removed constant makes
 * that reply throw while it is read. The response class reads values()[0] only for its class, so
 * reordering the constants does not affect it.
 */
package privono.com.ws.mobileservice;

/**
 * Result codes of the MobileService operations, the same set as the ClientService ones. Each name
 * is also a SosResultCode constant (SosResultCode.fromMobileServiceResultCode).
 */
public enum ResultCode
{
    Success,
    UnexpectedError,
    InvalidInputParameters,
    InvalidSoapCredentials,
    InvalidSoapCredentialsOrIPAddress,
    ProcessNotFound,
    UserNotFound,
    InvalidUserPassword,
    PaymentPlanNotFound,
    EntityNotFound,
    AccountEntityMismatch,
    InvalidUserNameOrPassword,
    CustomerTypeCodeNotFound,
    InvalidParameterUserName,
    InvalidParameterUserPassword,
    PaymentPlanEntityMismatch,
    UserAccountAlreadyCanceled,
    PaymentPlanIsNotAllowedForUser,
    AccountHasNoPaymentProfile,
    UserNameAlreadyTaken,
    LicenseKeyCannotBeEmpty,
    LicenseKeyLimitReached,
    TrialPaymentPlanNotFound,
    AccountIsNotCanceled,
    InvalidFileID,
    RecoverySizeLimitExceeded,
    InvalidShareID,
    PageSizeExceedsMaxAllowedValue,
    InvalidFolderPath,
    InvalidFileVersionID,
    DefaultSettingsNotFound,
    DefaultSettingsAlreadyExists,
    FileTypeNotFound,
    SchedulerTypeNotFound,
    TaskActionNotFound,
    BeginTaskTypeNotFound,
    FrequencyNotFound,
    TaskIDNotFound,
    AccountIsNotActive,
    FileSizeExceedsAllowedLimit,
    DuplicateBackupSessionKey,
    CanNotCleanupAccount,
    PartnerLicenseKeyNotFound,
    PartnerLicenseKeyIsProvisioned,
    PaymentSystemFail;

}
