/*
 * Offers a single-choice dialog for picking a sound and stores the choice as a URI string. The
 * list shows sounds bundled as raw resources first, then an optional silent entry stored as an
 * empty string, then the system sounds of the configured type sorted by title. Opening the dialog
 * snapshots the current choice into savedUri. Each tap previews the sound and updates selectedUri.
 * OK persists the choice if the change listener accepts it; any other close restores the snapshot.
 */
package com.ralretra.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.ralretra.connect.R;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class ExtraRingtonePreference extends DialogPreference {
	private Context context;
	private int ringtoneType;
	private boolean showSilentOption;
	private String selectedUri;
	private CharSequence[] entryValues;
	private CharSequence[] entryTitles;
	private Ringtone previewRingtone;
	private String savedUri;

	public ExtraRingtonePreference(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		context = ctx;

		// Attribute defaults are ringtone type and a shown silent entry; the raw resource names
		// and their titles stay null when absent and are matched by index.
		TypedArray arr = ctx.obtainStyledAttributes(attrs, R.styleable.ExtraRingtonePreference, 0, 0);
		ringtoneType = arr.getInt(0, RingtoneManager.TYPE_RINGTONE);
		showSilentOption = arr.getBoolean(1, true);
		entryValues = arr.getTextArray(3);
		entryTitles = arr.getTextArray(4);
		arr.recycle();
	}

	/**
	 * Keys come from a TreeMap, so titles come back in natural string order, and a repeated title
	 * keeps only the last URI seen for it.
	 */
	private Map<String, Uri> loadRingtones(int type) {
		// Fill in (sorted) list of ringtone names and their associated URIs
		RingtoneManager mgr = new RingtoneManager(context);
		mgr.setType(type);
		Cursor cursor = mgr.getCursor();
		Map<String, Uri> ringtones = new TreeMap<String, Uri>();

		while (cursor.moveToNext()) {
			String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
			Uri uri = mgr.getRingtoneUri(cursor.getPosition());
			ringtones.put(title, uri);
		}

		return ringtones;
	}

	private Uri resourceUri(String name) {
		Resources res = context.getResources();
		int id = res.getIdentifier(name, "raw", context.getPackageName());

		return Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
	}

	@Override
	public CharSequence getSummary() {
		CharSequence entry = null;

		if (selectedUri != null) {
			if (selectedUri.length() == 0) // Silent?
				entry = context.getString(R.string.silent);

			if (entry == null && entryValues != null && entryTitles != null) {
				for (int i = 0; i < entryValues.length; ++i) {
					if (resourceUri(entryValues[i].toString()).equals(Uri.parse(selectedUri))) {
						entry = entryTitles[i].toString();
						break;
					}
				}
			}

			if (entry == null) {
				Uri uri = Uri.parse(selectedUri);
				Ringtone r = RingtoneManager.getRingtone(context, uri);
				CharSequence title = r != null ? r.getTitle(context) : null;

				if (title != null && title.length() > 0)
					entry = title;
			}
		}

		CharSequence summary = super.getSummary();

		if (entry != null) {
			if (summary != null)
				summary = String.format(summary.toString(), entry);
			else
				summary = entry;
		}

		return summary;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		savedUri = selectedUri;
		Map<String, Uri> ringtones = new LinkedHashMap<String, Uri>();

		if (entryValues != null) {
			for (CharSequence res_name : entryValues) {
				Uri uri = resourceUri(res_name.toString());
				String title = null;

				if (entryValues != null && entryTitles != null) {
					int pos = Arrays.asList(entryValues).indexOf(res_name);
					title = entryTitles[pos].toString();
				}

				ringtones.put(title, uri);
			}
		}

		if (showSilentOption)
			ringtones.put(context.getString(R.string.silent), Uri.parse(""));

		// Fill in (sorted) list of ringtone names and their associated URIs
		ringtones.putAll(loadRingtones(ringtoneType));
		// Keys and values come from the same LinkedHashMap, so index i of titles and uris always
		// describe the same item.
		String[] titles = (String[]) ringtones.keySet().toArray(new String[0]);
		final Uri[] uris = (Uri[]) ringtones.values().toArray(new Uri[0]);

		// Uri equality compares string forms, so a stored "" matches the silent entry; no match or
		// no selection gives -1, which leaves every item unchecked.
		final int selPos = selectedUri != null ? Arrays.asList(uris).indexOf(Uri.parse(selectedUri)) : -1;
		builder.setSingleChoiceItems(titles, selPos, new DialogInterface.OnClickListener() {
			// A tap only changes the in-memory choice and starts a preview; nothing is saved until
			// OK.
			public void onClick(DialogInterface dialog, int item) {
				if (previewRingtone != null)
					previewRingtone.stop();

				Uri uri = uris[item];

				if (uri != null) {
					// The silent entry has an empty URI, so it is selected without playing
					// anything.
					if (uri.toString().length() > 0) {
						previewRingtone = RingtoneManager.getRingtone(context, uri);
						if (previewRingtone != null)
							previewRingtone.play();
					}
					selectedUri = uri.toString();
				} else {
                    selectedUri = null;
                }
			}
		});

		builder.setPositiveButton(android.R.string.ok, this);
		builder.setNegativeButton(android.R.string.cancel, this);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (previewRingtone != null)
			previewRingtone.stop();

		if (positiveResult && callChangeListener(selectedUri)) {
			persistString(selectedUri);
			notifyChanged();
		} else {
			selectedUri = savedUri;
		}
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			selectedUri = getPersistedString("");
		} else {
			if (entryValues != null && defaultValue != null && defaultValue.toString().length() > 0) {
				int entryPos = Arrays.asList(entryValues).indexOf(defaultValue);

				if (entryPos >= 0)
					selectedUri = resourceUri(defaultValue.toString()).toString();
				else
					selectedUri = (String) defaultValue;
			} else {
                selectedUri = (String) defaultValue;
            }

			persistString(selectedUri);
		}

	}
}
