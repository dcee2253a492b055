/*
 * Renders a shared location as a static map image. The body is decoded into a marker list and a
 * zoom level. A static-map URL centred on the first marker is loaded as a square thumbnail, and a
 * click opens MapActivity with all markers and the zoom. JSON, argument and empty-list errors are
 * logged and reported with a toast. There is no file behind a location, so openAttachment and
 * startDownload do nothing.
 */
package com.ralretra.messages.items;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.messages.Message2;
import com.ralretra.util.geolocation.LocationMarker;
import com.ralretra.util.geolocation.LocationReceiver;
import com.ralretra.util.geolocation.MapActivity;

import java.util.LinkedList;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.json.JSONException;

/** Displays locations */
public final class LocationAttachment extends AttachmentRow {
    protected LocationAttachment(final Message2 m, final AdapterContext c) {
        super(m, c);
    }

    @Override
    public int thumbOffset() {
        return 0;
    }

    @Override
    public void bindDetails(final AttachmentHolder viewHolder) {
        // square view state
        viewHolder.viewState = 3;
        // bindView resets viewState before calling bindDetails and calls loadThumbnail again
        // afterwards. Setting 3 here therefore keeps the thumbnail square on every bind.
        loadThumbnail(viewHolder, null);

        // try to parse JSON Data
        try {
            // get our data and put/use them
            // data[0] contains a LinkedList with all Markers
            // data[1] contains a float number that represents our map zoom level
            final var data = LocationReceiver.decodeLocations(message.body);

            // A value that is not a number throws NumberFormatException, which is caught below.
            final var zoom = Float.parseFloat(data[1].toString());

            @SuppressWarnings("unchecked")
            final LinkedList<LocationMarker> locationMarker = (LinkedList<LocationMarker>) data[0];

            // getFirst throws NoSuchElementException for an empty list, which the catch below
            // handles.
            final var mapCenter = locationMarker.getFirst();

            String url;

            // The map image always uses zoom 14, at 300x300 with scale 2; the decoded zoom is only
            // passed to MapActivity. Locale.US keeps a decimal point in the coordinates, and %%
            // produces a literal %, so %7C becomes the encoded pipe between colour and position.
            url = String.format(Locale.US,"http://maps.googleapis.com/maps/api/staticmap?center=%f,%f&zoom=%d&size=%dx%d&scale=%d&markers=color:blue%%7C%f,%f&sensor=true&visual_refresh=true", mapCenter.latitude, mapCenter.longitude, 14, 300, 300, 2,  mapCenter.latitude, mapCenter.longitude);

            Log.d("MessagesListAdapter: provideMapURL: result: " + url);

            // State 3 is already set, so loadImage only resizes the view as a square before the
            // loader fetches the URL.
            loadImage(viewHolder, url);

            viewHolder.messageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final var i = new Intent(context.context, MapActivity.class);
                    // LinkedList is Serializable, so the markers are passed as a serializable
                    // extra; LocationMarker must be serializable as well for this to work.
                    i.putExtra("intent_received_markers", locationMarker);
                    i.putExtra("intent_zoom", zoom);
                    context.context.startActivity(i);
                }
            });
            // long clicks on the map image are not consumed
            viewHolder.messageContainer.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }});
        } catch (final JSONException | IllegalArgumentException | NoSuchElementException e) {
            // json data couldn't get parsed
            Log.e("Catched Error when parsing Location JSON", e);
            // The toast appears on every bind of a row whose data fails to parse.
            Toast.makeText(context.context, context.context.getString(R.string.location_error_while_parsing_data), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void openAttachment() {

    }

    @Override
    public void showPlaceholder(final View layout) {
        final AttachmentHolder viewHolder = (AttachmentHolder) layout.getTag();
        viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        viewHolder.text.setVisibility(View.GONE);
        viewHolder.attachmentContainer.setVisibility(View.VISIBLE);

        viewHolder.image.setImageResource(R.drawable.background_attachments);
        viewHolder.downloadButton.setVisibility(View.GONE);
        viewHolder.viewButton.setVisibility(View.GONE);

        viewHolder.messageContainer.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void startDownload() {

    }
}
