/*
 * Creates a listener for one device ID and event code, which then receives progress updates and a
 * completion call.
 */
package app.attributes;

public interface AttributeFactory {

	Listener create( AttributeContext context, String deviceId, String eventCode );

	interface Listener {

		void onProgress( int percentage, long attributesCount );

		void onComplete();
	}
}
