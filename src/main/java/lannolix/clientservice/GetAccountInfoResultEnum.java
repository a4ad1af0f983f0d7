/*
 * Outcome codes for an account info lookup: success or a failure reason.
 */
package lannolix.clientservice;

public enum GetAccountInfoResultEnum
{
    Success, 
    InvalidInputParameters, 
    InvalidUserNameOrPassword, 
    UnexpectedError;

}
