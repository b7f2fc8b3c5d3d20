// Stand-in for the parts of Google Play services a device supplies at run time: the Google Maps module (the renderer
// behind com.google.android.gms.maps: MapView's map, its markers, camera and bitmap factories), the fused location
// provider (FusedLocation, a Robolectric shadow of LocationServices' client getters) and the answer "Google Play
// services are installed" (PlayServicesInstalled, a shadow of GoogleApiAvailability's check). Robolectric has none of
// them, so MapView never calls onMapReady and no location ever arrives. install() puts this recorder where play-services-maps
// 18.0.x looks for the loaded module (internal.zzca.zzc); the app's own MapView then brings the map up, and the
// recorder keeps what the app puts on it: markers, camera moves, clears. Camera animations finish on the next main
// looper turn, as on a device.
package stub;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlayServicesStandIn implements InvocationHandler {
    /** The device has Google Play services (what GoogleApiAvailability.isGooglePlayServicesAvailable(Context) answers). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesInstalled {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Always answers 0 (ConnectionResult.SUCCESS) for any context, whereas the real check
            // looks at the Play services package on the device and can report it missing or out of
            // date.
            return 0;
        }
    }

    /** The device's fused location provider: one position, given by the test with locate(). */
    @Implements(LocationServices.class)
    public static class FusedLocation {
        static Location last;
        static final List<LocationCallback> callbacks = new ArrayList<>();

        /** The device reports this position to every app callback (and as its last/current location). */
        public static void locate(double lat, double lng) {
            last = new Location("fused");
            last.setLatitude(lat);
            last.setLongitude(lng);
            for (LocationCallback c : new ArrayList<>(callbacks))
                c.onLocationResult(LocationResult.create(Collections.singletonList(last)));
        }

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
            return getFusedLocationProviderClient((Context) activity);
        }

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            return (FusedLocationProviderClient) proxy((p, m, a) -> {
                // Registered callbacks hear nothing until a test calls locate(), whereas the real
                // provider sends fixes by itself at the requested interval. The request and looper
                // arguments are ignored here.
                if (m.getName().equals("requestLocationUpdates") && a[1] instanceof LocationCallback)
                    callbacks.add((LocationCallback) a[1]);
                if (m.getName().equals("removeLocationUpdates")) callbacks.remove(a[0]);
                // Any method named get..., such as getLastLocation or getCurrentLocation, gives
                // the position from the last locate(), or null before one, without taking a fresh
                // fix. Every other call gives a task of null.
                return m.getName().startsWith("get") ? Tasks.forResult(last) : Tasks.forResult(null);
            }, FusedLocationProviderClient.class.getName());
        }
    }

    /** A marker as the app left it. */
    public static final class Mark implements InvocationHandler {
        public final MarkerOptions options;
        public LatLng position;
        public Object tag;
        public float zIndex;
        public boolean removed, infoShown;
        final Object proxy;

        Mark(MarkerOptions options) {
            this.options = options;
            position = options.getPosition();
            zIndex = options.getZIndex();
            proxy = proxy(this, "com.google.android.gms.internal.maps.zzx");
        }

        @Override
        public Object invoke(Object p, Method m, Object[] a) {
            switch (m.getName()) {
                case "zzi": return position;
                case "zzu": position = (LatLng) a[0]; return null;
                case "zzh": return ObjectWrapper.wrap(tag);
                case "zzx": tag = ObjectWrapper.unwrap((IObjectWrapper) a[0]); return null;
                case "zzn": removed = true; return null;
                case "zzB": infoShown = true; return null;
                case "zzm": infoShown = false; return null;
                case "zzF": return infoShown;
                case "zzG": return !removed;
                case "zzA": zIndex = (Float) a[0]; return null;
                case "zzf": return zIndex;
                case "zzg": return System.identityHashCode(this);
                case "zzC": return a[0] == p;
                case "zzj": return "m" + System.identityHashCode(this);
                case "zzl": return options.getTitle();
                default: return none(m);
            }
        }
    }

    public static PlayServicesStandIn current;
    /** Every marker added, removed ones included (removed = true). */
    public final List<Mark> markers = new ArrayList<>();
    /** Every camera update the app moved or animated to: {factory method name, its arguments...}. */
    public final List<Object[]> cameras = new ArrayList<>();
    public int clears;
    Object markerClick, map;
    Context context;
    LatLng target = new LatLng(0, 0);
    float zoom = 2;

    /** Makes the next MapView's map this recorder; the device has no position yet. */
    public static PlayServicesStandIn install() throws Exception {
        current = new PlayServicesStandIn();
        FusedLocation.last = null;
        FusedLocation.callbacks.clear();
        Field creator = Class.forName("com.google.android.gms.maps.internal.zzca").getDeclaredField("zzc");
        creator.setAccessible(true);
        creator.set(null, proxy(current, "com.google.android.gms.maps.internal.zzf"));
        CameraUpdateFactory.zza((com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate)
                proxy(current, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate"));
        BitmapDescriptorFactory.zza((com.google.android.gms.internal.maps.zzi)
                proxy(current, "com.google.android.gms.internal.maps.zzi"));
        return current;
    }

    /** The markers still on the map. */
    public List<Mark> shown() {
        List<Mark> out = new ArrayList<>();
        for (Mark m : markers) if (!m.removed) out.add(m);
        return out;
    }

    /** The user taps the marker (the map hands it to the app's OnMarkerClickListener). */
    public void tap(Mark mark) throws Exception {
        ((com.google.android.gms.maps.internal.zzat) markerClick).zzb((com.google.android.gms.internal.maps.zzx) mark.proxy);
    }

    @Override
    public Object invoke(Object p, Method m, Object[] a) throws Exception {
        String type = m.getDeclaringClass().getSimpleName(), name = m.getName();
        switch (type + "." + name) {
            case "zzf.zze": return proxy(this, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
            case "zzf.zzj": return proxy(this, "com.google.android.gms.internal.maps.zzi");
            case "zzf.zzg":
                context = (Context) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                return proxy(this, "com.google.android.gms.maps.internal.IMapViewDelegate");
            // A blank View that draws no tiles and no markers, unlike the real map view.
            case "IMapViewDelegate.getView": return ObjectWrapper.wrap(new View(context));
            case "IMapViewDelegate.getMap": return map();
            case "IMapViewDelegate.getMapAsync":
                ((com.google.android.gms.maps.internal.zzar) a[0]).zzb(
                        (com.google.android.gms.maps.internal.IGoogleMapDelegate) map());
                return null;
            case "IGoogleMapDelegate.addMarker":
                Mark mark = new Mark((MarkerOptions) a[0]);
                markers.add(mark);
                return mark.proxy;
            case "IGoogleMapDelegate.clear":
                clears++;
                for (Mark each : markers) each.removed = true;
                return null;
            case "IGoogleMapDelegate.moveCamera":
            case "IGoogleMapDelegate.animateCamera":
            case "IGoogleMapDelegate.animateCameraWithCallback":
            case "IGoogleMapDelegate.animateCameraWithDurationAndCallback":
                Object[] update = (Object[]) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                cameras.add(update);
                for (Object arg : update) if (arg instanceof LatLng) target = (LatLng) arg;
                if (update.length > 2 && update[2] instanceof Float) zoom = (Float) update[2];
                Object done = a[a.length - 1];
                // The finish callback runs on the next main looper turn with no animation time
                // passing. The real map calls it only when its animation ends.
                if (done instanceof com.google.android.gms.maps.internal.zzd)
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            ((com.google.android.gms.maps.internal.zzd) done).zzc();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    });
                return null;
            case "IGoogleMapDelegate.getCameraPosition": return new CameraPosition(target, zoom, 0, 0);
            case "IGoogleMapDelegate.setOnMarkerClickListener": markerClick = a[0]; return null;
            case "IGoogleMapDelegate.getUiSettings": return proxy(this, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
            case "IGoogleMapDelegate.getProjection": return proxy(this, "com.google.android.gms.maps.internal.IProjectionDelegate");
            case "IGoogleMapDelegate.addPolyline": return proxy(this, "com.google.android.gms.internal.maps.zzad");
            case "IProjectionDelegate.getVisibleRegion":
                // A fixed box 0.05 degrees each way around the last camera target, whatever the
                // zoom or view size. The real projection derives it from both.
                LatLng sw = new LatLng(target.latitude - 0.05, target.longitude - 0.05),
                        ne = new LatLng(target.latitude + 0.05, target.longitude + 0.05);
                return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude), new LatLng(ne.latitude, sw.longitude), ne,
                        new LatLngBounds(sw, ne));
            default:
                if (type.equals("ICameraUpdateFactoryDelegate")) {
                    Object[] update2 = new Object[(a == null ? 0 : a.length) + 1];
                    update2[0] = name;
                    if (a != null) System.arraycopy(a, 0, update2, 1, a.length);
                    return ObjectWrapper.wrap(update2);
                }
                if (type.equals("zzi")) return ObjectWrapper.wrap(a == null ? name : a[0]);
                // Any other delegate call does nothing and gives false, zero or null, so UI
                // settings, polylines and the like have no effect here.
                return none(m);
        }
    }

    Object map() {
        if (map == null) map = proxy(this, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
        return map;
    }

    static Object proxy(InvocationHandler handler, String type) {
        try {
            Class<?> c = Class.forName(type);
            return Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c}, handler);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object none(Method m) {
        Class<?> r = m.getReturnType();
        if (r == boolean.class) return false;
        if (r == int.class) return 0;
        if (r == float.class) return 0f;
        if (r == long.class) return 0L;
        if (r == double.class) return 0d;
        return null;
    }
}
