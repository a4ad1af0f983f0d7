/*
 * The two kinds of listed item: a file or a folder.
 */
package lannolix.clientservice;

public enum FileItemType
{
    File, 
    Folder
}
