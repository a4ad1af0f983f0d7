/*
 * Billing intervals; AccountInfo parses these by exact constant name.
 */
package lannolix.clientservice;

public enum PaymentFrequency
{
    Monthly, 
    Annual
}
