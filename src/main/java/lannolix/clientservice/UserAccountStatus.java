/*
 * Account states; AccountInfo parses these by exact constant name.
 */
package lannolix.clientservice;

public enum UserAccountStatus
{
    Active,
    Cancelled,
    Expired, 
    Inactive, 
    Locked, 
    Suspended;
}
