/*
 * Shows the grouped calls log in a list: a cursor loader queries the calls log provider's group
 * URI, and each loaded cursor goes to a CallsLogCursorAdapter. The raw LoaderCallbacks type means
 * the result arrives as Object.
 */
package com.ralretra;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.ListView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.recents.CallsLogCursorAdapter;
import com.ralretra.recents.CallsLogImplProvider;

public class TestActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks {

    private CallsLogCursorAdapter adapter;

    private ListView listView;

    /**
     * Requests every row of the group URI with the group projection. Null selection and sort order
     * leave rows unfiltered and ordering up to the provider.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle paramBundle) {
        Log.d("TestActivity + onCreateLoader");

        Uri uri = CallsLogImplProvider.GROUP_URI;
        String[] projection = CallsLogImplProvider.GROUP_PROJECTION;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        return new CursorLoader(this, uri, projection, selection,
                selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        Cursor cursor = (Cursor) o;

        Log.d("TestActivity + onLoadFinished");

        // Swaps the adapter to each new cursor the loader delivers.
        adapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Log.d("TestActivity + onLoaderReset");

        // Null detaches the cursor, because after a reset the loader's old cursor must no longer
        // be used.
        adapter.changeCursor(null);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_activity);

        Log.d("TestActivity + onCreate");

        listView = (ListView) findViewById(R.id.list_view);

        // Loader id 1. If a loader with that id already exists, such as after a configuration
        // change, it is reused rather than recreated.
        getSupportLoaderManager().initLoader(1, null, this);

        adapter = new CallsLogCursorAdapter(TestActivity.this) {
        };

        listView.setAdapter(adapter);
    }


}
