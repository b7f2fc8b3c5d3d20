/*
 * Wraps an AppMeasurementSdk instance supplied at construction and hands each call to it with the
 * same arguments, returning whatever it returns. The instance is the only state. Nothing is
 * cached, copied or checked here, so results, threading and null handling are those of the
 * service. Listener registration goes through the nested EventListener type, which is still an
 * AppMeasurementSdk.OnEventListener.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.List;
import java.util.Map;

/**
 * Thin wrapper that forwards every call to the measurement service.
 */
public class AnalyticsBridge {

    /**
     * Public and final, so callers can also reach the service directly. It is not null-checked, so
     * a null given to the constructor only fails at the first forwarded call.
     */
    public final AppMeasurementSdk service;


    public AnalyticsBridge(AppMeasurementSdk service) {
        this.service = service;
    }

    /**
     * Adds no members; it exists so registerListener takes this type while the value still
     * satisfies AppMeasurementSdk.OnEventListener.
     */
    public interface EventListener extends AppMeasurementSdk.OnEventListener {
    }

    public void logEvent(String origin,
                         String name,
                         Bundle params) {
        this.service.logEvent(origin, name, params);
    }

    /**
     * The raw List and Map return types leave element casts to the caller. The regex arguments
     * reach the service unchanged.
     */
    public List getConditionalUserProperties(String originRegex,
                                             String nameRegex) {
        return this.service.getConditionalUserProperties(originRegex, nameRegex);
    }

    public int getMaxUserProperties(String originRegex) {
        return this.service.getMaxUserProperties(originRegex);
    }

    public Map getUserProperties(String originRegex, String nameRegex, boolean includeInternalOnes) {
        return this.service.getUserProperties(originRegex, nameRegex, includeInternalOnes);
    }

    public void clearConditionalProperty(String propertyName,
                                         String clearEventName,
                                         Bundle clearEventParams) {
        this.service.clearConditionalUserProperty(propertyName, clearEventName, clearEventParams);
    }

    /**
     * Only the nested EventListener type is accepted here, and the service receives it as its
     * OnEventListener.
     */
    public void registerListener(EventListener eventListener) {
        this.service.registerOnMeasurementEventListener(eventListener);
    }

    public void setDefaultEventParameters(Bundle defaultEventParametersBundle) {
        this.service.setConditionalUserProperty(defaultEventParametersBundle);
    }

    public void setUserProperty(String origin,
                                String name,
                                Object value) {
        // AppMeasurementSdk always passes true as the internal fourth argument; callers cannot choose it.
        this.service.setUserProperty(origin, name, value);
    }
}
