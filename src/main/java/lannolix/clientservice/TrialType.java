/*
 * Trial limit kinds; AccountInfo parses these by exact constant name.
 */
package lannolix.clientservice;

public enum TrialType
{
    TimeLimited, 
    SpaceLimited
}
