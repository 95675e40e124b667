/*
 * Supplies the directory path that holds the user's data.
 */
package telrezo.platform;

public interface IUserDataService
{
    String getDirectory();
}
