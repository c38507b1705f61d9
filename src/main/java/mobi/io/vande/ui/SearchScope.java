/*
 * Names four search scopes: all, trending, local and social.
 */
package mobi.io.vande.ui;

public enum SearchScope {
	ALL,
	TRENDING,
	LOCAL,
	SOCIAL
}
