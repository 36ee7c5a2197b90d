package com.garvilia.util;

/**
 * This class implements pattern matching similar to the matching in VMS DCL and unix filenames.
 * '*' matches any substring and '?' matches any single character.
 */

public class PATTERNMATCH
{
   private static final boolean DEBUG = false;

   public static final boolean CASE_SENSITIVE = true;
   public static final boolean CASE_INSENSITIVE = false;

   /** Performs a case insensitive match.
    * @see #Matches(String,String,boolean)
    */
   public static boolean Matches( String string, String pattern )
   {
      return Matches( string, pattern, false );
   }

   /**
    * Matches a string to a pattern.
    *
    * @param string The string to match against the given pattern
    * @param pattern The pattern to apply to the string
    * @param isCaseSensitive if true then compare characters when case matters, if false then ignore case.
    *
    * @return true if string matches the pattern, otherwise false.
    */
   public static boolean Matches(String string, String pattern, boolean isCaseSensitive)
   {
      boolean matches = false;

      // see if the pattern starts with a *
      if (pattern.startsWith( "*" ) )
      {
         matches = StarMatch(string, pattern, isCaseSensitive);
      }
      else
      {
         matches = NormalMatch(string, pattern, isCaseSensitive);
      }

      return matches;

   }

   /////////////////////////////////////
   // Internal methods
   ////////////////////////////////////

   /**
    * Matches a string to pattern that doesn't begin with a *.
    *
    * @param string The string to match against the given pattern
    * @param pattern The pattern to apply to the string
    * @param isCaseSensitive if true then compare characters when case matters, if false then ignore case.
    *
    * @return true if string and part of string starting from 0 up to pattern length matche the pattern, otherwise false.
    */
   private static boolean NormalMatch(String string, String pattern, boolean isCaseSensitive)
   {
      int i=0;
      // Check each character in the pattern with a corresponding char in string
      for (i=0;i<pattern.length();i++)
      {
         char patCh = pattern.charAt( i );

         if( i>=string.length() )
         {
            // have to check for * as the last character. If no * then the match fails
            if( pattern.substring( i ).equals( "*" ) )
            {
               return true;
            }
            else
            {
               return false;
            }
         }

         char strCh = string.charAt(i);

         // unless we are doing case sensitive matching upcase both characters
         if( ! isCaseSensitive )
         {
            patCh = BASUTIL.UpCase(patCh);
            strCh = BASUTIL.UpCase(strCh);
         }

         // if we hit a star then the rest of the string is matched by StarMatch
         if(patCh == '*')
         {
            return StarMatch(string.substring(i),pattern.substring(i),isCaseSensitive);
         }
         else if( strCh == patCh || patCh == '?')
         {
            continue;
         }
         else
         {
            return false;
         }
      }

      if (i!=string.length())
      {
         return false;
      }

      return true;
   }

   /**
    * Matches a string against the portion of the pattern that follows the *.
    *
    * @param string The string to match against the given pattern
    * @param pattern The pattern to apply to the string
    * @param isCaseSensitive if true then compare characters when case matters, if false then ignore case.
    *
    * @return true if string and part of string starting from 0 up to pattern length matche the pattern, otherwise false.
    */
   private static boolean StarMatch(String string, String pattern, boolean isCaseSensitive)
   {
      boolean matches = false;

      // if the length is one then the star is at the end of the pattern which means everything matches from here on out.
      if (pattern.length()==1)
      {
         matches = true;
      }
      else
      {
         pattern = pattern.substring(1);
         for (int strIdx = 0;strIdx<string.length();strIdx++)
         {
            matches = NormalMatch(string.substring(strIdx),pattern,isCaseSensitive);

            // If we found a match then return.
            if (matches)
            {
               break;
            }
         }
      }

      return matches;

   }
} // PATTERNMATCH
