/*
 * Shows a task's alarm screen, either as a pop-up or inside the app, and lets the user snooze the
 * task, close it or use the base viewer's buttons. In pop-up mode onActivityCreated lifts the
 * keyguard, and updateFields plays the alert sound and vibration once the task data arrives. The
 * secondary button opens a list of snooze times; a chosen time moves the task's alarm forward from
 * now, shows a toast and finishes the screen. onDestroy undoes the keyguard change and releases
 * the media player.
 */
package com.galnerex.android.taskmanager;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormat;
import java.util.Date;

import app.dialog.TimeAndDatePickerDialog;
import app.model2.TimeDateSettings;
import app.res.PrimaryResourceIds;
import app.res.ViewResIds;
import app.util.DurationFormatter;
import app.util.PrefUtils;
import app.util.TaskManagerUtilities;
import androidx.preference.PreferenceManager;
import res.ListItemRes;

public class AlarmTaskFragment extends TaskScreenFragment {

	private static final String TAG = "TaskAlarmFragment";

	/**
	 * Created by playPopupSound and released in onDestroy; it stays null when no sound is played.
	 */
	private MediaPlayer		mediaPlayer = null;
	/**
	 * Only set in pop-up mode; onDestroy re-enables it if it is non-null.
	 */
	private KeyguardManager.KeyguardLock	keyguardLock = null;
	/**
	 * Guards updateFields so the sound plays at most once per fragment, even when the fields are
	 * refreshed again.
	 */
	private boolean			popupSoundPlayed = false;
	
	// ==============================================
	// Displays a date and time picker for a custom snooze.
	// ==============================================
	private void openCustomSnoozeDialog() {
		// Fallback snooze of 1,200,000 ms, which is 20 minutes, used if the preference cannot be
		// read.
		long defaultSnooze = 1200000L;
		try {
			defaultSnooze = PrefUtils.readLongPref(PreferenceManager.getDefaultSharedPreferences(getActivity()), "snooze_time_pref", defaultSnooze);
		}catch(Exception e) {
			Log.e(TAG, "openSnoozeDialog: Error getting default snooze length: " + e);
		}

		TimeAndDatePickerDialog.OnPickListener pickHandler = new TimeAndDatePickerDialog.OnPickListener ()  {
			@Override
			public void onPick(Long date) {
				// Only future times are accepted; a past or current time shows a toast and leaves
				// the alarm unchanged, so the screen stays open.
				if(date > System.currentTimeMillis()) {
					taskDataFragment.taskData.setAlarmTime(getActivity(), date);
					Date d = new Date(date);
					DateFormat df = dateFormatPrefs.getDateTimeFormat(TimeDateSettings.DateFormatStyle.SHORT_DATE_TIME);
					Toast.makeText(getActivity(),
							getString(PrimaryResourceIds.snoozedUntil) + df.format(d),
							Toast.LENGTH_LONG).show();
					finishWithCurrentTask();
				}else {
					Toast.makeText(getActivity(),
							getString(PrimaryResourceIds.timeNotInFuture),
							Toast.LENGTH_LONG).show();
				}
			}
		};
		
		// The picker opens preset to now plus the default snooze length, for example 20 minutes
		// from now.
		TimeAndDatePickerDialog dialog = new TimeAndDatePickerDialog(getActivity(),
				TaskManagerUtilities.getCurrentThemeColorId(getActivity()),
				pickHandler,
				System.currentTimeMillis() + defaultSnooze);
		
		dialog.setLimitToFuture(true);
		dialog.setShowClearButton(false);
		dialog.show();
	}

	// ==============================================
	// Displays a snooze dialog for the user to select.
	// ==============================================
	private void openSnoozeDialog() {
		long defaultSnooze = 1200000L;
		try {
			defaultSnooze = PrefUtils.readLongPref(PreferenceManager.getDefaultSharedPreferences(getActivity()), "snooze_time_pref", defaultSnooze);
		}catch(Exception e) {
			Log.e(TAG, "openSnoozeDialog: Error getting default snooze length: " + e);
		}
		
		try {
			// setup temp arrays
			long[] snoozeTimes = {
					(5*60000L), //5min
					(10*60000L), //10min
					(30*60000L), //30min
					(60*60000L), //1hr
					(2*(60*60000L)), //2hrs
					(4*(60*60000L)), //4hrs
					(8*(60*60000L)), //8hrs
					(24*(60*60000L)), //24hrs
					(7*(24*(60*60000L))) //1week
			};
			
			// Holds up to nine fixed times plus one custom default. The names array adds three
			// slots: separator (index 9), custom (10) and cancel (11). The separator slot at index
			// 9 is also written by the tenth time entry when the custom default is inserted.
			long[] menuTimes = new long[10];
			CharSequence[] menuNames = new CharSequence[12];
			
			// add separator item
			menuNames[menuNames.length-3] = "";
			
			// add custom item
			menuNames[menuNames.length-2] = getString(PrimaryResourceIds.customSnooze);
			
			// add cancel item
			menuNames[menuNames.length-1] = getString(PrimaryResourceIds.cancel);
			
			// Marks which row is preselected; it stays 0 when the default snooze is zero or
			// negative.
			int defaultIndex = 0;
			
			// The preference value is merged into the sorted list at its ordered place. For a
			// 20-minute default: 5 and 10 minutes go to rows 0 and 1, then 30 minutes is the first
			// value of at least 20, so 20 minutes is inserted at row 2 and preselected, giving ten
			// time rows. For a 30-minute default, the matching row 2 is only preselected and nine
			// rows remain.
			boolean setCustomValue = defaultSnooze > 0;
			int index = 0;
			
		    for(long value : snoozeTimes) {
		    	if(setCustomValue && (value >= defaultSnooze)) {
		    		setCustomValue = false;
		    		if(value != defaultSnooze) {
				    	menuTimes[index] = defaultSnooze;
				    	menuNames[index] = getString(PrimaryResourceIds.snoozeForPrefix) + DurationFormatter.formatDuration(getResources(), menuTimes[index]);
						defaultIndex = index;
						index += 1;
		    		}else {
		    			defaultIndex = index;
		    		}
		    	}
		    	menuTimes[index] = value;
		    	menuNames[index] = getString(PrimaryResourceIds.snoozeForPrefix) + DurationFormatter.formatDuration(getResources(), menuTimes[index]);
				index += 1;
		    }
			
		    // A default longer than every fixed value (more than one week) was never inserted in
		    // the loop, so it is appended last, at row 9, and preselected.
		    if(setCustomValue) {
		    	menuTimes[index] = defaultSnooze;
		    	menuNames[index] = getString(PrimaryResourceIds.snoozeForPrefix) + DurationFormatter.formatDuration(getResources(), menuTimes[index]);
				defaultIndex = index;
				index += 1;
		    }
		    
		    // number of snooze time items in the menu
		    final int itemCount = index;
		    
		    // create adapter
		    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(), ListItemRes.singleChoiceItem, menuNames);
	
		    DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int position) {
			    	dialog.dismiss();
			    	if(position < itemCount) {
				    	long newAlarmTime = System.currentTimeMillis() + menuTimes[position];
				    	taskDataFragment.taskData.setAlarmTime(getActivity(), newAlarmTime);
				    	Date d = new Date(newAlarmTime);
						DateFormat dateFormat = dateFormatPrefs.getDateTimeFormat(TimeDateSettings.DateFormatStyle.SHORT_DATE_TIME);
						Toast.makeText(getActivity(),
								getString(PrimaryResourceIds.snoozedUntil) + dateFormat.format(d),
								Toast.LENGTH_LONG).show();
				    	finishWithCurrentTask();
			    	}else if(position == (menuNames.length-2)) {
			    		openCustomSnoozeDialog();
			    	}
			    }
		    };
		    
		    new AlertDialog.Builder(getActivity())
			    	.setTitle(getActivity().getString(PrimaryResourceIds.snoozeTitle))
				    .setSingleChoiceItems(adapter, defaultIndex, clickHandler)
				    .show();
		    
		} catch (Exception e) {
			Log.e(TAG, "Error setting snooze: " + e);
			final long newAlarmTime = System.currentTimeMillis() + defaultSnooze;
			
			taskDataFragment.taskData.setAlarmTime(getActivity(), newAlarmTime);
	    	Date d = new Date(newAlarmTime);
			DateFormat df = dateFormatPrefs.getDateTimeFormat(TimeDateSettings.DateFormatStyle.SHORT_DATE_TIME);
			Toast.makeText(getActivity(),
					getString(PrimaryResourceIds.snoozedUntil) + df.format(d),
					Toast.LENGTH_LONG).show();
			finishWithCurrentTask();
		}
	}
	
	/**
	 * Plays the pop-up alert unless it is quiet time or the arguments ask to mute it. Any
	 * exception is logged, and the played flag is still set so no retry follows.
	 */
	private void playPopupSound() {
		try {
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			
			if(!TaskManagerUtilities.isQuietTime(preferences)) {
				Bundle arguments = getArguments();
				if(!arguments.getBoolean("ALARM_MUTE_POPUP", false)) {
					final boolean prefsVibrateOn = preferences.getBoolean("popup_vibrate_pref", false);
					final int vibrateMode = taskDataFragment.taskData.getAlarm().getVibrateSettingValue();
					// Vibrate mode 2 always vibrates; mode 0 follows the global vibrate
					// preference; any other mode never vibrates.
					if((vibrateMode == 2)
							|| ((prefsVibrateOn == true) && (vibrateMode == 0))) {
						final Vibrator v = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
						final int v_len = 100;
						final int v_rest = 400;
						final int v_rep = 700;
						// Android reads this as wait 100 ms, then alternates on and off: 400 on,
						// 700 off, 400 on, 700 off, 400 on. The -1 below plays the pattern once
						// without repeating.
						final long[] vibrate = {v_len, v_rest, v_rep, v_rest, v_rep, v_rest}; 
						v.vibrate(vibrate, -1);
					}
					
					// Default when the preference is unset is the system's default notification
					// sound.
					final String prefsRingtone = preferences.getString("popup_ringtone_pref", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
					String ringtone = taskDataFragment.taskData.getAlarm().getRingtone();
					
					final boolean prefsLoopingOn = preferences.getBoolean("popup_loop_sound_pref", false);
					final int loopMode = taskDataFragment.taskData.getAlarm().getSoundSettingValue();
					// Looping follows the same rule as vibration: mode 2 forces it, mode 0 defers
					// to the preference.
					boolean looping = (loopMode == 2) || (prefsLoopingOn && (loopMode == 0));
					
					mediaPlayer = new MediaPlayer();
		
				    mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
					mediaPlayer.setLooping(looping);
		
				    // A null task ringtone means use the preference ringtone. An empty or
				    // quoted-empty value means silent, so the player is released and nulled, which
				    // skips prepare and start.
				    if(ringtone == null) {
				    	mediaPlayer.setDataSource(getActivity(), Uri.parse(prefsRingtone));
				    }else if(ringtone.equals("") || ringtone.equals("''") ) {
				    	mediaPlayer.release();
				    	mediaPlayer = null;
				    }else {
				    	mediaPlayer.setDataSource(getActivity(), Uri.parse(ringtone));
				    }

				    if(mediaPlayer != null) {
						mediaPlayer.prepare();
						mediaPlayer.start();
				    }
				}
			}
	    } catch (Exception e) {
	    	Log.e(TAG, "playNotificationAlert: Error playing notification for pop-up view: " + e);
	    }

	    popupSoundPlayed = true;
	}

	@Override
	public void onActivityCreated(Bundle args) {
		// Assigned before calling the base implementation, so the value is already set during that
		// call.
		taskDataLoadMode = 3;
		super.onActivityCreated(args);
		
		// If we are in pop-up mode then unlock the keyguard.
		if(getArguments().getBoolean("ALARM_POPUP", false)) {
			try{
				final KeyguardManager kgm = (KeyguardManager)getActivity().getSystemService(Context.KEYGUARD_SERVICE);
				keyguardLock = kgm.newKeyguardLock("keyguard");
				keyguardLock.disableKeyguard();
			} catch (Exception e) {
				Log.e(TAG, "onActivityCreated: Error:" + e);
			};
			getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
	}
	
	@Override
	protected void setWindowTitle() {
		try{
			// A missing count reads as 0. Above one the count is prefixed, e.g. 3 gives "( 3 )"
			// followed by the alarm title.
			int alarmCount = getArguments().getInt("ALARM_POPUP_COUNT");
			String mainTitle = (alarmCount > 1) ?
					"( " + String.valueOf(alarmCount) + " )" + getString(PrimaryResourceIds.alarmTitle) : getString(PrimaryResourceIds.alarmTitle);
			((TextView)rootView.findViewById(ViewResIds.titleText)).setText(mainTitle);
			((ImageView)rootView.findViewById(ViewResIds.titleIcon)).setImageResource(android.R.drawable.ic_popup_reminder);
		} catch (Exception e) {
			Log.e(TAG, "setWindowTitle: Error updating icon: " + e);
		}
	}

	@Override
	protected void initButtons(View rootView) {
		menuButton = (ImageButton)rootView.findViewById(ViewResIds.menuButton);
		menuButton.setOnClickListener(this);
		registerForContextMenu(menuButton);
		
		Button button = (Button)rootView.findViewById(ViewResIds.closeButton);
		button.setOnClickListener(this);
		
		// Primary and close clicks go to the base onClick. The secondary button is forced visible
		// because onClick here turns it into the snooze button, and the tertiary button is hidden.
		primaryButton = (Button)rootView.findViewById(ViewResIds.primaryButton);
		primaryButton.setOnClickListener(this);
		
		tertiaryButton = (Button)rootView.findViewById(ViewResIds.tertiaryButton);
		tertiaryButton.setVisibility(View.GONE);
		tertiaryButton.setOnClickListener(this);

		secondaryButton = (Button)rootView.findViewById(ViewResIds.secondaryButton);
		secondaryButton.setVisibility(View.VISIBLE);
		secondaryButton.setOnClickListener(this);

		// The viewer's edit and complete buttons are handled by TaskScreenFragment.onClick.
		rootView.findViewById(ViewResIds.edit_button).setOnClickListener(this);
		rootView.findViewById(ViewResIds.edit_image_button).setOnClickListener(this);
		rootView.findViewById(ViewResIds.complete_image_button).setOnClickListener(this);
	}

	/**
	 * Releases what pop-up mode acquired before the base teardown runs: the keyguard lock and a
	 * playing or prepared player.
	 */
	@Override
	public void onDestroy() {
		if(keyguardLock != null) {
			try {
				keyguardLock.reenableKeyguard();
			}catch(Exception e) {
				Log.e(TAG, "onDestroy: Error:" + e);
			}
		}
		if(mediaPlayer != null) {
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void updateFields() {
		super.updateFields();
		
		if(taskDataFragment.taskData != null) {
			// A task that is already completed closes the alarm screen straight away, without
			// sound.
			if(taskDataFragment.taskData.getCompleted() > 0) {
				finishWithCurrentTask();
				return;
			}
			if(popupSoundPlayed == false) {
				if(getArguments().getBoolean("ALARM_POPUP", false)) {
					playPopupSound();
				}
			}
		}else {
			Log.w(TAG, "updateScreen: WARNING: Task data is null.");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == secondaryButton) {
			openSnoozeDialog();
		}else {
			super.onClick(v);
		}
	}
}
