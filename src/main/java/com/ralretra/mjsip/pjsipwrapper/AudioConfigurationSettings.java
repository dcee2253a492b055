/*
 * Builds a settings screen in code for the audio configuration returned by
 * PJSIPAudioDevices.getConfigurationForThisDevice(). Each preference starts from that
 * configuration's current value. Its own change listener parses the new value and writes it
 * straight back to the same configuration. The listener returns true so the widget keeps the
 * choice. The whole screen is rebuilt in onCreate, and the activity-wide onSharedPreferenceChanged
 * plays no part in applying changes.
 */
package com.ralretra.mjsip.pjsipwrapper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class AudioConfigurationSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Keys identify the preferences on the screen; the hack checkboxes get no key and are told
	 * apart by their summary instead.
	 */
	public static final String MAIN_CATEGORY_KEY = "key_device_audio_configuration";
	public static final String AUDIO_MODES_KEY = "key_audio_modes";
	public static final String OPENSL_KEY = "key_opensl";
	public static final String HACKS_SCREEN_KEY = "key_hacks_screen";
	public static final String AUDIO_SOURCE_KEY = "key_audio_source";
	public static final String SAMPLE_RATE_KEY = "key_sample_rate";
	public static final String REC_CHANNEL_KEY = "key_rec_channel";
	public static final String AUDIO_FOCUS_KEY = "key_audio_focus";

	/**
	 * Labels are fixed English strings, not resources.
	 */
	public static final String MAIN_CATEGORY_TITLE = "Device Audio Configuration";
	public static final String AUDIO_MODES_TITLE = "Audio mode";
	public static final String OPENSL_TITLE = "OpenSL";
	public static final String HACKS_SCREEN_TITLE = "Hacks";
	public static final String AUDIO_SOURCE_TITLE = "Audio source";
	public static final String SAMPLE_RATE_TITLE = "Sample rate";
	public static final String REC_CHANNEL_TITLE = "Rec channel";
	public static final String AUDIO_FOCUS_TITLE = "Audio focus";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Building the screen on every creation makes it show the configuration as it is at that
		// moment.
		super.onCreate(savedInstanceState);
		createDeviceAudioConfigurationCategory();
	}

	/**
	 * Empty, so nothing reacts here; every edit is applied by the per-preference listeners.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	/**
	 * Suppresses warnings for the deprecated PreferenceActivity screen calls used below.
	 */
	@SuppressWarnings("deprecation")
	private void createDeviceAudioConfigurationCategory() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(root);
		
        PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
        inlinePrefCat.setKey(MAIN_CATEGORY_KEY);
        inlinePrefCat.setTitle(MAIN_CATEGORY_TITLE);
        // The category is attached to the root before it gets children, so each child joins a
        // hierarchy that already has a preference manager.
        root.addPreference(inlinePrefCat);
        
        // Preferences appear in this order; the hacks entry opens a nested screen of checkboxes.
        inlinePrefCat.addPreference(createAudioModesPreference());
        inlinePrefCat.addPreference(createOpenslPreference());
        inlinePrefCat.addPreference(createHacksPreference());
        inlinePrefCat.addPreference(createAudioSourcePreference());
        inlinePrefCat.addPreference(createRecChannelPreference());
        inlinePrefCat.addPreference(createAudioFocusPreference());
	}
	
	
	/**
	 * Shows labels but stores integer audio-mode codes, with -1 for Auto. The current mode is
	 * turned into a string so it can match an entry value: mode 2 becomes "2" and selects
	 * MODE_IN_CALL. A mode not in entryValues leaves no entry selected.
	 */
	private ListPreference createAudioModesPreference() {
		String[] entries = new String[]{ "Auto", "MODE_IN_CALL", "MODE_NORMAL" };
		String[] entryValues = new String[]{ "-1", "2", "0" };
		
		ListPreference listPreference = new ListPreference(this);
		
		listPreference.setKey(AUDIO_MODES_KEY);
		listPreference.setTitle(AUDIO_MODES_TITLE);
		listPreference.setEntries(entries);
		listPreference.setEntryValues(entryValues);
		listPreference.setValue(String.valueOf(PJSIPAudioDevices.getConfigurationForThisDevice().audioMode()));
		listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the chosen entry value string, so parseInt only ever sees "-1", "2"
				// or "0".
				String value = (String) newValue;
				int audioMode = Integer.parseInt(value);
				PJSIPAudioDevices.getConfigurationForThisDevice().audioMode(audioMode);
				// Returning true lets the ListPreference keep and show the new value.
				return true;
			}
		});
		return listPreference;
	}

	/**
	 * Labels map to codes out of order: Use if available is 1, Force use is 2 and Dont use is 0.
	 */
	private Preference createOpenslPreference() {
		String[] entries = new String[]{ "Use if available", "Force use", "Dont use" };
		String[] entryValues = new String[]{ "1", "2", "0" };
		
		ListPreference listPreference = new ListPreference(this);
		
		listPreference.setKey(OPENSL_KEY);
		listPreference.setTitle(OPENSL_TITLE);
		listPreference.setEntries(entries);
		listPreference.setEntryValues(entryValues);
		listPreference.setValue(String.valueOf(PJSIPAudioDevices.getConfigurationForThisDevice().openSL()));
		listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String value = (String) newValue;
				// Despite its name, audioMode here holds the OpenSL code, e.g. 2 after Force use
				// is picked.
				int audioMode = Integer.parseInt(value);
				PJSIPAudioDevices.getConfigurationForThisDevice().openSL(audioMode);
				return true;
			}
		});
		return listPreference;
	}
	
	/**
	 * Builds a nested screen with one checkbox per hack flag; the flag values 1, 2 and 4 are
	 * single distinct bits.
	 */
	private Preference createHacksPreference() {
		String[] names = new String[]{ "HACK_SGS", "HACK_TONE", "HACK_SPEAKER" };
		String[] values = new String[]{ "1", "2", "4" };
		
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		
		screen.setKey(HACKS_SCREEN_KEY);
		screen.setTitle(HACKS_SCREEN_TITLE);
		
		for (int i = 0; i < values.length; i++) {
			String name = names[i];
			// The flag value doubles as the checkbox summary, the only per-box data the listener
			// reads back, since these boxes have no keys.
			String summary = values[i];
			CheckBoxPreference checkBox = new CheckBoxPreference(this);
			checkBox.setTitle(name);
			checkBox.setSummary(summary);
			// A box starts checked only if the configuration already reports that flag as enabled.
			checkBox.setChecked(PJSIPAudioDevices.getConfigurationForThisDevice().isHackEnabled(Integer.parseInt(summary)));
			checkBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean checked = (Boolean) newValue;
					// Reading the flag from the clicked preference's summary lets identical
					// listener code serve every box; unchecking HACK_TONE parses "2" and calls
					// removeHacks(2).
					String summary = preference.getSummary().toString();
					if (checked) {
						PJSIPAudioDevices.getConfigurationForThisDevice().addHacks(Integer.parseInt(summary));
					} else {
						PJSIPAudioDevices.getConfigurationForThisDevice().removeHacks(Integer.parseInt(summary));
					}
					// Returning true lets the checkbox take its new checked state.
					return true;
				}
			});
			screen.addPreference(checkBox);
		}
		return screen;
	}
	
	
	/**
	 * Offers only Auto (-1) and MIC (0); any other stored source shows no selected entry.
	 */
	private Preference createAudioSourcePreference() {
		String[] entries = new String[]{ "Auto", "MIC" };
		String[] entryValues = new String[]{ "-1", "0" };
		
		ListPreference listPreference = new ListPreference(this);
		
		listPreference.setKey(AUDIO_SOURCE_KEY);
		listPreference.setTitle(AUDIO_SOURCE_TITLE);
		listPreference.setEntries(entries);
		listPreference.setEntryValues(entryValues);
		listPreference.setValue(String.valueOf(PJSIPAudioDevices.getConfigurationForThisDevice().audioSource()));
		listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String value = (String) newValue;
				int audioSource = Integer.parseInt(value);
				PJSIPAudioDevices.getConfigurationForThisDevice().audioSource(audioSource);
				return true;
			}
		});
		return listPreference;
	}

	/**
	 * Default maps to 0 and MONO to 1; the stored channel number is matched as a string.
	 */
	private Preference createRecChannelPreference() {
		String[] entries = new String[]{ "Default", "MONO" };
		String[] entryValues = new String[]{ "0", "1" };
		
		ListPreference listPreference = new ListPreference(this);
		
		listPreference.setKey(REC_CHANNEL_KEY);
		listPreference.setTitle(REC_CHANNEL_TITLE);
		listPreference.setEntries(entries);
		listPreference.setEntryValues(entryValues);
		listPreference.setValue(String.valueOf(PJSIPAudioDevices.getConfigurationForThisDevice().recChannel()));
		listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String value = (String) newValue;
				int recChannel = Integer.parseInt(value);
				PJSIPAudioDevices.getConfigurationForThisDevice().recChannel(recChannel);
				return true;
			}
		});
		return listPreference;
	}
	
	/**
	 * Unlike the list preferences, this one passes the checkbox's boolean straight to audioFocus
	 * without parsing.
	 */
	private Preference createAudioFocusPreference() {
		CheckBoxPreference checkBox = new CheckBoxPreference(this);
		checkBox.setKey(AUDIO_FOCUS_KEY);
		checkBox.setTitle(AUDIO_FOCUS_TITLE);
		checkBox.setChecked(PJSIPAudioDevices.getConfigurationForThisDevice().isAudioFocusEnabled());
		checkBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean checked = (Boolean) newValue;
				boolean audioFocus = checked;
				PJSIPAudioDevices.getConfigurationForThisDevice().audioFocus(audioFocus);
				return true;
			}
		});
		return checkBox;
	}
	
}
