/*
 * Builds Firebase components that each add a LibraryVersionInfo to a set. The version is either
 * fixed or computed from the Android Context that the container supplies.
 */
package app.libraries;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public abstract class LibraryComponents {

	public static Component staticVersion( String libraryName, String version ) {
		return Component.of( LibraryVersionInfo.create( libraryName, version ), LibraryVersionInfo.class );
	}

	/**
	 * The resolver is called inside the factory with the container's Context, not when this method
	 * builds the component; Context is declared a required dependency.
	 */
	public static Component contextVersion( String libraryName, VersionResolver resolver ) {
		return Component.intoSetBuilder( LibraryVersionInfo.class )
				.add( Dependency.required( Context.class ) )
				.factory( container -> createContextVersion( libraryName, resolver, container ) )
				.build();
	}

	public static LibraryVersionInfo createContextVersion(
			String libraryName, VersionResolver resolver, ComponentContainer container
	) {
		return LibraryVersionInfo.create( libraryName, resolver.resolve( container.get( Context.class ) ) );
	}

	public interface VersionResolver {

		String resolve( Object context );
	}
}
