/*
 * Maps integer text numbers to English message strings by overriding GetText from NLS. GetText
 * answers numbers below 1000 from a small switch of its own and splits 1000 through 4999 into four
 * per-thousand lookup methods. It hands every other number back to the parent. Each range method
 * is a single switch in which every case returns a literal, and any number it does not list goes
 * to GetDefaultText. The class holds no state, so a lookup depends only on the number passed in
 * and on the parent methods it calls.
 */
package com.garvilia.ctcbridge;

import com.garvilia.util.NLS;

/**
 * English message texts, looked up by text number.
 */
public class CCAMENGL extends NLS
{
  /**
   * Chooses the lookup for tn by range. For example, tn 2605 skips the first block and is sent to
   * Text2000_2999, which returns "Enter". tn 803 is answered by the first switch, and tn 5000 or
   * any negative number ends up in super.GetText. Text1000_1999 is protected, so a subclass that
   * overrides it changes what this method returns for 1000 to 1999. The other three ranges are
   * private and cannot be replaced that way.
   */
  public String GetText (int tn)
  {
    // Numbers below 1000, negatives included, are settled entirely inside this block. The three
    // listed numbers get their texts here and every other value goes to the parent, so nothing
    // below 1000 ever reaches the range methods.
    if (tn < 1000)
    {
    switch (tn)
      {
      case 800:  return "Your session has been terminated due to inactivity.";
      // The texts for 801 and 803 match those for 2703 and 2704 word for word, but they are
      // separate entries, so editing one number leaves the other unchanged.
      case 801:  return "No stations available or no such station.";
      case 803:  return "Duplicate Station name on MultiBridge";
      // Unlisted numbers below 1000 go to the parent's GetText, not to GetDefaultText as unlisted
      // numbers do in the range methods.
      default: return super.GetText(tn);
      }
    }
    // Every path through the block above returns when tn is below 1000, so any value reaching here
    // is at least 1000 and only values of 5000 or more take the parent branch. The else-if chain
    // compares against 2000, 3000 and 4000 in ascending order, so each test only checks an upper
    // bound. For example, 3999 fails the first two tests and lands in Text3000_3999, while 4000
    // reaches the final else.
    if (tn < 1000 || tn >= 5000)
      return super.GetText(tn);
    else if (tn < 2000)
      return Text1000_1999(tn);
    else if (tn < 3000)
      return Text2000_2999(tn);
    else if (tn < 4000)
      return Text3000_3999(tn);
    else
      return Text4000_4999(tn);
  }
  /**
   * GetText calls this only for 1000 to 1999, so a case label outside that range would compile
   * here but never be selected through GetText. Because it is protected, a subclass can replace
   * this table, and an override can call super.Text1000_1999 to keep these texts for the numbers
   * it does not handle. Numbers in the range that are not listed, such as 1034 or 1070 to 1099, go
   * to GetDefaultText.
   */
  protected String Text1000_1999(int tn)
  {
    // Each case returns at once, so there is no fall-through between cases. A new case must also
    // return, and Java rejects a number that already appears as a label in the same switch.
    switch (tn)
    {
    case 1001: return "Opening connection to Server ...";
    case 1002: return "Connected to Server";
    case 1003: return "(not connected to server)";
    case 1004: return "Close connection problem";
    case 1005: return "Asking for version information ...";
    case 1006: return "(no version from MB)";
    case 1007: return "No response from Server";
    case 1008: return "Trying to open station on host ...";
    case 1009: return "Reading";
    case 1010: return "Writing";
    case 1011: return "Removing";
    case 1012: return "Printing...";
    case 1013: return "Bye!";
    case 1014: return "Trying to reconnect...";
    // The embedded \n characters split this message over three lines wherever line breaks are
    // honoured. The same applies to the other texts in this class that contain \n.
    case 1015: return "Reconnected to previous session.  Please\ntransmit something in order to get a screen\nfrom the host.";
    case 1016: return "Unable to reconnect.";
    // 1017 ends with an opening double quote and 1018 begins with the matching closing one. The
    // two only read as a sentence when joined around another text, and the trailing spaces of 1018
    // separate whatever follows it.
    case 1017: return "Seconds until \"";
    case 1018: return "\" button will be automatically selected:  ";
    case 1019: return "Help is being loaded, please be patient.";
    case 1020: return "Sorry, help is not available at this time.";
    case 1021: return "Problem in Filter Definition";
    case 1022: return "Clipboard is empty";
    case 1023: return "Alert ";
    case 1024: return "Error";
    case 1025: return "Java error ";
    case 1026: return "Unknown alert";
    case 1027: return "Couldn't write to MultiBridge";
    case 1028: return "Error opening socket.\nCannot connect to server.\nPlease contact your administrator.";
    case 1029: return "No HOST specified";
    case 1030: return "No PORT specified";
    case 1031: return ">>> Receiver sleep error ";
    case 1032: return ">>> Connect sleep error ";
    case 1033: return ">>> Sleep error ";
    case 1035: return "Error opening input stream";
    case 1036: return "Error opening output data stream";
    case 1037: return "Cannot connect to MultiBridge";
    case 1038: return "MultiBridge terminated session.";
    case 1039: return "No environments defined";
    // This text ends with a space, as 1023, 1025 and 1041 do, so a value appended directly after
    // it stays separated from the words.
    case 1040: return "Web address is invalid: ";
    case 1041: return "Script not found: ";
    case 1042: return "No default signon, contact Server administrator";
    case 1043: return "Could not access exit URL, contact Server administrator";
    case 1044: return "MultiBridge Server may be Down, Contact your System Administrator";
    case 1045: return "CTCBridge run multiple times.\nUse initial session." ;
    case 1046: return "Opening secure connection to Server";
    case 1047: return "Host is not responding to Station Open request";
    case 1048: return "Unable to open station on host:\nHost may be down, or no available MultiBridge station,\nor no available or no matching station on host.";
    case 1049: return "Unable to open station on host." ;
    case 1050: return "Next Page/Prev Page & only one environment";
    case 1051: return "UnImplemented feature";
    case 1052: return "Invalid Character Entered";
    case 1053: return "Environment locked out by MultiBridge";
    case 1054: return "Keyboard Locked";
    case 1055: return "Error: Invalid function or key";
    case 1056: return "Cannot open a window environment";
    case 1057: return "Session to host disconnected.";
    case 1058: return "MultiBridge could not provide a station.";
    case 1059: return "MultiBridge refused to provide service.";
    case 1060: return "CTCBridge will exit because all sessions are inactive.";
    case 1061: return "Authenticating User.";
    case 1062: return "Lost connection to MultiBridge.";
    case 1063: return "Lost connection to Host" ;
    case 1064: return "You must have Administrator rights to access this program";
    case 1065: return "Unable to save settings to MultiBridge";
    case 1066: return "Reconnecting";
    case 1067: return "Attempt:";
    case 1068: return "Source";
    case 1069: return "Destination";
    // The block from 1100 to 1122 stands apart from the 1001 to 1069 run. Numbers in the gaps
    // between them fall to GetDefaultText.
    case 1100: return "No Printer Available" ;
    case 1101: return "Loading Printers" ;
    case 1102: return "Locating printers, please wait." ;
    case 1103: return "Select Printer" ;
    case 1110: return "The screen map is invalid:\n It is too small to contain any information.";
    case 1120: return "Edit Value";
    case 1121: return "Old Value";
    case 1122: return "New Value";
    // All four range methods share this fallback. An unlisted number inside 1000 to 4999 is
    // therefore treated the same way whichever range it falls in.
    default: return GetDefaultText(tn);
    }
  }
  /**
   * This method is private, so only GetText reaches it, and only for 2000 to 2999. The table is
   * grouped by number: button labels in the 2000s, password and sign-in texts from 2181 to 2229,
   * and printing and beep options from 2260 to 2296. Key names start at 2601 and script management
   * texts at 2950.
   */
  private String Text2000_2999(int tn)
  {
    switch (tn)
    {
    case 2001:  return "OK";
    case 2002:  return "Cancel";
    case 2003:  return "Help";
    case 2004:  return "Exit";
    case 2005:  return "Try Again";
    case 2006:  return "Wait";
    case 2007:  return "Reconnect";
    case 2010:  return "Close" ;
    case 2012:  return "Yes";
    case 2013:  return "No";
    case 2014:  return "<< Add";
    case 2015:  return "Remove >>";
    case 2016:  return "<< Add All";
    case 2017:  return "Remove All >>";
    case 2018:  return "Up";
    case 2019:  return "Down";
    case 2021:  return "Col" ;
    case 2022:  return "Row" ;
    case 2023:  return "Page" ;    
    case 2031:  return "Alert";
    case 2032:  return "Confirm";
    case 2033:  return "Error";
    case 2034:  return "Information";
    case 2044:  return "Trace";
    // 2046 returns the same word as 2004, yet the two numbers are independent entries. Callers
    // choose by number, so changing either one affects only the places that ask for it.
    case 2046:  return "Exit";
    case 2047:  return "Options..." ;    
    case 2060:  return "Add";
    case 2061:  return "Edit";
    case 2062:  return "Delete";
    case 2101:  return "JPrint is not installed on this PC.";
    case 2102:  return "You will not be able to directly print.";
    case 2103:  return "See your System Administrator to get it installed.";
    case 2105:  return "FS/Rapid is not installed on this PC.";
    case 2181:  return "User's Password Expired";
    case 2182:  return "Computer's Password Expired";
    case 2183:  return "Password has Expired.\nPlease enter a new password.";
    case 2201:  return "Please Sign In";
    case 2203:  return "User Name";
    case 2204:  return "Password";
    case 2205:  return "Confirm Password";
    case 2206:  return "Computer's Password";
    case 2210:  return "User account disabled.";
    case 2211:  return "Invalid User ID";
    case 2212:  return "Invalid User ID / Password";
    case 2213:  return "Too many attempts to log on -- disconnected";
    case 2214:  return "Attempt to connect from unauthorized client station";
    case 2215:  return "Invalid Password";
    case 2216:  return "Your Password has expired.";
    // 2217 and 2218 are halves of one sentence. 2217 ends with a space and 2218 starts with one,
    // so a number placed between them is set off on both sides. For example, 2217 + "5" + 2218
    // gives "Your Password will expire in 5 day(s).".
    case 2217:  return "Your Password will expire in ";
    case 2218:  return " day(s).";
    case 2219:  return "Would you like to enter a new password?";
    case 2220:  return "Unable to get Fingerprint code.";
    case 2221:  return "Unable to read configuration file.";
    case 2226:  return "Please enter current Password";
    case 2227:  return "Too many attempts to enter existing password -- change not allowed";
    case 2228:  return "New Passwords Do Not Match";
    case 2229:  return "Existing  Password Not Correct";
    case 2231:  return "Direct Connect Settings";
    case 2241:	return "Select Color";
    case 2242:	return "History";
    case 2243:	return "Red";
    case 2244:	return "Green";
    case 2245:	return "Blue";
    
    // Blank lines and comment lines between cases are only layout. The switch matches by value
    // alone, so the order of the cases has no effect either.
    case 2260:	return "Screen Printing Options";
    case 2261:  return "Use Print Capture Window";
    case 2262:  return "Font";
    case 2263:  return "Font Size";

    case 2264:  return "Printer Enviroment Options";
    case 2265:  return "Allow Printer Enviroments";
    case 2266:  return "Allow change in Printer Configuration";
    case 2267:  return "Add New Printer Environment";
    case 2268:  return "Orientation";
    case 2269:  return "Portrait";
    case 2270:  return "Landscape";
    case 2271:  return "Allow Close Printer Environment";
    case 2272:  return "Print header";
    case 2273:  return "Display Sytem Tray icon";
    case 2274:  return "Allow Print to HTML";
    case 2275:  return "Use Print Capture Separator";

    case 2281:  return "No Beep";
    case 2282:  return "Java Beep";
    case 2291:  return "PC Speaker";
    case 2292:  return "System Default";
    case 2293:  return "System Hand";
    case 2294:  return "System Question";
    case 2295:  return "System Exclamation";
    case 2296:  return "System Asterisk";
    case 2601:  return "Shift";
    case 2602:  return "Ctrl";
    case 2603:  return "Backspace";
    case 2604:  return "Tab";
    case 2605:  return "Enter";
    case 2606:  return "Esc";
    case 2607:  return "Del";
    case 2608:  return "Insert";
    case 2609:  return "Space";
    case 2610:  return "Home";
    case 2611:  return "End";
    case 2612:  return "Page Up";
    case 2613:  return "Page Down";
    case 2614:  return "Up";
    case 2615:  return "Down";
    case 2616:  return "Left";
    case 2617:  return "Right";
    case 2701:  return "Station closed by server" ;
    case 2702:  return "Session terminated due to timeout. Click screen to reconnect" ;
    case 2703:  return "No stations available or no such station." ;
    case 2704:  return "Duplicate Station name on MultiBridge" ;
    case 2801:  return "Asking for configuration ..." ;
    case 2802:  return "Processing configuration file ..." ;
    case 2803:  return "Could not access Server to get configuration file" ;
// about box
    case 2851:  return "Information:";
    case 2852:  return "About";
    case 2853:  return "version";
    // 2854 ends with a space and 2855 has spaces at both ends, so each can be joined to
    // neighbouring words without adding separators.
    case 2854:  return "A fully featured ";
    case 2855:  return " emulator delivered as a Java ";
    case 2856:  return "Visit our Internet Home Page";
    case 2858:  return "From the United States and Canada: ";
    case 2859:  return "Voice (in United States):";
    case 2860:  return "Fax:";
    case 2861:  return "Sales E-Mail:";
    case 2862:  return "Support E-Mail:";
    case 2867:  return "applet" ;
    case 2868:  return "application";
    case 2869:  return "Current language: ";
    case 2901:  return "All datacomm";
    case 2902:  return "All SIM";
    case 2903:  return "Errors";
    case 2904:  return "Internal status";
    case 2905:  return "Debug messages";
    case 2906:  return "Filters";
    case 2907:  return "Scripts";

    case 2914:  return "Tracing ...";
    case 2915:  return "All";
    case 2916:  return "None";
    // 2917 ends in a space so that 2918 or 2919 can follow it, giving "All trace options on" or
    // "All trace options off".
    case 2917:  return "All trace options ";
    case 2918:  return "on";
    case 2919:  return "off";
    case 2921:  return "Trace turned on";
    case 2922:  return "Trace turned off";

    case 2950:  return "Manage Event Scripts...";
    case 2951:  return "Script Name";
    case 2952:  return "Existing Scripts";
    case 2953:  return "Event Scripts";
    case 2954:  return "Helper Scripts";
    case 2955:  return "New Script";
    case 2956:  return "Warning";
    // Long single-line texts such as this one contain no \n, so any wrapping is left to whatever
    // displays them.
    case 2957:  return "Deleting a script that is associated with an event or another script may cause inconsistent program behavior.  Are you sure you want to delete this script?";
    case 2958:  return "Select Script Location";
    case 2959:  return "Select the location where this script should be added.";
    case 2970:  return "Edit Script";
    case 2971:  return "Load From File";
    case 2972:  return "Store Script Internally";
    case 2973:  return "Cache File Contents in Memory";
    case 2974:  return "Event Script";
    case 2975:  return "Helper Script";
    case 2976:  return "Parameters";
    case 2977:  return "Available Helper Scripts";
    case 2978:  return "Include";
    case 2979:  return "Available";
    case 2980:  return "Script Type";
    case 2981:  return "This script cannot include a specified function, because it is not available: ";
    case 2982:  return "Referenced as a Helper Script By";
    case 2983:  return "Changing the file associated with this script will discard any changes made to the script.";
    case 2984:  return "Unable to change to a full script while other script(s) reference this script as a function.";
    case 2985:  return "There are other scripts that reference this script as a function.  They will be updated to reflect this function's new signature upon the successful completion of this dialog.";
    case 2986:  return "Note";
    case 2987:  return "Location:";
    case 2988:  return "Run";
                  

    // Numbers from 2000 to 2999 that are not listed, such as 2008 or anything from 2297 to 2600,
    // go to the shared fallback.
    default: return GetDefaultText(tn);
    }
  }
  /**
   * Only 3101 to 3114 are defined here. Every other number from 3000 to 3999, including 3000
   * itself, goes to GetDefaultText.
   */
  private final String Text3000_3999(int tn)
  {
    switch (tn)
    {
    case 3101:  return "receive buffer overflow";
    case 3102:  return "Filter Error";
    case 3103:  return "Filter FormatLevel is not valid.  Unable to use Filter.";
    case 3104:  return "Please update software.";
    case 3105:  return "Session terminated due to an Underneath filter error.  Please contact your administrator.";
    case 3106:  return "Filter: ";
    case 3107:  return "Screen: ";
    // The missing space after return in 3108 and 3109 is valid Java and does not change the
    // returned text.
    case 3108:  return"Do you really wish to delete this file?";
    case 3109:  return"Do you really wish to delete this macro?";
    case 3110:  return "MultiBridge Connection" ;
    case 3111:  return "Unable to change password.";
    case 3112:  return "Password previously used.\nMust enter a new password.";
    case 3113:  return "Always Trace Errors";
    case 3114:  return "Unable to change email address.";
    default: return GetDefaultText(tn);
    }
  }
  /**
   * Handles 4000 to 4999, since GetText sends 5000 and above to the parent instead. The labelled
   * groups begin at multiples of twenty, from 4000 through 4160, with the group's heading text
   * followed by its entries. Later blocks are grouped by hundreds or tens, for example printer
   * texts from 4751 and configuration-file texts from 4801.
   */
  private final String Text4000_4999(int tn)
  {
    switch (tn)
    {
  // FILE
    case 4000:  return "File";
    // Entries follow their heading number: 4000 is the File heading and 4001 to 4014 are its
    // entries. The next heading, 4020, bounds this group.
    case 4001:  return "New Configuration...";
    case 4002:  return "Open Configuration...";
    case 4003:  return "Save Configuration";
    case 4004:  return "Save Configuration As...";
    case 4005:  return "Print Screen to HTML";
    case 4006:  return "Quick Print";
    case 4007:  return "Print...";
    case 4008:  return "Close Environment";
    case 4009:  return "Exit from All Environments";
    case 4010:  return "Install JPrint";
    case 4011:  return "Terminal Environments...";
    case 4012:  return "Printer Environments...";
    case 4013:  return "Install FS/Rapid";
    case 4014:  return "FTP";

  // EDIT
    case 4020:  return "Edit";
    // 4021 is not listed, so it reaches GetDefaultText even though it lies inside the Edit group.
    case 4022:  return "Cut";
    case 4023:  return "Copy";
    case 4024:  return "Paste";
    case 4025:  return "Clear Clipboard";
  // CURSOR CONTROL
    case 4040:  return "Cursor Control";
    case 4041:  return "Home";

  //SPECIAL
    case 4060:  return "Special";
    case 4061:  return "Transmit";

  // VIEW
    case 4080:  return "View";
    case 4081:  return "Next Environment";
    case 4082:  return "Previous Environment";
    case 4083:  return "Active Environment...";

  // CONFIGURE
    case 4100:  return "Configure";
    case 4101:  return "General Setup...";
    case 4102:  return "Open Environment...";
    case 4103:  return "Environment Configuration...";

    case 4104:	return "Delete Environment...";
    case 4105:  return "Screen Setup...";
    case 4106:  return "Cut/Paste Options...";
    case 4107:  return "Character Translations...";
    case 4108:  return "Assign Button...";
    case 4109:  return "Assign Keystroke...";
    case 4110:  return "Assign Event Action...";
    case 4111:	return "Color Setup...";
  
    case 4112:	return "Change Password...";
    case 4113:	return "Browser Window...";
    case 4114:	return "General Printing Options...";
    case 4115:	return "Change Email...";
    
  // MACRO

    case 4120:  return "Macro";
    case 4121:  return "Run Macro...";
    case 4122:  return "Stop Macro";
    case 4123:  return "Run Script...";
    case 4124:  return "Stop Script";
    case 4125:  return "Start Recording Macro";
    case 4126:  return "Stop Recording Macro";
    case 4127:  return "Edit Macro...";
    case 4128:  return "New Macro...";
  
    case 4129:	return "Manage Scripts...";
    case 4130:	return "Manage Macros...";
    case 4139:  return "No Macros";
  
  // HELP

    case 4140:	return "Help";
    case 4141:	return "Help Topics...";
    case 4142:	return "Change Language...";
    case 4143:	return "Reconnect";
    case 4144:	return "Repaint";
    case 4145:	return "Print Test Page";

    case 4150:  return "About...";

  // TOOLS
    case 4160:	return "Tools...";
  
    case 4161:	return "Trace Options...";
    case 4162:	return "Character Map...";
    case 4163:	return "Log Message...";
    case 4164:	return "Trace Screen";
    case 4165:	return "Trace Status";
    case 4166:	return "Trace Fields";

    
    // The numbers from 4180 onward lie outside the labelled groups. They are dialog captions and
    // field labels, grouped by topic in runs of tens and hundreds.
    case 4180:	return "Environments";
    case 4200:	return "Display CTCBridge copyright box in browser";
    case 4201:	return "Image to display";
    case 4231:	return "Connection";
    case 4232:	return "Advanced Options";

    case 4240:	return "Establish connection using new settings?";
    case 4241:	return "Environment Name";
    case 4242:	return "Station";
    case 4243:	return "Pool/Group Name";
    case 4244:	return "Automatic Sign Off Message";
    case 4245:	return "users.mbf List Index";
    case 4246:	return "Administrator Login";
    case 4247:	return "Direct Connection to Host";
    case 4248:	return "Host IP";
    case 4249:	return "Host Port";
    case 4251:	return "Translate to";
    case 4255:	return "Restore";
    case 4256:	return "Restore All";
    case 4261:	return "Delete Macro";
    case 4262:	return "Title:";
    case 4263:	return "Assign key";
    case 4264:	return "No key";
    case 4265:	return "Definition:";
    case 4266:	return "Key:";
    case 4267:	return "Press key or combination";
    case 4268:	return "Display Macro in Run menu";
    case 4269:	return "[No Key]";
    case 4271:	return "Record";
    case 4272:	return "Invalid macro title";
    case 4273:	return "Duplicate title";
    case 4281:	return "Macro on";
    case 4282:	return "Macro Aborted";
    // 4283, 4284, 4285 and 4287 end with a colon and a space, so a timeout, key or name appended
    // to them reads correctly.
    case 4283:	return "Macro aborted. Timeout: ";
    case 4284:	return "Invalid key assigned to macro: ";
    case 4285:	return "Macro not found: ";
    case 4286:	return "You are recording a macro.\nWould you like to record an exit command in the Macro?";
    case 4287:	return "Key program not found: ";

    case 4301:	return "Modify Local";
    case 4302:	return "Modify Server";
    
    case 4303:	return "Create New Configuration";
    case 4304:	return "Switch To Different Configuration";
    case 4305:	return "Add New Environment";
    case 4306:	return "New Envs Use Graphical Interface";
    case 4307:	return "Allow Auto Reconnect";

    case 4308:	return "Configuration Change Options";
    case 4310:	return "Existing Password";
    case 4311:	return "New Password";
    case 4312:	return "Confirm Password";
    case 4313:	return "Password must contain:";
    case 4314:	return "Allow Close Environment";
    case 4315:	return "Hide Empty Buttons";
    case 4316:	return "Allow Auto Entry";
    case 4318:	return "Default Direct Connect Settings for new Environments";
    case 4319:  return "Close CTCBridge if all sessions timed out";
    case 4320:  return "Macro/Script Access";
    case 4321:  return "Full Access";
    case 4322:  return "No Edit";
    case 4323:  return "No Access";
    case 4324:	return "Allow FTP";
    case 4325:	return "You Have Administrative Privileges";
  
    // 4327 to 4329 repeat the wording of 2227 to 2229 under different numbers. Each number still
    // returns exactly its own literal.
    case 4327:	return "Too many attempts to enter existing password -- change not allowed";
    case 4328:	return "New Passwords Do Not Match";
    case 4329:	return "Existing Password Not Correct";
  
    case 4331:	return "Graphical Interface";
    case 4332:	return "Font size";
    case 4335:	return "Button Bar";
    case 4336:	return "Hide Button Bar";
    case 4337:	return "Single Button Bar";
    case 4338:	return "Double Button Bar";
    case 4339:	return "Function Key Buttons";
    case 4340:	return "MAX";
    case 4341:	return "Button font size";
    case 4342:	return "Use Bold Text";
    case 4343:	return "Font type";
    case 4344:	return "Use Scroll Bars";
    case 4345:	return "Existing Email";
    case 4346:	return "New Email";

    // The escaped quotes put literal double quotes around Fore and Back in the returned text. 4561
    // does the same for Yes and No.
    case 4351:	return "Click on the \"Fore\" or \"Back\" radio button, then click on the desired color";
    case 4352:	return "Fore";
    case 4353:	return "Back";
	    
    case 4354:	return "Restore Default Colors";
	    
    case 4381:	return "Cut/Copy Data Type";
    case 4382:	return "Field Data";
    case 4383:	return "All Data";
    case 4384:	return "Between Fields Insert";
    case 4385:	return "Tab";
    case 4386:	return "CR/LF";
    case 4387:	return "Comma";
    case 4388:	return "Nothing";

    case 4406:  return "All Available Environments Are Already Open";
    case 4407:  return "Use configuration from current environment";
    case 4408:  return "New";
    // 4409 and 4410 have no leading or trailing spaces, unlike split texts such as 2217 and 2218.
    // Any text joined around them needs its own spacing.
    case 4409:  return "out of";
    case 4410:  return "possible environments are available";

    case 4421:  return "CTCBridge Print Capture";
    case 4422:  return "Select";
    case 4423:  return "Print";
    case 4424:  return "Clear";
    case 4425:  return "Empty";
    case 4426:  return "Captured";
    case 4427:  return "Printed";
    case 4428:  return "Printing ...";

    case 4431:  return "Print Capture Window opened";
    case 4432:	return "Could not create an HTML file of captured text.  Sorry";
    // 4433 begins with a space, so it can follow a count directly. For example, "3" + 4433 gives
    // "3 screens captured, print or clear soon".
    case 4433:	return " screens captured, print or clear soon";
    case 4434:	return "Captured screens present.";
    case 4435:	return "Print captured screens before closing?";
    case 4436:	return "Could not create HTML copy of captured data";
    case 4437:  return "Could not print to printer, will try HTML print";
    case 4438:  return "Printing Capture Window";

    case 4501:  return "Please type the name of the script file, including the extension";
    case 4502:  return "Please select a script";
    case 4503:  return "No scripts available";
    case 4505:  return "Invalid script name: ";

    case 4506:  return"Run";
    case 4511:  return "Script on";
    case 4512:	return "Script Aborted";

    case 4521:  return "Please make a selection";
    case 4522:  return "New";
    case 4523:  return "Edit";
    case 4524:  return "Delete";
    case 4525:  return "Quit";
    case 4527:  return "Please Enter a Script File Name";
    case 4528:  return "Save As";

	    
    case 4531:  return"Error Saving File.  Retry?";
    case 4532:  return"Error Reading File.";
    case 4533:	return"Error Writing File.";
    case 4535:  return "New Script File";
    case 4536:  return "Edit Script File";

    case 4561:  return "Are You Sure?  Press \"Yes\" To Confirm or \"No\" to Retain Environment";
    case 4562:	return "No Environments Exist";
    case 4565:	return "Station closed by user";
	    
    case 4581:  return "Press any key:";
    case 4582:  return "Currently available characters";
    case 4583:  return "Currently assigned to:";
    case 4584:  return "Character Map";
    case 4587:  return "Keys";
    case 4588:  return "Chars";

    case 4589:  return "Currently assigned keys";
    case 4600:  return "Normal action (such as Next Page, Insert Character, Transmit)";
    case 4601:  return "Macro (a user defined set of actions or keystrokes)";
    case 4602:  return "Script (an administrator-defined set of host interactions)";
    case 4603:  return "URL (a location on the World Wide Web)";
    case 4604:  return "Key (any single character such as \u00e8)";
    case 4605:  return "Empty (does nothing)";
    case 4606:	return "Already is default";

    case 4610:  return "Macro (use Macro : Edit Macro to assign key to macro)";
    case 4611:	return "Macro (no macros defined)";
    case 4612:	return "Script (no scripts defined)";
    // 4616 ends with an opening parenthesis and has no closing one. The text is only balanced once
    // something supplying ")" is appended after it.
    case 4616:	return "Restore to default (";
    case 4619:  return "Choose the type of assignment:";
    case 4620:  return"<< Back";
    case 4621:	return "Next >>";
    case 4622:	return "Finish";
    case 4630:	return "I want to assign another ";
    case 4631:	return "Please enter the World Wide Web location:";
    case 4632:	return "Close all stations upon going to this location.";
    case 4633:	return "Please enter the name of the script:";
    case 4634:	return "Please select the script:";
    case 4635:  return "Please select the macro:";
	    
    case 4636:  return "Please click on the desired character:";
    case 4637:  return "Select a category & then select a command:";
    case 4638:  return "Category";
    case 4639:  return "Command";
    // 4640, 4641, 4677 and 4630 all end with a space, so the word appended after them stays
    // separated.
    case 4640:  return "Activate ";
    case 4641:  return "Close ";
    case 4642:  return "Browser window identifier";
    case 4650:  return"Assign a keystroke";

	    
    case 4651:  return "Press the key or key combination you wish to change";
    case 4652:  return "Current Definition:";
    case 4653:	return "keystroke";
    case 4654:	return "Default Definition:";
    case 4655:	return "Use Macro : Edit Macro to permanently unassign a key from a macro";
    case 4660:	return "Assign button";
    case 4661:	return "button";
    case 4662:	return "Select the button you wish to change:";
    case 4663:	return "Enter the new label for the button:";
    case 4664:  return "New definition: ";
    case 4670:  return "Assign event";
    case 4671:  return "event";
    case 4672:    return "Select the event you wish to change:";
    case 4673:  return "Right Click";
    case 4674:  return "Double Click";
    case 4675:  return "Window Minimize";
    case 4676:  return "Window Restore";
    case 4677:  return "Assign ";
    case 4680:  return "Set Environment Name:";
    case 4681:  return "As Specified";
    case 4682:  return "From Station Name";
    case 4683:  return "Set Station Name:";
    case 4701:  return "ListBox: Selection does not exist: ";
    case 4702:  return "Field does not exist: ";
	    	    
    case 4751:  return "Open PPT Environment...";
    case 4752:  return "New";
    case 4753:  return "PPT";
    // The ampersand in 4755 is returned as part of the text, and nothing in this class strips or
    // interprets it.
    case 4755:  return "&Configure Printer...";
    case 4756:  return "Delete PPT Environment...";
    case 4757:  return "Use Windows Default Printer";
    case 4758:  return "Link to Terminal Environment:";
    case 4761:  return"Idle";
    case 4762:  return"Lost connection to Host.";
    case 4763:  return"Trying to open station on Host...";
    case 4764:  return"Print Error";
    case 4765:  return"Connecting";
    case 4766:  return"Cancelling Print Job";
    case 4767:  return"Printing Cancelled";
    case 4768:  return"Unable to make connection to Server/Host";
    case 4769:  return"Error closing the printer";
    case 4770:  return"Printer error";
    case 4771:  return"Opening Connection to Server/Host.";
    case 4772:  return"Job cancelled or printer not found";
    case 4773:  return"Communication Error";
    case 4774:  return"Can not find/open Printer.";
    case 4775:  return"Failed to initialize Printer";
    case 4776:  return"Could not open printer";
    case 4777:  return"Print method is unavailable";
    case 4778:  return"File Path";
    case 4781:	return "Print method";
    case 4782:	return "Auto Detect";
    case 4783:	return "Use Java 1.4";
    case 4784:	return "Use Native Print";
    case 4785:	return "Use JPrint";
    case 4786:	return "Print to File";
    case 4801:	return "Select Configuration File";
    case 4802:	return "Asking for User Group and Configuration file";
    case 4803:	return "Click 'OK' to terminate all currently open environments\nand open a different configuration file";
    case 4804:	return "Click 'OK' to terminate all currently open environments\nand open a new default configuration file";
    case 4805:	return "Could not remove ";
    case 4806:	return "Update modified configuration file\nand/or macros on server?";
    case 4807:	return "Updating configuration file on Server ...";
    case 4808:	return "*** Configuration file update failed at Server";
    case 4809:	return "Warning: modified configuration file not saved.";

    case 4811:	return "Use configurations from current environment";
    case 4814:	return "Copy";
    case 4815:	return "Invalid name";
    case 4816:	return "Not connected to Server";
    case 4817:	return "Delete";
    case 4818:	return "Open";
    case 4819:	return "Removed ";
    case 4830:	return "Inactivity Timeout";
    case 4831:	return "Re-enter your password";
    case 4832:	return "New User";
    case 4835:	return "Password not correct.";
     
    case 4921:	return "Enter the message to be included in the MultiBridge Log";

    // 4980 to 4990 reuse words from the group headings, such as File, Edit and Special at 4000,
    // 4020 and 4060, under their own numbers. Either set can change without affecting the other.
    case 4980:	return "File";
    case 4981:	return "Edit";
    case 4982:	return "Cursor";
    case 4983:	return "Special";
    case 4984:	return "Screen";
    case 4985:	return "Config";
    case 4986:	return "Macro/Script";
    case 4987:	return "Help/Tools";
    case 4988:	return "Environments";
    case 4989:	return "Keyboard";
    case 4990:	return "All";

    // Numbers in 4000 to 4999 that no case lists, such as 4015 to 4019 or 4991 to 4999, reach the
    // shared fallback.
    default: return GetDefaultText(tn);
    }
  }
}
