/*
 * Publishes a user-agent string of library name/version pairs. It combines the LibraryVersionInfo
 * set that the Firebase component container gathers with the libraries held in the shared
 * LibraryRegistry.
 */
package app.libraries;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.platforminfo.UserAgentPublisher;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class LibraryComponent implements UserAgentPublisher {

	public final String description;
	public final LibraryRegistry registry;

	/**
	 * Provides UserAgentPublisher and depends on the set of all LibraryVersionInfo components,
	 * which the container passes to create.
	 */
	public static Component component() {
		return Component.builder( UserAgentPublisher.class )
				.add( Dependency.setOf( LibraryVersionInfo.class ) )
				.factory( LibraryComponent::create )
				.build();
	}

	public static UserAgentPublisher create( ComponentContainer container ) {
		return new LibraryComponent(
				container.setOf( LibraryVersionInfo.class ),
				LibraryRegistry.getInstance()
		);
	}

	/**
	 * Example: entries a 1.0 and b 2.0 give "a/1.0 b/2.0". A space is added only when another
	 * entry follows, so an empty set gives an empty string; order follows the set's iterator.
	 */
	public static String formatLibraries( Set libraries ) {
		StringBuilder sb = new StringBuilder();
		for ( Iterator it = libraries.iterator(); it.hasNext(); ) {
			LibraryVersionInfo v = (LibraryVersionInfo) it.next();
			sb.append( v.getLibraryName() );
			sb.append( '/' );
			sb.append( v.getVersion() );
			if ( it.hasNext() ) {
				sb.append( ' ' );
			}
		}
		return sb.toString();
	}

	public LibraryComponent( Set libraries, LibraryRegistry registry ) {
		// Container libraries are formatted once, here, but registry libraries are read again on
		// every getUserAgent call.
		this.description = formatLibraries( libraries );
		this.registry = registry;
	}

	@Override
	public String getUserAgent() {
		// With an empty registry the stored description is returned alone, with no trailing space.
		if ( registry.getLibraries().isEmpty() ) {
			return description;
		} else {
			return description + " " + formatLibraries( registry.getLibraries() );
		}
	}
}
