/*
 * Declares accessors for a primary and a secondary Payload.
 */
package app.provider;

import j6.Payload;

public interface DualSourceProvider {
    Payload getPrimary();
    Payload getSecondary();
}
