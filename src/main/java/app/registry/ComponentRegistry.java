/*
 * Registers an ObjectEncoder for a class and returns a ComponentRegistry, so calls can be chained.
 */
package app.registry;

import data.encoding.ObjectEncoder;

public interface ComponentRegistry {

	ComponentRegistry register( Class aClass, ObjectEncoder encoder );
}
