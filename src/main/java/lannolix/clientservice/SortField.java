/*
 * The columns a listing can be sorted by.
 */
package lannolix.clientservice;

public enum SortField
{
    Name, 
    Size, 
    BackupDate
}
