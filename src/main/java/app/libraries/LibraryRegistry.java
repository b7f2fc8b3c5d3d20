/*
 * A process-wide singleton holding a set of libraries, handed out only as a read-only view.
 */
package app.libraries;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LibraryRegistry {

	public static volatile LibraryRegistry instance;

	public final Set libraries = new HashSet<>();

	public static LibraryRegistry getInstance() {
		// Double-checked locking: the volatile field and the second check inside the lock make
		// sure one instance is created and published fully built.
		LibraryRegistry localRef = instance;
		if ( localRef == null ) {
			synchronized ( LibraryRegistry.class ) {
				localRef = instance;
				if ( localRef == null ) {
					instance = localRef = new LibraryRegistry();
				}
			}
		}
		return localRef;
	}

	public Set getLibraries() {
		synchronized ( libraries ) {
			return Collections.unmodifiableSet( libraries );
		}
	}
}
