package com.garvilia.util;

public class LANG
{
 public static final int NUM_LANGS = 4;
 private NLS curText, defText;
 private int defLangNum=-1;
 private String curLang="$none", initLang;
 private boolean haveLang;
 private int langX = -1,
             numLang=NUM_LANGS,
             langNdx=0;
 private String[] langName = new String[numLang];
 public  String[] langJava = new String[numLang];
 private String PackageName;
 private MCTRACE MC;

 /**
  * Constructor.
  * @param packageName is the java package name of where all the LANGXXX
  *        classes are.  The XXX portion is a 6-character lang like "AMENGL".
  *        Pass null to load the classes com.garvilia.ctcbridge.CCXXX instead.
  * @param firstLang is the first lang to try out, given either as its
  *        "XXX" suffix or its display name.
  * @param num is the number of languages of the language table to use.
  * @param mctrace is a non-null object for debug messages.
  *
  */
 public LANG (String packageName, String firstLang, int num, MCTRACE mctrace)
 {
  PackageName = packageName;
  MC = mctrace;
  langX = 0;

  // The order here also controls the langNdx stuff as done by GetNextLang().
  //
  if (num >= 1) AddLang ("AMENGL", "American English");
  if (num >= 2) AddLang ("GERMAN", "Deutsch");
  if (num >= 3) AddLang ("SPANSH", "Espa\u00f1ol");
  if (num >= 4) AddLang ("FRENCH", "Fran\u00e7aise");
  numLang = num;
  langX = -1;

  defText = TryLang (0);
  if (defText != null) defLangNum = 0;
  langX   = -1;
  if (firstLang == null)
     initLang = langName[0];
  else
     initLang = firstLang;
  curText = TryLang (initLang);

  if (!haveLang)
  {
   initLang = langName[0];
   curText  = TryLang (initLang);
  }

  if (haveLang)
  {
   curLang = langName[langX];
   if( defText==null ) 
   { defText = curText;
     MC.Trace( "LANG: defText was null." );
   }

  }
 }

 // The java name is the suffix of the class to load for the language;
 // the name is its display name.
 //
 private void AddLang (String javaName, String name)
 {
  langJava[langX] = javaName;
  langName[langX] = name;
  langX++;
 }

 private String DefaultText (int tn)
 {
  return "?"+tn;
 }

 private int FindLang (String lang)
 {
  for (int i=0; i<numLang; i++)
      if (lang.equalsIgnoreCase (langName[i]) || lang.equalsIgnoreCase (langJava[i])) return i;
  return -1;
 }

 public int GetLangNdx()
 {
  return langX;
 }

 public String GetLang()
 {
  return curLang;
 }

 public String GetNextLang()
 {
  if (langNdx < 0) langNdx = 0;
  if (langNdx >= numLang)
   { langNdx = 0; return ""; }
  else
  { langNdx++; return langName[langNdx-1]; }
 }

 public int GetNumLang()
 {
  langNdx=0;
  return numLang;
 }

 public String GetText (int tn)
 {
  String str = null;

  if (haveLang)
  {
   str = curText.GetText (tn);
   if (str == null) str = defText.GetText (tn);
  }

  if (str == null) str = DefaultText (tn);
  return str;
 }

 public String GetTextSign (int tn)
 {
  String str = null;

  if (haveLang)
  {
   str = curText.GetTextSign (tn);
   if (str == null) str = defText.GetTextSign (tn);
  }

  if (str == null) str = DefaultText (tn);
  return str;
 }

 public String GetTextSign (int tn, boolean returnAmps)
 {
  String str = null;

  if (haveLang)
  {
   str = curText.GetTextSign (tn, returnAmps);
   if (str == null) str = defText.GetTextSign (tn, returnAmps);
  }

  if (str == null) str = DefaultText (tn);
  return str;
 }

 public boolean IsLangOK()
 {
  return haveLang;
 }

 public void SetLang (int x)
 {
  curText = TryLang (x);
  if (!haveLang) curText = TryLang (initLang);
 }

 public void SetLang (String lang)
 {
  curText = TryLang (lang);
  if (!haveLang) curText = TryLang (initLang);
 }

 private NLS TryLang (int x)
 {
  NLS text = null;

  if (x != langX)
  {
   if (x >= 0)
   {
    try
    {
     if (x == defLangNum)
      text = defText;
     else
     {
      if( PackageName == null )
      {
       Class cls = Class.forName ("com.garvilia.ctcbridge.CC"+langJava[x]);
       text = (NLS) cls.newInstance();
      }
      else
      {
       Class cls = Class.forName (PackageName+".LANG"+langJava[x]);
       text = (NLS) cls.newInstance();
      }
     }
     curLang = langName[x];
     langX = x;
     haveLang = true;
    }
    catch (Exception e)
    {
     curLang = "";
     langX = -1;
     haveLang = false;
     MC.Trace( "LANG.TryLang()", e );
    }
   }
   else
   {
    langX = -1;
    haveLang = false;
   }
  }
  else
   text = curText;	// already the current lang

  return text;
 }

 private NLS TryLang (String lang)
 {
  return TryLang (FindLang (lang));
 }

}
