/*
 * Declares a final class with no declared fields, constructors or methods.
 */
package privono.com.provider;

public final class ProviderContract
{
}
