// Stand-in for Google Maps (play-services-maps; served only as an AndroidX build, which cannot sit
// beside android.support). It keeps the markers, circles,
// camera and listeners it is given. Camera moves are immediate and then report onFinish. An info
// window (from the InfoWindowAdapter, else the marker's title) is shown inside the map's view, and a
// click on it goes to the OnInfoWindowClickListener.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private FrameLayout container;
    private View infoWindow;
    private Marker infoWindowMarker;

    GoogleMap() {
    }

    void setContainer(FrameLayout container) {
        this.container = container;
        infoWindow = null;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        hideInfoWindow();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        // Only onFinish is ever posted; unlike the Maps SDK, a later camera move never cancels
        // this one, so onCancel is never called.
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Called by Marker.remove and Circle.remove. */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public void removeCircle(Circle circle) {
        circles.remove(circle);
    }

    /** Called by Marker.showInfoWindow. */
    public void showInfoWindow(final Marker marker) {
        if (!markers.contains(marker) || container == null) return;
        View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (view == null && infoWindowAdapter != null) view = infoWindowAdapter.getInfoContents(marker);
        if (view == null && marker.getTitle() != null) {
            TextView title = new TextView(container.getContext());
            title.setText(marker.getTitle());
            view = title;
        }
        hideInfoWindow();
        if (view == null) return;
        // The adapter's view stays live here and this listener replaces any click listener it had,
        // whereas the Maps SDK draws the info window as an image.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        // Centred in the map's view, not placed above the marker as in the Maps SDK.
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoWindow = view;
        infoWindowMarker = marker;
    }

    /** Called by Marker.isInfoWindowShown. */
    public boolean isInfoWindowShown(Marker marker) {
        return infoWindow != null && infoWindowMarker == marker;
    }

    private void hideInfoWindow() {
        if (infoWindow != null && container != null) container.removeView(infoWindow);
        infoWindow = null;
        infoWindowMarker = null;
    }
}
