package com.garvilia.util.trace.helpers;

import org.slf4j.helpers.MessageFormatter;

/**
* Fills the "{}" placeholders of a trace format string with its arguments, in order.
* The formatting itself is SLF4J's.
*/
public class MESSAGEFORMATTER {

   public static String format(String format, Object arg) {
      return MessageFormatter.format(format, arg).getMessage();
   } //format

   public static String format(String format, Object arg1, Object arg2) {
      return MessageFormatter.format(format, arg1, arg2).getMessage();
   } //format

   public static String arrayFormat(String format, Object[] args) {
      return MessageFormatter.arrayFormat(format, args).getMessage();
   } //arrayFormat

} //MESSAGEFORMATTER
