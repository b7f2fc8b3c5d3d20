/*
 * Intercepts Firebase component registration so that building each named component runs inside a
 * trace section. processRegistrar rebuilds the registrar's component list. For each named
 * component it swaps the factory for one that calls traceComponent, which pushes the name, runs
 * the original factory and pops the name again.
 */
package app.components;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the factory of every named component so that creating its instance is traced under the
 * component's name.
 */

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {

    /**
     * Creates the {@code component} instance inside a trace section named {@code componentName}.
     */
    public static Object traceComponent(
            String componentName,
            Component<?> component,
            ComponentContainer container) {

        try {
            FirebaseTrace.pushTrace(componentName);
            Object instance = component.getFactory().create(container);
            return instance;
        } finally {
            // Popping in finally keeps push and pop paired even when the factory throws, so a
            // failed creation does not leave its section open.
            FirebaseTrace.popTrace();
        }

    }

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
        List<Component<?>> components = new ArrayList<>();

        for (Component<?> component : registrar.getComponents()) {
            String componentName = component.getName();
            // Components with a null name are added unchanged and are not traced.
            if (componentName != null) {
                // A separate copy is needed because component is reassigned below, and the lambda
                // must capture the unwrapped instance.
                Component<?> original = component;
                component = ((Component<Object>) component).withFactory(container ->
                                traceComponent(componentName, original, container)
                                );
            }
            components.add(component);
        }

        return components;
    }
}
