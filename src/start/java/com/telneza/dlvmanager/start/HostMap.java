/*
 * Supplies the GoogleMap that Play services would normally give a map fragment, so a map screen's
 * onMapReady code can run under Robolectric. ready installs proxy delegates into
 * CameraUpdateFactory and BitmapDescriptorFactory. It then finds the visible fragment that
 * implements OnMapReadyCallback and calls it with a GoogleMap built on one more proxy. Every proxy
 * sends its calls to the one invoke method, which records added markers and the latest camera
 * update in this object's fields and returns neutral values for everything else. toString prints
 * that record.
 */
package com.telneza.dlvmanager.start;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays Google Play services' part for a map: SupportMapFragment never calls back without them, so
 * this hands the screen's OnMapReadyCallback a GoogleMap as the host would. The map's delegate (the
 * library's IGoogleMapDelegate and the interfaces it hands out, as java.lang.reflect.Proxy) keeps
 * the markers added and the last camera move, and finishes camera animations at once.
 */
public class HostMap implements InvocationHandler {
    public final List<MarkerOptions> markers = new ArrayList<>();
    public String camera = "";

    /** Hands the map to the OnMapReadyCallback on screen and lets the app run. */
    public static HostMap ready(AppDriver app) {
        HostMap host = new HostMap();
        // Installed before onMapReady so that camera updates and marker icons the callback builds
        // go through this handler.
        CameraUpdateFactory.zza(host.proxy(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(host.proxy(com.google.android.gms.internal.maps.zze.class));
        OnMapReadyCallback callback = null;
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            // If several visible fragments match, the last one in the manager's list is used.
            if (f instanceof OnMapReadyCallback && f.isVisible()) callback = (OnMapReadyCallback) f;
        }
        if (callback == null) throw new IllegalStateException("no map on screen");
        callback.onMapReady(new GoogleMap(host.proxy(IGoogleMapDelegate.class)));
        app.settle();
        return host;
    }

    private <T> T proxy(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public Object invoke(Object self, Method m, Object[] args) throws Throwable {
        Class<?> r = m.getReturnType();
        if (m.getName().equals("toString")) return "HostMap";
        if (m.getName().equals("hashCode")) return System.identityHashCode(self);
        if (m.getName().equals("equals")) return self == args[0];
        if (m.getName().equals("addMarker")) markers.add((MarkerOptions) args[0]);
        if (m.getName().startsWith("animateCamera") || m.getName().equals("moveCamera")) {
            // The wrapped update comes from this handler's factory proxy, so its text is the
            // factory call, e.g. newLatLngZoom[lat/lng: (25.0,121.5), 15.0].
            camera = String.valueOf((Object) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
            Object finished = args[args.length - 1];
            // When a call ends in a non-null callback, its onFinish runs at once; it is looked up
            // on the declared parameter type, and a one-argument moveCamera is passed over by the
            // length check.
            if (args.length > 1 && finished != null) m.getParameterTypes()[args.length - 1].getMethod("onFinish").invoke(finished);
        }
        // Wrappers carry the call as text, which is what a later camera move records.
        if (r == IObjectWrapper.class) return ObjectWrapper.wrap(m.getName() + Arrays.toString(args));
        // Any other interface result gets a new proxy on this same handler, so chained delegates
        // keep recording here; IBinder results stay null.
        if (r.isInterface() && r != android.os.IBinder.class) return proxy(r);
        if (r == boolean.class) return false;
        // A proxy may not return null for a primitive result, so zero is returned instead.
        if (r.isPrimitive() && r != void.class) return r == float.class ? 0f : r == long.class ? 0L : r == double.class ? 0d : 0;
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[map] camera " + camera);
        // One line per marker follows the camera line, e.g. [map] marker Depot at lat/lng:
        // (25.0,121.5).
        for (MarkerOptions o : markers) sb.append("\n[map] marker ").append(o.getTitle()).append(" at ").append(o.getPosition());
        return sb.toString();
    }
}
