/*
 * Holds a fixed codec table and pushes it to the SIP service. clear() sets each codec's enabled
 * flag from the AppSettings entry named by settingsKey, then delegates to the superclass.
 * handleCodec sends a codec's name, effective priority and clockRate through setCodecPriority. The
 * table is static, so every instance shares the same Codec objects and enabled flags.
 */
package com.ralretra.sip;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.settings.AppSettings;
import com.ralretra.sip.CodecList.Codec;

public final class SipCodecSettings extends AbstractSipEventDispatcher
{
   private static final Codec[] codecs = new Codec[]
         {
               new Codec("G729", 2, 0),
               new Codec("G722/16000", 0, 0),
               new Codec("PCMU/8000", 8, 0),
               new Codec("PCMA/8000", 4, 0),
               new Codec("SILK/8000", 0, 0),
               new Codec("SILK/12000", 0, 0),
               new Codec("SILK/16000", 0, 0),
               new Codec("SILK/24000", 0, 0),
               new Codec("GSM/8000", 0, 0),
               new Codec("AMR/8000/1", 0, 0),
               new Codec("AMR-WB/16000/1", 0, 0),
               new Codec("speex/16000", 0, 0),
               new Codec("speex/8000", 0, 0),
               new Codec("ILBC/8000", 0, 0),
               new Codec("opus/48000", 16, 0),
               new Codec("ISAC/16000", 0, 0),
               new Codec("VP8/121", 32, 1),
               new Codec("H264/116", 8, 1)
         };

   protected SipCodecSettings()
   {
   }

   @Override
   public final void setManager(SipManager2 manager)
   {
      super.setManager(manager);
   }

   @Override
   public final void clearManager()
   {
      super.clearManager();
   }

   @Override
   public final Codec[] getCodecs()
   {
      // Returns the static array itself, so changes made through it are seen by every caller.
      return codecs;
   }

   @Override
   public final void clear()
   {
      AppSettings settings = VippieApplication.getSettings().getAppSettings();
      for (Codec codec : codecs)
      {
         boolean videoCodec = codec.clockRate == 1;
         AppSettings.Setting setting;
         if (videoCodec)
         {
            setting = settings.getSetting(settingsKey(codec));
         }
         else
         {
            setting = settings.getSetting(settingsKey(codec));
         }
         // Each codec is enabled as its stored setting says; one without a setting stays enabled.
         codec.enabled = setting == null || Boolean.parseBoolean(setting.value);
      }

      super.clear();
   }

   @Override
   public final void handleCodec(Codec codec)
   {
      try
      {
         Log.i(codec.name + " - priority: " + codec.getEffectivePriority() + " - type: " + codec.clockRate);
         // Errors are logged and not rethrown, so this method never passes an exception to its
         // caller.
         SipManager.getService().setCodecPriority(codec.name, codec.getEffectivePriority(), codec.clockRate);
      }
      catch (Exception ex)
      {
         Log.e(ex);
      }
   }

   private static String settingsKey(Codec codec)
   {
      // Slashes and hyphens become underscores, so "AMR-WB/16000/1" gives
      // "settings_key_AMR_WB_16000_1".
      return ("settings_key_" + codec.name).replace("/", "_").replace("-", "_");
   }

}
