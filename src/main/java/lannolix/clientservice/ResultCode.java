/*
 * Result codes a service call can report: Success, and failure reasons covering input checks,
 * credentials, accounts, payment plans, license keys, files, settings and scheduled tasks.
 * Declaration order fixes each constant's ordinal, with Success at 0, so inserting a constant
 * shifts the ordinals of all the constants after it.
 */
package lannolix.clientservice;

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
