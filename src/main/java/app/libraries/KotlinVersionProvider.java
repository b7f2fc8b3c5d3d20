package app.libraries;

import kotlin.KotlinVersion;

public abstract class KotlinVersionProvider {

	// Returns null when the Kotlin runtime is not on the classpath
	public static String getKotlinVersion() {
		try {
			return KotlinVersion.CURRENT.toString();
		} catch ( NoClassDefFoundError e ) {
			return null;
		}
	}
}
