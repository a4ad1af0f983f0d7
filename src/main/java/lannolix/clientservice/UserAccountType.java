/*
 * Trial or paid account; AccountInfo parses these by exact constant name.
 */
package lannolix.clientservice;

public enum UserAccountType
{
    Trial, 
    Commercial;
}
