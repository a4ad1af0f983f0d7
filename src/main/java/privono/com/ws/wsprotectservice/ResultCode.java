/*
 * ProtectResponse parses these with valueOf, so each name must equal the reply's text exactly,
 * case included.
 */
package privono.com.ws.wsprotectservice;

/**
 * Outcomes of protect2. Each name must also be a SosResultCode constant, which the caller maps it to
 * by name.
 */
public enum ResultCode
{
    Success,
    UnexpectedError,
    BaseLineFileAlreadyUploaded,
    BaselineRecordSpecifiedNotFound,
    DeadlockCondition,
    FileNotProperlyUploaded,
    GeneralError,
    InsertOrUpdateFailed,
    StoredProcedureIsMissing;

}
