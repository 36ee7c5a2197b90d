package com.garvilia.util;

public class TELNETCODES {

   /**
    * Timing mark option.
    */
   public static final char timeMark = 0x06;

   /**
    * End Of Record.
    */
   public static final char eor = 0xef;

   /**
    * End of subnegotiation parameters.
    */
   public static final char se = 0xf0;

   /**
    * No operation.
    */
   public static final char nop = 0xf1;

   /**
    * The break (BRK) character.
    */
   public static final char breakCmd = 0xf3;

   /**
    * The interrupt process (IP) character.
    */
   public static final char interrupt_process = 0xf4;

   /**
    * The abort output (AO) character.
    */
   public static final char abort_output = 0xf5;

   /**
    * Are you there (AYT).
    */
   public static final char are_you_there = 0xf6;

   /**
    * Indicates that what follows is subnegotiation of the indicated option.
    */
   public static final char sb = 0xfa;

   /**
    * Indicates the desire to begin performing, or confirmation that you are
    * now performing, the indicated option.
    */
   public static final char will = 0xfb;

   /**
    * Indicates the refusal to perform, or continue performing, the indicated
    * option.
    */
   public static final char wont = 0xfc;

   /**
    * Indicates the request that the other party perform, or confirmation that
    * you are expecting the other party to perform, the indicated option.
    */
   public static final char doCmd = 0xfd;

   /**
    * Indicates the demand that the other party stop performing, or confirmation
    * that you are no longer expecting the other party to perform, the indicated
    * option.
    */
   public static final char dont = 0xfe;

   /**
    * Interpret as command.
    */
   public static final char iac = 0xff;

}
