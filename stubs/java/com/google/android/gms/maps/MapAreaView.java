// Part of the Google Maps stand-in: the plain map area that SupportMapFragment shows. It draws the
// GoogleMap's markers (their icons, else a dot) and the info window shown (from the map's
// InfoWindowAdapter, else title and snippet) on a plain background, and hands taps, long presses
// and drags to the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

final class MapAreaView extends View {

    private static final int MARKER_RADIUS = 24;

    private final GoogleMap map;
    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect infoWindowBounds = new Rect();

    MapAreaView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                MapAreaView.this.map.tap(x, y, infoWindowBounds.contains(x, y));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                MapAreaView.this.map.longPress((int) e.getX(), (int) e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                MapAreaView.this.map.drag(dx, dy);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    /** The topmost marker within reach of the point, or null. */
    Marker markerAt(int x, int y) {
        Projection projection = map.getProjection();
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Point p = projection.toScreenLocation(map.markers.get(i).getPosition());
            if (Math.abs(p.x - x) <= MARKER_RADIUS && y <= p.y + MARKER_RADIUS / 2 && y >= p.y - 2 * MARKER_RADIUS) {
                return map.markers.get(i);
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        infoWindowBounds.setEmpty();
        for (Marker marker : map.markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            Drawable icon = icon(marker);
            if (icon != null) {
                int w = Math.max(icon.getIntrinsicWidth(), MARKER_RADIUS);
                int h = Math.max(icon.getIntrinsicHeight(), MARKER_RADIUS);
                icon.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
                icon.draw(canvas);
            } else {
                paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
                canvas.drawCircle(p.x, p.y - MARKER_RADIUS / 2f, MARKER_RADIUS / 2f, paint);
            }
        }
        Marker shown = map.infoWindowMarker;
        if (shown != null) {
            View window = infoWindow(shown);
            window.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            Point p = projection.toScreenLocation(shown.getPosition());
            int left = p.x - window.getMeasuredWidth() / 2;
            int top = p.y - 2 * MARKER_RADIUS - window.getMeasuredHeight();
            infoWindowBounds.set(left, top, left + window.getMeasuredWidth(), top + window.getMeasuredHeight());
            canvas.save();
            canvas.translate(left, top);
            window.draw(canvas);
            canvas.restore();
        }
    }

    private Drawable icon(Marker marker) {
        if (marker.getIcon() == null) {
            return null;
        }
        try {
            return getContext().getResources().getDrawable(marker.getIcon().resourceId, getContext().getTheme());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private View infoWindow(Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        View window = adapter == null ? null : adapter.getInfoWindow(marker);
        if (window == null && adapter != null) {
            window = adapter.getInfoContents(marker);
        }
        if (window == null) {
            TextView text = new TextView(getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setTextColor(Color.BLACK);
            text.setPadding(16, 8, 16, 8);
            String snippet = marker.getSnippet();
            text.setText(snippet == null || snippet.isEmpty() ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
            window = text;
        }
        return window;
    }
}
