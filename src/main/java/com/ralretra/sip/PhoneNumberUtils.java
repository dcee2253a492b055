/*
 * Rewrites dial strings between typed, digits-only and display forms. keepDialDigits cleans the
 * input first. normalizeNumber then puts the country code in front: for defaultCountryCode it uses
 * its own rules, dropping a leading 0 and, if the next two digits are in areaCodes, those too; for
 * any other code it uses toNationalFormat. prependPrefix builds "+"-led strings for
 * libphonenumber, and formatForDisplay, regionForNumber, nationalNumberOf and countryCodeOf parse
 * those. dialPrefixOf tells which of +, 00 or 011 a number starts with. Parse failures are caught,
 * so these methods fall back to their input or to null instead of throwing.
 */
package com.ralretra.sip;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ralretra.commons.util.Log;

public final class PhoneNumberUtils
{

   private static PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

   /**
    * Public and mutable. normalizeNumber takes its special branch only when the given countryCode
    * equals this value.
    */
   public static String defaultCountryCode = "55";
   /**
    * Two-digit prefixes that normalizeNumber drops after it removes a single leading 0 for the
    * default country code.
    */
   private static String areaCodes[] = new String[] { "12", "13", "14", "15", "16", "17", "18", "19", "21", "23", "24", "25", "26", "27", "28", "29", "31", "32", "34", "35", "36", "38", "41", "42", "43", "45", "46", "47", "48", "49", "51", "52", "53",
         "54", "56", "57", "58", "61", "62", "63", "64", "65", "67", "69", "71", "72", "75", "81", "84", "85", "89", "91", "95", "96", "98" };

   /**
    * With countryCode equal to defaultCountryCode "55": "0 21 3456-7890" becomes "02134567890",
    * loses its 0, then loses the listed 21 and ends as "5534567890". "+5512345" becomes "5512345",
    * and "12345" becomes "5512345". A null input gives an empty string.
    */
   public static String normalizeNumber(String numberWithPrefix, String countryCode)
   {
      String number;
      if (numberWithPrefix != null)
      {
         boolean hasIntPrefix = numberWithPrefix.startsWith("int");
         if (hasIntPrefix)
         {
            // replace removes every "int" in the string, not only the leading one. The prefix is
            // added back once the number is normalized.
            numberWithPrefix = numberWithPrefix.replace("int", "");
         }
         number = keepDialDigits(numberWithPrefix);
         if (countryCode.equals(defaultCountryCode))
         {
            if (number.startsWith("+"))
            {
               number = number.substring(1);
            }
            else if (number.startsWith("00"))
            {
               number = number.substring(2);
            }
            else if (number.startsWith("0"))
            {
               number = number.substring(1);
               boolean hasAreaCode = false;
               for (String areaCode : areaCodes)
               {
                  if (number.startsWith(areaCode))
                  {
                     hasAreaCode = true;
                     break;
                  }
               }
               if (hasAreaCode)
               {
                  number = number.substring(2);
               }
               number = countryCode + number;
            }
            else if (!number.startsWith(countryCode))
            {
               number = countryCode + number;
            }
         }
         else
         {
            number = toNationalFormat(number, countryCode);
         }
         if (hasIntPrefix)
         {
            number = "int" + number;
         }
      }
      else
      {
         number = "";
      }

      return number;
   }

   /**
    * The checks are separate ifs, so several can apply in turn. With countryCode "48", "+0048123"
    * loses "+", then "00", then the leading "48", giving "123". replaceFirst reads countryCode as
    * a regular expression.
    */
   public static String stripDialPrefix(String number, String countryCode)
   {
      if (number.startsWith("+"))
      {
         number = number.substring(1);
      }
      if (number.startsWith("00"))
      {
         number = number.substring(2);
      }
      if (number.startsWith("011"))
      {
         number = number.substring(3);
      }
      if (number.startsWith("0"))
      {
         number = countryCode + number.substring(1);
      }
      if (number.startsWith(countryCode))
      {
         number = number.replaceFirst(countryCode, "");
      }
      return number;
   }

   /**
    * Keeps only digits, '*' and '#'. A '+' anywhere in the input becomes one leading '+', so "+48
    * (12) 345-67" gives "+481234567".
    */
   public static String keepDialDigits(String number)
   {
      if (number.contains("+"))
      {
         return "+" + number.replaceAll("[^0-9*#]", "");
      }
      else
      {
         return number.replaceAll("[^0-9*#]", "");
      }
   }

   /**
    * Leaves the number led by country-code digits and no dial prefix. With "48": "0612345" becomes
    * "48612345", "0048612" becomes "48612", and "612" becomes "48612". A number containing '*' is
    * returned as given.
    */
   private static String toNationalFormat(String number, String countryCode)
   {
      if (!number.contains("*"))
      {
         if (number.startsWith("+"))
         {
            number = number.substring(1);
         }
         else if (number.startsWith("00"))
         {
            number = number.substring(2);
         }
         else if (number.startsWith("011"))
         {
            number = number.substring(3);
         }
         else if (number.startsWith("0"))
         {
            number = countryCode + number.substring(1);
         }
         else if (!number.startsWith(countryCode))
         {
            number = countryCode + number;
         }
      }
      return number;
   }

   /**
    * Callers pass "" as countryCode so that only the dial prefix is swapped; for example,
    * "0048123456789" with prefix "+" becomes "+48123456789".
    */
   public static String prependPrefix(String number, String countryCode, String prefix)
   {
      number = keepDialDigits(number);
      if (number.startsWith(countryCode))
      {
         return prefix + countryCode + toNationalFormat(number, countryCode);
      }
      else
      {
         return prefix + toNationalFormat(number, countryCode);
      }
   }

   /**
    * Formats a number in international style for display; numbers containing '*' are returned unchanged.
    */
   public static String formatForDisplay(String number, String countryCode)
   {
      if (!TextUtils.isEmpty(number) && !number.contains("*"))
      {
         try
         {
            String prefix = dialPrefixOf(number);
            String formatted;
            if (prefix.isEmpty())
            {
               // Without a dial prefix the number counts as national. "+" and countryCode are
               // added for parsing, and the substring cuts the leading "+", the code and the space
               // after it from the INTERNATIONAL format.
               Phonenumber.PhoneNumber parsed = phoneUtil.parse(prependPrefix(number, countryCode, "+"), "");
               formatted = phoneUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).substring(countryCode.length() + 2);
            }
            else
            {
               // A number that starts with "+" is parsed from its own country code, so "PL" does
               // not affect it. The caller's own prefix, such as "00", then replaces the leading
               // "+".
               Phonenumber.PhoneNumber parsed = phoneUtil.parse(prependPrefix(number, "", "+"), "PL");
               formatted = prefix + phoneUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).substring(1).replace("*", "");
            }
            number = formatted.replaceAll("\\*", "").replace("-", "");

         }
         catch (NumberParseException e)
         {
            // On a parse failure the number is returned exactly as it was passed in.
            Log.w("PhoneNumberVippie falied parsing number:" + e.getMessage());
         }
      }

      return number;
   }

   public static String regionForNumber(String number, String countryCode)
   {
      number = prependPrefix(number, countryCode, "+");
      String iso = null;
      try
      {
         // Two zeros are appended before parsing. Any exception leaves iso as it was, so the
         // method can return null.
         Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number + "00", "");
         iso = phoneUtil.getRegionCodeForNumber(numberProto);
         Log.d("PhoneNumberVippie countryCode " + numberProto.toString() + " iso " + iso);
         if (iso == null)
         {
            // Runs when no region matches the number itself; the region registered for its country
            // calling code is used instead.
            iso = phoneUtil.getRegionCodeForCountryCode(numberProto.getCountryCode());
            Log.d("PhoneNumberVippie iso from CountryCode" + iso);
         }
      }
      catch (Exception e)
      {
      }
      return iso;
   }

   public static String nationalNumberOf(String number)
   {
      // number is rebuilt before the try, so a parse failure returns this "+"-led form rather than
      // the original input.
      number = prependPrefix(number, "", "+");
      try
      {
         Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, "");
         long nationalNumber = numberProto.getNationalNumber();
         Log.d("PhoneNumberVippie nationalNUmber " + nationalNumber);
         number = String.valueOf(nationalNumber);
      }
      catch (Exception e)
      {
      }
      return number;
   }

   public static String countryCodeOf(String number)
   {
      String countryCodeStr = null;
      try
      {
         // Only numbers starting with +, 00 or 011 are parsed. Any other number, or one that fails
         // to parse, gives null.
         boolean hasCountryPrefix = !dialPrefixOf(number).isEmpty();
         if (hasCountryPrefix)
         {
            number = prependPrefix(number, "", "+");
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, "");
            int countryCode = numberProto.getCountryCode();
            Log.d("PhoneNumberVippie countryCode " + countryCode);
            countryCodeStr = String.valueOf(countryCode);
         }
      }
      catch (Exception e)
      {
      }
      return countryCodeStr;
   }

   public static String dialPrefixOf(String number)
   {
      // 00 is tested before 011, but no number can match both. A number with none of the three
      // prefixes gives "".
      if (number.startsWith("+"))
      {
         return "+";
      }
      else if (number.startsWith("00"))
      {
         return "00";
      }
      else if (number.startsWith("011"))
      {
         return "011";
      }
      return "";
   }
}
