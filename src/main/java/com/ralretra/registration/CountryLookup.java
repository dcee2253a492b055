/*
 * Resolves the country of an international phone number from a resource list of country
 * descriptions. findCountries strips an international dialing prefix, then matchCountries narrows
 * the candidates one code digit at a time through countriesForCode. countriesForCode loads the
 * list into countryNames on first use and keeps it for later calls. Each surviving description is
 * parsed into a CountryEntry holding the name, the numeric code and the trailing prefix text.
 * findCountry picks the entry whose description equals a preselected one, otherwise the first
 * candidate.
 */
package com.ralretra.registration;

import android.content.Context;

import com.ralretra.connect.R;
import com.ralretra.util.StringUtils;

import java.util.ArrayList;

public class CountryLookup {
  
  /**
   * Held so the country list can be read from resources on the first lookup rather than at
   * construction.
   */
  private Context context;
  private String[] countryNames;
  
  public CountryLookup(Context context) {
    this.context = context;
  }
  
  public static boolean hasCountries(CountryEntry[] countries) {
    return (countries != null && countries.length > 0);
  }
  
  /**
   * Returns null when the number has no recognized international prefix. The preselected
   * comparison ignores case but must equal the whole description, so a partial string matches
   * nothing and the first candidate is used instead.
   */
  public final CountryEntry findCountry(String phoneNumber, String preselectedCountry) {
    CountryEntry[] entries = findCountries(phoneNumber);
    CountryEntry foundCountry = null;
    if (!StringUtils.isNull(preselectedCountry)) {
      for (int i = 0; foundCountry == null && entries != null && i < entries.length; i++) {
        if (entries[i].description.equalsIgnoreCase(preselectedCountry)) {
          foundCountry = entries[i];
        }
      }
    }
    if (foundCountry == null && entries != null && entries.length > 0) {
      foundCountry = entries[0];
    }
    
    return foundCountry;
  }
  
  /**
   * Numbers shorter than five characters, or without a leading +, 00 or 011, give null rather than
   * an empty array. For "+493012345" the digits "493012345" are matched.
   */
  public final CountryEntry[] findCountries(String num) {
    String begining = null;
    if (num.length() >= 5) {
      if (num.startsWith("+")) {
        begining = num.substring(1);
      } else if (num.startsWith("00")) {
        begining = num.substring(2);
      } else if (num.startsWith("011")) {
        begining = num.substring(3);
      }
    }
    
    CountryEntry[] matchedCountries = null;
    if (begining != null) {
      matchedCountries = matchCountries(begining);
    }
    
    return matchedCountries;
  }

  private CountryEntry[] matchCountries(String telNumberBegining) {
    assert (telNumberBegining.length() > 5);
    
    /* while more than one country matches, we try with more and more
     * prefix digits
     * */
    String codePrefix = telNumberBegining.substring(0, Math.min(3, telNumberBegining.length())); 
    StringBuilder sb = new StringBuilder();
    int firstDigit = Character.getNumericValue(codePrefix.charAt(0));
    sb.append(firstDigit);
    ArrayList<String> countries = countriesForCode(firstDigit);
    ArrayList<String> newC;
    
    // Adds one more digit while more than one description still matches, up to three digits. If
    // the longer code matches nothing, the previous wider list is kept. Example: if 4 matches
    // several entries and 49 fewer, but 493 matches none, the 49 matches are returned.
    for (int i = 1; i < codePrefix.length() && countries.size() > 1; i++) {
      newC = new ArrayList<String>();
      sb.append(Character.getNumericValue(codePrefix.charAt(i)));
      newC = countriesForCode(Integer.parseInt(sb.toString()));
      if (newC.size() <= 0) {
        break;
      }
      countries = newC;
    }
      
    CountryEntry[] foundCountries = null;
    foundCountries = new CountryEntry[countries.size()];
    for (int i = 0; i < foundCountries.length; i++) {
      foundCountries[i] = new CountryEntry(countries.get(i));
    }
    
    return foundCountries;
  }
  
  private ArrayList<String> countriesForCode(int codePrefix) {
    ArrayList<String> countries = new ArrayList<String>();
    
    if (countryNames == null) {
      countryNames = context.getResources().getStringArray(R.array.countries_list);
    }
    
    for (int i = 0; i < countryNames.length; i++) {
      // This is a plain substring test, so code 4 also matches "+49" or "+44", which is why the
      // caller keeps narrowing with more digits.
      if (countryNames[i].contains("+" + codePrefix)) {
        countries.add(countryNames[i]);
      }
    }
    
    return countries;
  }
  
  /**
   * Parses a description made of a name, then "(+code)", then prefix text. A description without
   * "(+" or a following ")" makes the substring or parse calls throw.
   */
  public final class CountryEntry {

    private String name;
    public int countryCode;
    String description;
    private String prefix;
    
    public CountryEntry(String description) {
      this.description = description;
      int countryStartIndex = description.indexOf("(+");
      int countryEndIndex = description.indexOf(")",countryStartIndex);
      this.name = description.substring(0,countryStartIndex).trim();
      this.countryCode = Integer.parseInt(description.substring(countryStartIndex + 2, 
          countryEndIndex));
      this.prefix = description.substring(countryEndIndex + 1).trim();
    }
    
    /**
     * Drops the first and last character of the prefix text, so a prefix of "(0)" gives "0". A
     * prefix shorter than two characters throws.
     */
    public final String getPrefixDigits() {
      String localPrefix = this.prefix.substring(1);
      localPrefix = localPrefix.substring(0, localPrefix.length() - 1);
      return localPrefix;
    }
    
    @Override
    public final String toString() {
      return "InternationalPlanCountries [name=" + this.name + ", countryCode="
          + this.countryCode + ", prefix=" + this.prefix + "]";
    }
  }
}
