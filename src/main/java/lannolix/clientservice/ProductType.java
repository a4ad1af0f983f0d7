/*
 * Product tiers; AccountInfo parses these by exact constant name.
 */
package lannolix.clientservice;

public enum ProductType
{
	Consumer,
	Business,
	Soho
}
