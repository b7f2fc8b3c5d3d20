package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.t2_2;
import com.google.android.gms.measurement.internal.f6_2;

import java.util.List;
import java.util.Map;

/**
 * Thin wrapper that forwards every call to the measurement service.
 */
public class AnalyticsBridge {

    /**
     * Every method forwards straight to this reference without checks, so a null service makes
     * each call throw NullPointerException.
     */
    public final t2_2 service;


    public AnalyticsBridge(t2_2 service) {
        this.service = service;
    }

    /**
     * Adds no members; it exists so registerListener takes this type while the value still
     * satisfies f6_2.
     */
    public interface EventListener extends f6_2 {
    }

    public void logEvent(String origin,
                         String name,
                         Bundle params) {
        this.service.D(origin, name, params);
    }

    public List getConditionalUserProperties(String originRegex,
                                             String nameRegex) {
        return this.service.x(originRegex, nameRegex);
    }

    public int getMaxUserProperties(String originRegex) {
        return this.service.m(originRegex);
    }

    public Map getUserProperties(String originRegex, String nameRegex, boolean includeInternalOnes) {
        return this.service.y(originRegex, nameRegex, includeInternalOnes);
    }

    public void setConditionalProperty(String propertyName,
                                       String eventName,
                                       Bundle conditionalUserPropertyPayload) {
        this.service.G(propertyName, eventName, conditionalUserPropertyPayload);
    }

    public void registerListener(EventListener eventListener) {
        this.service.b(eventListener);
    }

    public void setDefaultEventParameters(Bundle defaultEventParametersBundle) {
        this.service.c(defaultEventParametersBundle);
    }

    public void setUserProperty(String origin,
                                String name,
                                Object value) {
        // The fourth argument is always true here; callers of this wrapper cannot choose it.
        this.service.e(origin, name, value, true);
    }
}
