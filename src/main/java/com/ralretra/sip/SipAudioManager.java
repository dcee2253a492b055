/*
 * Plays and stops call audio. The dialing tone and hold music share the single mediaPlayer field,
 * while ringing and vibration each run in their own RingerThread. Short sounds use a Ringtone, and
 * volume, speaker and mute calls go to AudioManager or the SIP service. Each start method acts
 * only while its field is null and each stop releases it and clears it, so calls must alternate
 * start, stop. Because of the shared player, starting hold music while the dialing tone plays does
 * nothing, and stopDialing also ends hold music.
 */
package com.ralretra.sip;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;

public final class SipAudioManager
  extends AbstractSipMediaManager
{
  protected AudioManager audioManager;
  protected Context context;
  protected MediaPlayer mediaPlayer;
  /**
   * Non-null while a ringing loop is running; stopRinging clears it.
   */
  protected RingerThread ringtoneThread;
  protected Vibrator vibrator;
  /**
   * Non-null while a vibrate-only loop is running; stopVibrating clears it.
   */
  protected RingerThread vibrateThread;
  
  SipAudioManager(Context paramContext)
  {
    this.context = paramContext;
    this.audioManager = ((AudioManager)this.context.getSystemService("audio"));
    this.vibrator = ((Vibrator)this.context.getSystemService("vibrator"));
  }
  
  private Uri getResourceUri(int paramInt)
  {
    return Uri.parse(String.format("android.resource://%s/%d", new Object[] { this.context.getPackageName(), Integer.valueOf(paramInt) }));
  }
  
  private Ringtone getRingtone(Uri paramUri)
  {
    Ringtone localRingtone = RingtoneManager.getRingtone(this.context, paramUri);
    if (localRingtone == null) {
      // Type 2 is RingtoneManager.TYPE_NOTIFICATION, so a URI that cannot be resolved falls back
      // to the default notification sound.
      localRingtone = RingtoneManager.getRingtone(this.context, RingtoneManager.getDefaultUri(2));
    }
    return localRingtone;
  }
  
  /**
   * Stop and release sit in separate try blocks, so a failing stop still lets release free the
   * player.
   */
  static void releaseMediaPlayer(MediaPlayer paramMediaPlayer)
  {
    if (paramMediaPlayer != null)
    {
      try
      {
        paramMediaPlayer.stop();
      }
      catch (Exception localException1)
      {
        Log.w("SipAudioManager error stoping media player: " + localException1);
      }
      try
      {
        paramMediaPlayer.release();
      }
      catch (Exception localException2)
      {
        Log.w("SipAudioManager error releasing media player: " + localException2);
      }
    }
  }
  
  @Override
  public final void decreaseRingVolume()
  {
    // Stream 2 is STREAM_RING, -1 lowers it one step, and flag 1 shows the system volume UI.
    this.audioManager.adjustStreamVolume(2, -1, 1);
  }
  
  @Override
  public final void decreaseVoiceVolume()
  {
    // Stream 0 is STREAM_VOICE_CALL, the in-call volume.
    this.audioManager.adjustStreamVolume(0, -1, 1);
  }
  
  @Override
  public final boolean isCallMuted(int paramInt)
  {
    boolean bool = false;
    try
    {
      // Any failure reaching the service reports the call as not muted.
      bool = SipManager.getService().isCallMuted(paramInt);
    }
    catch (Exception localException) {}
    return bool;
  }
  
  @Override
  public final boolean isSpeakerphoneOn()
  {
    return this.audioManager.isSpeakerphoneOn();
  }
  
  @Override
  public final void increaseRingVolume()
  {
    this.audioManager.adjustStreamVolume(2, 1, 1);
  }
  
  @Override
  public final void increaseVoiceVolume()
  {
    this.audioManager.adjustStreamVolume(0, 1, 1);
  }
  
  @Override
  public final void onDisconnected() {}
  
  @Override
  public final void attach(SipManager2 paramSipManager2)
  {
    super.attach(paramSipManager2);
  }
  
  @Override
  public final void detach()
  {
    super.detach();
  }
  
  @Override
  public final void playRingtone()
  {
    Context localContext = this.context;
    Vibrator localVibrator = (Vibrator)localContext.getSystemService("vibrator");
    // Ringer mode 0 is silent, so the 200 ms pulse runs in vibrate and normal modes. The tone
    // played is the SMS ringtone from settings.
    if ((localVibrator != null) && (((AudioManager)localContext.getSystemService("audio")).getRingerMode() != 0)) {
      localVibrator.vibrate(200L);
    }
    Ringtone localRingtone = null;
    Uri localUri = VippieApplication.getSettings().getSmsRingtoneUri();
    if (localUri != null) {
      localRingtone = getRingtone(localUri);
    }
    if (localRingtone != null) {
      localRingtone.play();
    }
  }
  
  @Override
  public final void playSentSmsSound()
  {
    Ringtone localRingtone = null;
    Uri localUri = getResourceUri(R.raw.sent_sms);
    if (localUri != null) {
      localRingtone = getRingtone(localUri);
    }
    if (localRingtone != null) {
      localRingtone.play();
    }
  }
  
  @Override
  public final void setCallMuted(int paramInt, boolean paramBoolean)
  {
    try
    {
      SipManager.getService().setCallMute(paramInt, paramBoolean);
    }
    catch (Exception localException)
    {
      Log.e(localException);
    }
  }
  
  @Override
  public final void setSpeakerphoneOn(boolean paramBoolean)
  {
    this.audioManager.setSpeakerphoneOn(paramBoolean);
  }
  
  @Override
  public final synchronized void startDialing()
  {
    Log.d("SipAudioManager - Start dialing");
    // The check makes a second call a no-op while the dialing tone or hold music is playing.
    if (this.mediaPlayer == null)
    {
      this.mediaPlayer = new MediaPlayer();
      this.mediaPlayer.setAudioStreamType(0);
      try
      {
        this.mediaPlayer.setDataSource(this.context, getResourceUri(R.raw.dialing));
        this.mediaPlayer.prepare();
        this.mediaPlayer.setVolume(0.8F, 0.8F);
      }
      catch (Exception localException)
      {
        // On failure the player is released and the field cleared, so a later startDialing can try
        // again.
        Log.e(localException);
        releaseMediaPlayer(this.mediaPlayer);
        this.mediaPlayer = null;
        return;
      }
      // Looping and start come only after a successful prepare; MediaPlayer rejects start before
      // prepare.
      this.mediaPlayer.setLooping(true);
      this.mediaPlayer.start();
    }
  }
  
  @Override
  public final void startHoldMusic()
  {
    if (this.mediaPlayer == null)
    {
      this.mediaPlayer = new MediaPlayer();
      this.mediaPlayer.setAudioStreamType(0);
      try
      {
        this.mediaPlayer.setDataSource(this.context, getResourceUri(R.raw.onhold));
        this.mediaPlayer.prepare();
        this.mediaPlayer.setVolume(0.8F, 0.8F);
        this.mediaPlayer.setLooping(true);
      }
      catch (Exception localException)
      {
        Log.e("Smth is wrong with start play music on hold", localException);
        releaseMediaPlayer(this.mediaPlayer);
        this.mediaPlayer = null;
        return;
      }
      this.mediaPlayer.start();
    }
  }
  
  @Override
  public final void startRinging()
  {
    // A running ringtone thread is kept, so a repeat call does not start a second ringtone.
    if (this.ringtoneThread == null)
    {
      Uri localUri = VippieApplication.getSettings().getRingtoneUri();
      this.ringtoneThread = new RingerThread(localUri);
      this.ringtoneThread.start();
    }
  }
  
  @Override
  public final synchronized void startVibrating()
  {
    if (this.vibrateThread == null)
    {
      // With a null URI, startPlayer never creates a player, so this thread only vibrates.
      this.vibrateThread = new RingerThread(null);
      this.vibrateThread.start();
    }
  }
  
  @Override
  public final synchronized void stopDialing()
  {
    Log.d("SipAudioManager - Stop dialing");
    if (this.mediaPlayer != null)
    {
      try
      {
        releaseMediaPlayer(this.mediaPlayer);
        this.mediaPlayer = null;
      }
      catch (Exception localException) {}
    }
  }
  
  @Override
  public final void stopHoldMusic()
  {
    if (this.mediaPlayer != null)
    {
      try
      {
        releaseMediaPlayer(this.mediaPlayer);
        this.mediaPlayer = null;
      }
      catch (Exception localException)
      {
        Log.e("Smth is wrong with stop play music on hold", localException);
      }
    }
  }
  
  @Override
  public final void stopRinging()
  {
    if (this.ringtoneThread != null)
    {
      // stopLoop only clears the flag. The thread leaves its loop within about one 100 ms sleep
      // and releases its own player.
      this.ringtoneThread.stopLoop();
      this.ringtoneThread = null;
    }
  }
  
  @Override
  public final synchronized void stopVibrating()
  {
    if (this.vibrateThread != null)
    {
      this.vibrateThread.stopLoop();
      this.vibrateThread = null;
    }
  }
  
  /**
   * Used by RingerThread. On failure the returned player has already been released, or is null if
   * the constructor threw.
   */
  final MediaPlayer startMediaPlayer(Uri paramUri, int paramInt)
  {
    MediaPlayer localMediaPlayer = null;
    try
    {
      localMediaPlayer = new MediaPlayer();
      Log.d("SipAudioManager playing with media player: " + paramUri);
      localMediaPlayer.setDataSource(this.context, paramUri);
      localMediaPlayer.setAudioStreamType(paramInt);
      localMediaPlayer.setLooping(true);
      localMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
      {
        @Override
        public final void onCompletion(MediaPlayer paramAnonymousMediaPlayer)
        {
          Log.d("SipAudioManager releasing media player on completion");
          SipAudioManager.releaseMediaPlayer(paramAnonymousMediaPlayer);
        }
      });
      localMediaPlayer.prepare();
      localMediaPlayer.start();
    }
    catch (Exception localException)
    {
      Log.w("SipAudioManager error starting media player");
      releaseMediaPlayer(localMediaPlayer);
    }
    return localMediaPlayer;
  }
  
  private final class RingerThread
    extends Thread
  {
    /**
     * volatile because stopLoop writes it from the caller's thread while run reads it on the
     * ringer thread.
     */
    private volatile boolean looping = false;
    private MediaPlayer player = null;
    private Uri uri = null;
    private boolean vibrateEnabled = false;
    
    public RingerThread(Uri paramUri)
    {
      this.uri = paramUri;
      // Every RingerThread has vibration on, the ringing thread included.
      this.vibrateEnabled = true;
    }
    
    public final synchronized void stopLoop()
    {
      this.looping = false;
    }
    
    @Override
    public final synchronized void start()
    {
      // The flag is set before the thread starts, so run sees true on entry.
      this.looping = true;
      super.start();
    }
    
    @Override
    public final void run()
    {
      if (this.looping)
      {
        // The starting mode is kept so the loop can detect a later change of ringer mode.
        int ringerMode = SipAudioManager.this.audioManager.getRingerMode();
        startPlayer();
        while (this.looping)
        {
          int tick = -1;
          try
          {
            while (this.looping)
            {
              int currentRingerMode = SipAudioManager.this.audioManager.getRingerMode();
              try
              {
                Thread.sleep(100L);
                // Two vibration pulses per cycle of 19 ticks of 100 ms
                if ((this.vibrateEnabled) && (currentRingerMode != 0))
                {
                  // Ticks 0 and 6 each start a 300 ms pulse. At 18 the counter returns to -1, so
                  // the next increment restarts at 0, giving one cycle of about 1.9 s. In silent
                  // mode (0) the counter does not advance.
                  if (++tick == 0) {
                    SipAudioManager.this.vibrator.vibrate(300L);
                  } else if (tick == 6) {
                    SipAudioManager.this.vibrator.vibrate(300L);
                  } else if (tick == 18) {
                    tick = -1;
                  }
                }
              }
              catch (InterruptedException localInterruptedException)
              {
                // An interrupt does not end the thread; only stopLoop does.
                localInterruptedException.printStackTrace();
              }
              if (ringerMode != currentRingerMode)
              {
                // Resume the ringtone once the ringer is back to normal mode
                if (currentRingerMode == 2) {
                  startPlayer();
                }
                ringerMode = currentRingerMode;
              }
            }
          }
          catch (IllegalStateException localIllegalStateException)
          {
            // After an IllegalStateException the outer loop re-enters the inner one while looping
            // is still true, restarting the vibration cycle at tick -1.
            Log.e(localIllegalStateException);
          }
        }
        // The player is released on the ringer thread once looping ends.
        if (this.player != null)
        {
          this.player.release();
          this.player = null;
        }
      }
    }
    
    private void startPlayer()
    {
      if ((this.uri != null) && (this.player == null))
      {
        // Stream 0 plays the ringtone on STREAM_VOICE_CALL when that setting is on; otherwise
        // stream 2, STREAM_RING.
        int streamType = VippieApplication.getSettings().isRingtoneOnVoiceStream() ? 0 : 2;
        this.player = SipAudioManager.this.startMediaPlayer(this.uri, streamType);
      }
    }
  }
}
