/*
 * An abstract library name/version pair; create builds the LibraryVersion implementation.
 */
package app.libraries;

public abstract class LibraryVersionInfo {

	public static LibraryVersionInfo create( String name, String version ) {
		return new LibraryVersion( name, version );
	}

	public abstract String getLibraryName();

	public abstract String getVersion();
}
