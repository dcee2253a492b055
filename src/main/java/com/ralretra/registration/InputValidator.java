/*
 * Static checks for registration input: password strength by character classes, and a numeric PIN
 * range.
 */
package com.ralretra.registration;

public final class InputValidator {
  
  /**
   * Strong means at least one uppercase letter, one lowercase letter and one digit anywhere, with
   * no length rule. An empty string fails.
   */
  public static boolean isStrongPassword(String pass) {
    return containsUpperCase(pass) && containsLowerCase(pass) && containsDigit(pass);
  }
  
  /*  Checks that the input is a number between 1000 and 9999.  */
  public static boolean isFourDigitPin(String pass) {
    boolean isValid = false;
    int number = 0;
    try
    {
      // Unparsable input leaves number at 0, so text like "12a4" is rejected by the range check.
      // "0123" parses to 123 and also fails.
      number = Integer.parseInt(pass);
    }catch (Exception e) {
    }
    if(number>=1000 && number<=9999 )
      isValid = true;

    return isValid;
  }
  
  
  private static boolean containsDigit(String pass) {
    boolean containsDigit = false;
    for (char ch : pass.toCharArray()) {
      if (Character.isDigit(ch)) {
        containsDigit = true;
        break;
      }
    }
    return containsDigit;
  }
  
  private static boolean containsLowerCase(String pass) {
    boolean containsLowercase = false;
    
    for (char ch : pass.toCharArray()) {
      if (Character.isLowerCase(ch)) {
        containsLowercase = true;
        break;
      }
    }
    
    return containsLowercase;
  }
  
  private static boolean containsUpperCase(String pass) {
    boolean containsUppercase = false;
    for (char ch : pass.toCharArray()) {
      if (Character.isUpperCase(ch)) {
        containsUppercase = true;
        break;
      }
    }
    
    return containsUppercase;
  }
}
