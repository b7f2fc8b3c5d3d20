/*
 * An immutable name/version value with value equality against any LibraryVersionInfo and a hash
 * mixed from both fields.
 */
package app.libraries;

public final class LibraryVersion extends LibraryVersionInfo {

	public final String libraryName;
	public final String version;

	public LibraryVersion( String libraryName, String version ) {
		// A null name or version throws at once, so the accessors, equals and hashCode never see
		// null.
		if ( libraryName == null ) {
			throw new NullPointerException( "Null libraryName" );
		}
		this.libraryName = libraryName;
		if ( version == null ) {
			throw new NullPointerException( "Null version" );
		}
		this.version = version;
	}

	@Override
	public String getLibraryName() {
		return libraryName;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String toString() {
		return "LibraryVersion{" + "libraryName=" + libraryName + ", " + "version=" + version + "}";
	}

	@Override
	public boolean equals( Object o ) {
		if ( o == this ) {
			return true;
		}
		// The comparison goes through the abstract accessors, so any other LibraryVersionInfo
		// subclass with the same name and version counts as equal.
		if ( o instanceof LibraryVersionInfo ) {
			LibraryVersionInfo that = (LibraryVersionInfo) o;
			return libraryName.equals( that.getLibraryName() ) && version.equals( that.getVersion() );
		}
		return false;
	}

	@Override
	public int hashCode() {
		int h = 1;
		h *= 1000003;
		h ^= libraryName.hashCode();
		h *= 1000003;
		h ^= version.hashCode();
		return h;
	}
}
