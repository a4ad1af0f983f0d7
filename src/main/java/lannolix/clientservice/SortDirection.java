/*
 * The two orders for sorting a listing, ascending or descending.
 */
package lannolix.clientservice;

public enum SortDirection
{
    Ascending, 
    Descending
}
