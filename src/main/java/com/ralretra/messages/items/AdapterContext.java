/*
 * Bundles the Android context, a handler and the list adapter, so that attachment rows can reach
 * resources, start activities and ask the list to refresh.
 */
package com.ralretra.messages.items;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

public final class AdapterContext {
    Context context;
    Handler handler;
    BaseAdapter adapter;

    public AdapterContext(final Context context2, final Handler handler2, final BaseAdapter adapter2) {
        context = context2;
        handler = handler2;
        adapter = adapter2;
    }
}
