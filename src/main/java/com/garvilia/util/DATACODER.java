package com.garvilia.util;

import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An abstract for a collection of Strings, Booleans, numbers, and other items. This class provides a clean, debugable,
 * handlable way to group and pass packets of various data between servers and classes. Strings can optionally be
 * compressed if they are larger than a specified size.
 * <p>
 * The 'format' determines the way in which the data is encoded.  Any data from a coder may be passed to another coder
 * with a different format - provided both are within the parameters for their format.
 * <p>
 * About the HEADER section:
 * <p>
 * The header information is included in EVERY coder, and it is what defines the way in which data is encoded.  Prior
 * to level 3 the format level is a single character; from level 3 on it is encoded as two characters.
 */
public class DATACODER
{
    private static final String CLASS = "DATACODER";
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_DECODE = false;
    private static final boolean DEBUG_ENCODE = false;
    private static final boolean DEBUG_DATA_ENCODED = false;
    private static final boolean DEBUG_GET = false;
    private static final boolean DEBUG_STATIC_METHODS = false;

    //--- INI Constants
    public static final String INI_COMPRESSION_THRESHOLD = "DCCompressionThreshold";
    public static final String INI_TRACE_STACK_ON_INVALID_CODER = "DCTraceStackOnInvalidCoder";

    //##########################################################################
    //--- {DATA} Globals
    //##########################################################################
    //--------------------------------
    //-------- Formats
    //--------------------------------
    public static final int DATACODER_FORMAT_LEVEL = 4;

    private void _Constants() {}

    //--------------------------------
    //-------- Supported Formats
    //--------------------------------
    public static final int[] SUPPORTED_FORMAT_LEVELS = new int[] { 4, 1, 2, 3 };
    public static final char FORMAT_ASCII = 'A';
    public static final char FORMAT_BINARY = 'B';
    private static final char ASCII_SEP = ':';

    public static final char [] SUPPORTED_FORMATS = new char [] { FORMAT_ASCII, FORMAT_BINARY };

    //--------------------------------
    //-------- MISC
    //--------------------------------
    public static final String MARK_OF_THE_CODER = "D-A_T-A";
    private static final char FLAG_COMPRESSED = 'Ì';
    private static final char FLAG_NO_COMPRESSION = 'Ý';

    //--------------------------------
    //-------- Data Types
    //--------------------------------
    // Permanent Data types
    public static final int DEFAULT_COMPRESSION_THRESHOLD = 1000;
    public static final char DATA_TYPE_BOOL = 'b';
    public static final char DATA_TYPE_IP = 'i';
    public static final char DATA_TYPE_NUMBER = 'n';
    public static final char DATA_TYPE_STRING = 's';
    public static final char DATA_TYPE_ENCODED = '?';
    public static final char DATA_TYPE_HEADER = '!';
    public static final char DATA_TYPE_INVALID = '^';
    public static final char UNDEFINED = 'X';

    private static final String LEGAL_DATA_TYPES = ""
            + DATA_TYPE_BOOL
            + DATA_TYPE_IP
            + DATA_TYPE_NUMBER
            + DATA_TYPE_STRING
            + DATA_TYPE_ENCODED
            + DATA_TYPE_HEADER
            + DATA_TYPE_INVALID
            + UNDEFINED;

    //--------------------------------
    //-------- Technical
    //--------------------------------
    private Vector DataItems;

    private void _Data() {}

    private int CurItem = 0;
    private DATACODER This;


    //--------------------------------
    //--------------------------------
    //-------- Header "Flags"
    //--------------------------------
    //--------------------------------
    //--------------------------------
    //-------- Coder Format Type
    //--------------------------------
    private char DataFormat = DATA_TYPE_HEADER;

    //--------------------------------
    //-------- Format Level
    //--------------------------------
    // Functions downward from DATACODER_FORMAT_LEVEL.
    // If an older version of a system is talking to this one, the
    // coder that this class generates should be less
    // than or equal to the level of the older coder, or it
    // may not be able to be decoded.
    private int FormatLevel = DATACODER_FORMAT_LEVEL;

    /**
     * Strings longer than this will be compressed.  A value of 0 or less disables compression.
     */
    private int CompressionThreshold = DEFAULT_COMPRESSION_THRESHOLD;

    /**
     * Include the string constant 'MARK_OF_THE_CODER' in the header.  This is new in level 3, and
     * adds a little redundancy to the standardized coder.  It is included by default.
     */
    private boolean IncludeMarkOfTheCoderInHeader = true;

    /**
     * When true, the datacoder will save the item types.  This results in a human-readable string
     * at the end of the header. It makes converting to unknown formats easier, but adds a character
     * per item.  Data types are written from level 2 on; not including them is only supported
     * starting in level 4.
     */
    private boolean IncludeDataTypesInHeader = true;

    //--------------------------------
    //-------- Header
    //--------------------------------
    private DataHeader Header;

    //--------------------------------
    //-------- MC
    //--------------------------------
    private boolean TraceWhenAsked = true;

    //--------------------------------
    //-------- Extraction
    //--------------------------------
    /**
     * When asked to extract, the reult may start at the wrong point.
     */
    private boolean Extracting = false;

    //--------------------------------
    //-------- MC
    //--------------------------------
    private Tracer MC;

    //--------------------------------
    //--------------------------------
    //-------- Other
    //--------------------------------
    //--------------------------------
    //--------------------------------
    //-------- Validity
    //--------------------------------
    private boolean Valid = true;

    private boolean NegativeNumberAdded = false;
    private boolean DecodingInProgress = false;
    private boolean MarkDecoded = false;
    private boolean DataTypesDecoded = false;

    //--------------------------------
    //-------- Utils
    //--------------------------------
    private ToolBox Tools = new ToolBox();

    //###########################################################################
    //--- {FUNCTIONS} GLOBALS
    //###########################################################################
    private void _Constructors() {}

    /**
     * Constructor.
     *
     * @param mc MCTRACE
     */
    public DATACODER(MCTRACE mc)
    {
        this(FORMAT_BINARY, mc);
    }

    /**
     * Constructor.
     *
     * @param format char
     * @param mc MCTRACE
     */
    public DATACODER(char format, MCTRACE mc)
    {
        //--- Set me
        This = this;

        //--- Set MC
        MC = new Tracer(mc);

        //--- Create My Header
        Header = new DataHeader();

        //--- Set Format
        DataFormat = format;

        //-- init 
        if (mc != null)
        {
            SYSACCESS sys = mc.GetSys();
            if (sys != null)
                CompressionThreshold = sys.GetParameter(INI_COMPRESSION_THRESHOLD, CompressionThreshold);
        }
    }


    /**
     * Constructor.  Decodes the given data right away.
     *
     * @param encodedString String
     * @param mc MCTRACE
     */
    public DATACODER(String encodedString, MCTRACE mc)
    {
        this(encodedString, false, mc);
    }


    /**
     * Constructor.
     *
     * @param bytes byte[]
     * @param mc MCTRACE
     */
    public DATACODER(byte[] bytes, MCTRACE mc)
    {
        this(bytes, 0, bytes.length, mc);
    }

    /**
     * Constructor.
     *
     * @param bytes byte[]
     * @param initialByteIdx int index for start of coder
     * @param totalBytes int number of bytes of data
     * @param mc MCTRACE
     */
    public DATACODER(byte[] bytes, int initialByteIdx, int totalBytes, MCTRACE mc)
    {
        this(mc);
        Tools.EncodedBytes = bytes;
        Tools.ByteLength = totalBytes;
        Tools.InitialByteOffset = initialByteIdx;
    }

    /**
     * Constructor.
     *
     * @param encodedString String - encoded string data
     * @param lazyMode boolean - pass TRUE to NOT generate the data items... otherwise stay false
     * @param mc MCTRACE
     */
    public DATACODER(String encodedString, boolean lazyMode, MCTRACE mc)
    {
        this(mc);
        Tools.EncodedString = encodedString;
        if (!lazyMode && (encodedString != null))
            new Decoder();
    }

    //##########################################################################
    //--- {FUNCTIONS} GET / SET / ADD
    //##########################################################################
    /**
     * ADD: Adds a boolean item to the end of the group.
     *
     * @param state boolean
     */
    public void AddBool(boolean state)
    {
        SetBoolAt(state, -1);
    }

    /**
     * ADD: Add another datacoder to the end of this data coder.
     *
     * @param dc DATACODER
     */
    public void AddDatacoder(DATACODER dc)
    {
        if (dc != null)
        {
            //--- Set me
            if (CompressionThreshold <= 0)
                dc.SetCompressionThreshold(CompressionThreshold);
            SetStringAt(dc.GetDataString(DataFormat), -1);
        }
        else
            AddString(null);
    }

    /**
     * ADD: Add an IP Address in dotted form.
     *
     * @param ip String
     */
    public void AddIP(String ip)
    {
        SetIPAt(ip, -1);
    }

    /**
     * ADD: Add a long as a string.
     *
     * @param l long
     */
    public void AddLong(long l)
    {
        AddString("" + l);
    }

    /**
     * ADD: Adds a whole number item to the end of the group.
     *
     * @param number int
     */
    public void AddNumber(int number)
    {
        SetNumberAt(number, -1);
    }

    /**
     * ADD: Adds a encrypted item to the end of the group.
     *
     * @param toEncrypt String the string to encrypt
     */
    public void AddEncrypted(String toEncrypt)
    {
        String enc = LBEN.En(toEncrypt);
        SetStringAt(enc, -1);
    }

    /**
     * ADD: Adds a String item to the end of the group.
     * The added string must NOT be a datacoder data string.
     *
     * @param str String
     */
    public void AddString(String str)
    {
        SetStringAt(str, -1);
    }

    /**
     * ADD: Adds a collection of strings to this coder.
     *
     * @param col STRINGCOLLECTION collection of strings to add.
     */
    public void AddStrings(STRINGCOLLECTION col)
    {
        if (col != null)
        {
            int size = col.GetSize();
            for (int i = 0; i < size; i++)
                AddString(col.ElementAt(i));
        }
    }

    /**
     * ADD: Adds a collection of strings to this coder.
     *
     * @param strs String[] collection of strings to add.
     */
    public void AddStrings(String[] strs)
    {
        if (strs != null)
        {
            for (int i = 0; i < strs.length; i++)
                AddString(strs[i]);
        }
    }

    //##########################################################################
    //##########################################################################
    //--- {FUNCTIONS} STATIC METHODS
    //##########################################################################
    //##########################################################################
    /**
     * Copies the contents of one data coder into another object.  This is useful when you want
     * to convert a certain format to another, or to move saved data around.
     *
     * @param source DATACODER
     * @param dest DATACODER
     * @param mc MCTRACE
     */
    public static void Copy(DATACODER source, DATACODER dest, MCTRACE mc)
    {
        final String fName = "DATACODER.Copy";

        while (source.HasMoreData())
        {
            char type = source.GetDataType(source.GetCurIndex());
            if (type == DATA_TYPE_BOOL)
            {
                boolean bool = source.GetBool();
                dest.AddBool(bool);
            }
            else if (type == DATA_TYPE_IP)
            {
                String ip = source.GetIP();
                dest.AddIP(ip);
            }
            else if (type == DATA_TYPE_NUMBER)
            {
                int num = source.GetNumber();
                dest.AddNumber(num);
            }
            else if (type == DATA_TYPE_STRING)
            {
                //--- Get string
                String str = source.GetString();

                //--- Check for coder
                DATACODER embedded = GetDataCoder(str, false, mc);
                if (embedded != null)
                {
                    //--- Copy the embedded datacoder...
                    DATACODER newGuy = new DATACODER(mc);
                    newGuy.SetCompressionThreshold(dest.CompressionThreshold);
                    Copy(embedded, newGuy, mc);
                    str = newGuy.GetDataString();
                }

                //--- Set string to dest
                dest.AddString(str);
            }
            else if (type == DATA_TYPE_INVALID)
            {
                DataItem item = source.Tools.GetNextItem();
                if (item instanceof DataEncoded)
                {
                    DataEncoded copiedItem = dest.new DataEncoded(
                            ((DataEncoded) item).GetEncodedItem(), ((DataEncoded) item).DataType);
                    dest.Tools.Set(copiedItem, -1, false);
                }
                else
                    mc.TraceError(fName + ": Unhandled, invalid, item: " + item);
            }
            else
            {
                source.Tools.GetNextItem();
                mc.TraceError(fName + ": Unexpected data type \'" + type + "\'.");
            }
        }
    }


    /**
     * Returns a new uncompressed version of the previous datacoder.
     *
     * @param coder DATACODER
     * @return DATACODER uncompressed version
     */
    public static DATACODER DecompressDatacoder(DATACODER coder)
    {
        DATACODER newCoder = new DATACODER(FORMAT_ASCII, coder.MC.MC);
        newCoder.SetCompressionThreshold(0);
        Copy(coder, newCoder, coder.MC.MC);
        return newCoder;
    }

    /**
     * Extracts a DataCoder from the given string.  This uses signature checks to make certain
     * that the data there is a data coder.  The data coder NEED NOT take up the entire data
     * string.  If you are unsure, you should use IsDataCoder.
     *
     * @param str String
     * @param mc MCTRACE
     * @return DATACODER null if a datacoder was not extracted.
     */
    public static DATACODER ExtractDataCoder(String str, MCTRACE mc)
    {
        DATACODER coder = null;
        try
        {
            int startIdx = DATACODER.FindStartOfDataCoder(str, mc);
            if (startIdx != -1)
                coder = DATACODER.GetDataCoder(str.substring(startIdx), false, true, true, mc);
        }
        catch (Exception e) {}

        return coder;
    }


    /**
     * Finds the index of the start of the data coder portion of the given string.
     *
     * @param str String
     * @param mc MCTRACE
     * @return int index, -1 if not found.
     */
    public static int FindStartOfDataCoder(String str, MCTRACE mc)
    {
        int start = -1;
        try
        {
            int idx = str.indexOf(MARK_OF_THE_CODER);
            if (idx != -1)
            {
                idx -= 2; // Go back to start of the format level
                if (idx > 1)
                {
                    int formatIdx = str.lastIndexOf(FORMAT_ASCII, idx);
                    formatIdx = Math.max(formatIdx, str.lastIndexOf(FORMAT_BINARY, idx));
                    if (formatIdx != -1)
                        start = formatIdx;
                }
            }
        }
        catch (Exception e) {}
        return start;
    }

    //##########################################################################
    //--- {FUNCTIONS} GET
    //##########################################################################
    /**
     * GET: See if the item next in the list is a boolean, and if so return it.
     *
     * @return boolean
     */
    public boolean GetBool()
    {
        boolean bool = false;
        DataEncoded data = Tools.GetNextItem();
        if (data != null)
            bool = data.GetBool();

        return bool;
    }

    /**
     * GET: Gets a boolean item.
     *
     * @param idx int Index of item to get.
     * @return boolean
     */
    public boolean GetBoolAt(int idx)
    {
        DataEncoded de = Tools.GetDataItem(idx);
        return de.GetBool();
    }

    /**
     * What is the byte threshold?
     *
     * @return int
     */
    public int GetCompressionThreshold()
    {
        return CompressionThreshold;
    }

    /**
     * GET: Gets the current item index.
     *
     * @return int
     */
    public int GetCurIndex()
    {
        return CurItem;
    }

    /**
     * GET: Generate a datacoder from the next string item in this datacoder.
     *
     * @return DATACODER null if the current item is invalid or not a coder.
     */
    public DATACODER GetDataCoder()
    {
        String str = GetString();
        if (STRUTIL.IsStringSet(str))
            return GetDataCoder(str, MC.MC);
        return null;
    }

    /**
     * GET: Generate a datacoder from the given data string, throwing NO exception.
     *
     * @param str String 
     * @return DATACODER null if the given string is not a datacoder, or if there
     *             was an exception decoding it.
     */
    public static DATACODER GetDataCoder(String str, MCTRACE mc)
    {
        return GetDataCoder(str, true, mc);
    }

    /**
     * GET: Generate a datacoder from the given data string, throwing NO exception.
     *
     * @param str String
     * @param traceWhenAsked boolean if false, the class will not trace at all
     * @return DATACODER null if the given string is not a datacoder, or if there
     *             was an exception decoding it.
     */
    public static DATACODER GetDataCoder(String str, boolean traceWhenAsked, MCTRACE mc)
    {
        return GetDataCoder(str, traceWhenAsked, true, false, mc);
    }

    /**
     * GET: Generate a datacoder from the given data string, throwing NO exception.
     *
     * @param str String
     * @param traceWhenAsked boolean if false, the class will not trace at all
     * @param allowEmptyCoder boolean if false, returns NULL if the coder was empty
     * @param extracting boolean if true, indicates that the coder is being extracted
     *                           from a larger string, and thus offset errors should not
     *                           be fatal
     * @return DATACODER null if the given string is not a datacoder, or if there
     *             was an exception decoding it.
     */
    public static DATACODER GetDataCoder(String str, boolean traceWhenAsked, 
                                         boolean allowEmptyCoder, boolean extracting, MCTRACE mc)
    {
        DATACODER coder = null;
        try
        {
            coder = new DATACODER(str, true, mc);
            coder.Extracting = extracting;
            coder.TraceWhenAsked = traceWhenAsked;
            int size = coder.GetSize();
            if (
                ((coder.FormatLevel == 3) || coder.IncludeMarkOfTheCoderInHeader)
                && !coder.MarkDecoded)
                coder = null;

            if ((coder != null) && (size == 0) && !allowEmptyCoder)
                coder = null;
        }
        catch (Exception e)
        {
            coder = null;
        }

        if ((coder != null) && !coder.IsValid())
            coder = null;

        return coder;
    }

    /**
     * GET: Generate a datacoder of a previous (supported) format.
     *
     * @param oldFormat int 
     * @return DATACODER
     */
    public static DATACODER GetOldCoder(int oldFormat, MCTRACE mc)
    {
        return GetOldCoder(oldFormat, null, mc);
    }

    /**
     * GET: Generate a data coder of a prvious (supported) format.
     *
     * @param oldFormat int 
     * @param dataString String 
     * @return DATACODER 
     */
    public static DATACODER GetOldCoder(int oldFormat, String dataString, MCTRACE mc)
    {
        DATACODER coder = new DATACODER(dataString, true, mc);

        //--- Check format level
        if (IsSupportedFormatLevel(oldFormat))
        {
            coder.Tools.ForceFormat(oldFormat);
            coder.Tools.AssureDataInitialized();
        }
        else
            BASUTIL.Throw("Format is not supported: (" + oldFormat + ")");

        return coder;
    }

    /**
     * GET: Gets an encoded string representing the contents of this data coder.
     *
     * @return String 
     */
    public synchronized String GetDataString()
    {
        StringEncoder coder = new StringEncoder();
        return coder.Encode();
    }

    /**
     * GET: Gets an encoded string representing the contents of this data coder.
     *
     * @param format char format to encode data in - see SUPPORTED_FORMATS
     * @return String 
     */
    public String GetDataString(char format)
    {
        char oldFormat = DataFormat;
        DataFormat = format;

        String dataString = GetDataString();

        DataFormat = oldFormat;

        return dataString;
    }

    /**
     * GET: Gets a char representing the item type. See the DATA_TYPEs...
     *
     * @param idx int
     * @return char
     */
    public char GetDataType(int idx)
    {
        DataEncoded de = Tools.GetDataItem(idx);
        return de.GetDataType();
    }

    /**
     * GET: Provides a human-readable String which describes the contents of the data in this
     * data coder.
     *
     * @return String
     */
    public String GetDebugContents()
    {
        return Tools.GetDebugContents("", true);
    }

    /**
     * GET: Provides a human-readable String which describes the contents of the data in this
     * data coder.
     *
     * @param truncateStrings boolean (for long strings)
     * @return String
     */
    public String GetDebugContents(boolean truncateStrings)
    {
        return Tools.GetDebugContents("", truncateStrings);
    }


    /**
     * GET: Get a debug string describing the contents of the data coder.
     * As compared to GetDebugContents, this method will print a full data coder
     * as one large string with | separating the items.  This can be very
     * handy for small formats.
     *
     * @return String
     */
    public String GetDebugContentsShort()
    {
        return Tools.GetDebugContentsShort();
    }

    /**
     * GET: Gets the default item (Boolean, Integer, String, or IP).
     *
     * @param idx int
     * @return Object Boolean, Integer, String, or IP
     */
    public Object GetDefaultItem(int idx)
    {
        DataEncoded item = Tools.GetDataItem(idx);
        return item.GetDefaultItem();
    }

    /**
     * GET: See if the item next in the list is an encrypted item, and if so return it.
     *
     * @return String
     */
    public String GetEncrypted()
    {
        //--- Assure Data Is Decoded
        String ret = null;
        DataEncoded data = Tools.GetNextItem();
        if (data != null)
        {
            String raw = data.GetString();
            ret = LBDE.De(raw);
            if (ret == null) ret = raw;
        }
        return ret;
    }

    /**
     * GET: Gets the format level of this coder.
     *
     * @return int
     */
    public int GetFormatLevel()
    {
        return FormatLevel;
    }

    /**
     * GET: See if the item next in the list is an IP Address.
     *
     * @return String
     */
    public String GetIP()
    {
        //--- Assure Data Is Decoded
        String ret = null;
        DataEncoded data = Tools.GetNextItem();
        if (data != null)
            ret = data.GetIP();

        return ret;
    }

    /**
     * GET: See if the item next in the list is a long, and if so return it.  A long is represented
     * as a string in this datacoder.
     *
     * @return long Number returned = (-1) if an error occurred.
     */
    public long GetLong()
    {
        return CONVERT.StrToLong(GetString(), -1L);
    }

    /**
     * GET: See if the item next in the list is a whole/unsigned number, and if so return it.
     *
     * @return int Number returned = -1 if an error occurred.
     */
    public int GetNumber()
    {
        int num = -1;

        DataEncoded data = Tools.GetNextItem();
        if (data != null)
            num = data.GetNumber();

        return num;
    }

    /**
     * GET: GEts a numeric item.
     *
     * @param idx int Index of item to get.
     * @return int
     */
    public int GetNumberAt(int idx)
    {
        DataEncoded de = Tools.GetDataItem(idx);
        return de.GetNumber();
    }

    /**
     * GET: Retrieves the remaining (unretrieved) number of items, based on the current location
     * and the size.
     *
     * @return int
     */
    public int GetRemainingItemCount()
    {
        return GetSize() - CurItem;
    }

    /**
     * Gets all of the strings which have not yet been gotten in this dacoder.
     *
     * @return String[]
     */
    public String[] GetRemainingStrings()
    {
        return GetStrings(CurItem);
    }

    /**
     * GET: Gets the size in items (not bytes) of this data coder.
     *
     * @return int
     */
    public int GetSize()
    {
        //--- Assure that the object has initialized itself
        Tools.AssureDataInitialized();

        return DataItems.size();
    }

    /**
     * GET: See if the item next in the list is a String for display, and if so return it.
     *
     * @return String
     */
    public String GetString()
    {
        DataEncoded item = Tools.GetNextItem();
        String str = null;
        if (item != null)
            str = item.GetString();
        return str;
    }

    /**
     * GET: Gets all strings from this coder.
     *
     * @return String[]
     */
    public String[] GetStrings()
    {
        return GetStrings(0);
    }

    /**
     * GET: Gets all strings from the specified index on from this coder.
     *
     * @param startingIdx int 
     * @return String[]
     */
    public String[] GetStrings(int startingIdx)
    {
        return GetStrings(startingIdx, GetSize() - 1);
    }

    /**
     * GET: Gets all strings between the specified indices) from this coder.
     *
     * @param startingIdx int
     * @param stoppingIdx int 
     * @return String[]
     */
    public String[] GetStrings(int startingIdx, int stoppingIdx)
    {
        int size = GetSize();
        BASUTIL.Assert(stoppingIdx < size, "Stopping Idx is out of bounds ("
                + stoppingIdx + ") for size (" + size + ")");

        String[] strs = new String[stoppingIdx - startingIdx + 1];
        for (int i = 0; i < strs.length; i++)
            strs[i] = GetStringAt(i + startingIdx);

        return strs;
    }

    /**
     * GET: Gets a String item.
     *
     * @param idx int Index of item to get.
     * @return String
     */
    public String GetStringAt(int idx)
    {
        DataEncoded de = Tools.GetDataItem(idx);
        return de.GetString();
    }

    /**
     * GET: Determines whether or not the data in this item has ant more elements.
     *
     * @return boolean true.. yes
     */
    public boolean HasMoreData()
    {
        boolean hasMore = (CurItem < GetSize());

        return hasMore;
    }

    //##########################################################################
    //##########################################################################
    //--- {FUNCTIONS} PRIVATE FUNCTIONS
    //##########################################################################
    //##########################################################################
    private static String Hex(int b)
    {
        return "(" + b + ") (0x" + BASUTIL.ToHex(b) + ")";
    }

    /**
     * SET: Initializes the object.  This will fill the object with at least minSize zeros, and
     * optionally will fill it with the given datatype.
     *
     * @param minSize int minimum size of the object. The current size will not be truncated, even if
     *                the object is larger than minSize.
     * @param dataTypeString String the datatype to inject into the coder.  If the coder is larger
     *                              than this string, then the types which exist in the string will
     *                              be added in order.  If the string is larger than the coder, then
     *                              the string is curtailed.
     */
    public void Initialize(int minSize, String dataTypeString)
    {
        //--- Initialize
        int size = GetSize();
        for (int i = 0; i < size; i++)
            SetNumberAt(0, i);

        //--- Pad the rear
        for (int i = size; i < minSize; i++)
            AddNumber(0);

        //--- Set Data Types
        if (STRUTIL.IsStringSet(dataTypeString))
            SetDataTypes(dataTypeString);
    }

    /**
     * INSERT: Inserts a boolean item at the specified index.
     *
     * @param state boolean
     * @param idx int index
     */
    public void InsertBoolAt(boolean state, int idx)
    {
        Tools.Set(new DataBool(state), idx, true);
    }

    /**
     * INSERT: Insert an IP Address in dotted form.
     *
     * @param ip String
     * @param idx int index
     */
    public void InsertIPAt(String ip, int idx)
    {
        Tools.Set(new DataIP(ip), idx, true);
    }

    /**
     * INSERT: Inserts a whole number item at the specified index.
     *
     * @param number int
     * @param idx int index
     */
    public void InsertNumberAt(int number, int idx)
    {
        if (number < 0) NegativeNumberAdded = true;
        Tools.Set(new DataNumber(number), idx, true);
    }

    /**
     * INSERT: Inserts a String item at the specified position.
     *
     * @param str String
     * @param idx int index
     */
    public void InsertStringAt(String str, int idx)
    {
        //--- Set it
        Tools.Set(new DataString(str), idx, true);
    }


    public static boolean IsDataCoder(byte[] bytes, int startingIdx, int bytesLen, MCTRACE mc)
    {
        boolean is = false;

        //--- special inclusion
        int idx = startingIdx;
        is = bytesLen > (idx + 11);
        if (is)
        {
            is &= IsSupportedFormat(bytes[idx]);
            if (is)
            {
                //--- Check for mark
                byte[] mark = BASUTIL.StrToBytes(MARK_OF_THE_CODER);
                int markIdx = 0;
                for (int i = idx + 4; (markIdx < mark.length) && is; i++)
                {
                    is &= (bytes[i] == mark[markIdx]);
                    markIdx++;
                }
            }
        }

        return is;
    }

    /**
     * Indicates whether or not the given data string is a datacoder.  Throws no exception.
     *
     * @param str String
     * @param mc MCTRACE
     * @return boolean
     */
    public static boolean IsDataCoder(String str, MCTRACE mc)
    {
        return IsDataCoder(str, false, mc);
    }

    /**
     * Indicates whether or not the given data string is a datacoder.  Throws no exception.
     *
     * @param str String
     * @param traceWhenAsked boolean should the MC trace when asked
     * @param mc MCTRACE
     * @return boolean
     */
    private static boolean IsDataCoder(String str, boolean traceWhenAsked, MCTRACE mc)
    {
        //--- Determine if the coder is valid
        boolean is = false;
        try
        {
            //--- Decode coder
            DATACODER coder = DATACODER.GetDataCoder(str, traceWhenAsked, false, false, mc);
            is = (coder != null);
            if (is)
            {
                is &= (coder.GetSize() > 0);
                if (is)
                    is &= coder.IsValid();
            }
        }
        catch (Exception e) {}

        return is;
    }


    /**
     * See if the very next element contains a boolean value.
     *
     * @return boolean
     */
    public boolean IsBooleanNext()
    {
        boolean isBool = false;
        if (HasMoreData())
        {
            char type = GetDataType(GetCurIndex());
            isBool = (type == DATA_TYPE_BOOL);
        }

        return isBool;
    }

    /**
     * See if the very next element contains a number value.
     *
     * @return boolean
     */
    public boolean IsNumberNext()
    {
        boolean isNumber = false;
        if (HasMoreData())
        {
            char type = GetDataType(GetCurIndex());
            isNumber = (type == DATA_TYPE_NUMBER);
        }

        return isNumber;
    }


    /**
     * Is the specified format supported?
     *
     * @param format byte
     * @return boolean
     */
    public static boolean IsSupportedFormat(byte format)
    {
        //--- Remember if it is good/error
        boolean supported = false;
        char cFormat = CONVERT.ByteToChar(format);

        //--- Check for support
        for (int i = 0; !supported && (i < SUPPORTED_FORMATS.length); i++)
            supported = (cFormat == SUPPORTED_FORMATS[i]);

        return supported;
    }

    /**
     * Is the specified format level supported?
     *
     * @param level int
     * @return boolean
     */
    public static boolean IsSupportedFormatLevel(int level)
    {
        //--- Remember if it is good/error
        boolean supported = false;

        //--- Check for support
        for (int i = 0; !supported && (i < SUPPORTED_FORMAT_LEVELS.length); i++)
            supported = (level == SUPPORTED_FORMAT_LEVELS[i]);

        return supported;
    }

    /**
     * Indicates whether or not this coder has validity.  At some point it is possible for the data
     * coder to lose validity, but it will never regain it.
     *
     * @return boolean
     */
    public boolean IsValid()
    {
        return Valid;
    }

    /**
     * Removes all items from the data coder.
     */
    public synchronized void RemoveAll()
    {
        final int size = GetSize();
        for (int i = size - 1; i >= 0; i--)
            Remove(i);
    }

    /**
     * Removes the specified item.
     *
     * @param idx int idx of the item to remove
     */
    public synchronized void Remove(int idx)
    {
        MC.TraceCall("DATACODER.Remove: (" + idx + ")");

        //--- Remove the item from my vector
        if (CurItem > idx)
            CurItem--;
        DataItems.removeElementAt(idx);

        //--- Remove the header info
        if (Tools.FormatLevel(2) && (idx < Header.DataTypes.size()))
            Header.Remove(idx);

    }

    /**
     * Sets the current item index to the beginning of the list.  This is the index of items when
     * you call GetX .
     */
    public void ResetCurIndex()
    {
        CurItem = 0;
    }

    /**
     * Reads a disk file and converts its contents into a new data coder.
     *
     * @param dir DIRCMDSI
     * @param filename String
     * @param mc MCTRACE
     * @return DATACODER
     */
    public static DATACODER RestoreFromDisk(DIRCMDSI dir, String filename, MCTRACE mc)
    {
        final String fName = "DATACODER.RestoreFromDisk";

        //--- Create
        DATACODER coder = null;

        //--- Load
        String contents = dir.ReadFile(filename, "DATACODER.RestoreFromDisk");

        //--- Return/Decode
        if (contents != null)
        {
            coder = GetDataCoder(contents, true, mc);
            if (coder == null)
                mc.TraceError("Unable to create data coder from disk contents.  "
                        + "File had (" + contents.length() + ") bytes of data.");
        }
        else
            mc.TraceError("DATACODER.RestoreFromDisk: File not found: ( " + filename + " )");

        return coder;
    }

    /**
     * Saves the data coder to the given file on disk.
     *
     * @param dir DIRCMDSI
     * @param filename String
     */
    public void SaveToDisk(DIRCMDSI dir, String filename)
    {
        final String fName = "DATACODER.SaveToDisk";

        String contents = GetDataString();
        dir.WriteFile(filename, contents, "DATACODER.SaveToDisk");
    }


    /**
     * SET: Sets a boolean item at the specified index.
     *
     * @param state boolean
     * @param idx int index
     */
    public void SetBoolAt(boolean state, int idx)
    {
        Tools.Set(new DataBool(state), idx, false);
    }

    /**
     * SET: At what size (bytes) should the class switch over to compressed data, as opposed to
     * just raw data? Default is DEFAULT_COMPRESSION_THRESHOLD.
     *
     * @param numOfBytes int
     */
    public void SetCompressionThreshold(int numOfBytes)
    {
        CompressionThreshold = numOfBytes;
    }


    /**
     * SET: Injects the given data type characters into the existing data items in this coder.
     *
     * @param dataTypeString String the data to set into the coder.  If the string is longer that
     *                             the coder, only those items which match are set.
     */
    public void SetDataTypes(String dataTypeString)
    {
        int len = dataTypeString.length();

        //--- Assure Size
        Header.AssureDataTypesSize(len);

        //--- Set the types
        for (int i = 0; i < len; i++)
        {
            char dt = dataTypeString.charAt(i);
            Header.SetDataType(dt, i, false, true);

            //--- Set the individual item decoders.
            DataEncoded item = Tools.GetDataItem(i);
            if (item != null)
                item.SetDataType(dt);
        }

    }

    /**
     * SET: Should the data coder include data types (string representations of the item types, such
     * as 'n' for number, or 's' for string) in the header of the encoded data?
     *
     * @param state boolean
     */
    public void SetIncludeDataTypesInHeader(boolean state)
    {
        BASUTIL.Assert(state || (FormatLevel >= 4),
                "Setting this to false is not supported in formats prior to 4.");
        IncludeDataTypesInHeader = state;
    }

    /**
     * SET: Sets an IP Address in dotted form.
     *
     * @param ip String
     * @param idx int index
     */
    public void SetIPAt(String ip, int idx)
    {
        Tools.Set(new DataIP(ip), idx, false);
    }

    /**
     * SET: Should the data coder add the mark of the coder to the header of the encoded data?
     *
     * @param state boolean
     */
    public void SetIncludeMarkOfTheCoderInHeader(boolean state)
    {
        BASUTIL.Assert(state || (FormatLevel >= 4),
                "Setting this to false is not supported in formats prior to 4.");
        IncludeMarkOfTheCoderInHeader = state;
    }

    /**
     * SET: Sets a whole number item at the specified position.
     *
     * @param number int
     * @param idx int index
     */
    public void SetNumberAt(int number, int idx)
    {
        if (number < 0) NegativeNumberAdded = true;
        Tools.Set(new DataNumber(number), idx, false);
    }

    /**
     * SET: Sets a String item at the specified position.
     *
     * @param str String
     * @param idx int index
     */
    public void SetStringAt(String str, int idx)
    {
        //--- Set it
        Tools.Set(new DataString(str), idx, false);
    }

    public boolean ShouldIncludeDataTypesInHeader()
    {
        return IncludeDataTypesInHeader;
    }


    public boolean ShouldIncludeMarkOfTheCoderInHeader()
    {
        return IncludeMarkOfTheCoderInHeader;
    }

    public String toString()
    {
        return GetDebugContentsShort();
    }


    /**
     * Traces the contents of the data to the MC.
     */
    public void TraceContents()
    {
        MC.Trace(GetDebugContents());
    }




    private class DataBool
        extends DataItem
    {
        boolean Bool;
        public DataBool(boolean bool)
        {
            Bool = bool;
        }

        public char GetDataType()
        {
            return DATA_TYPE_BOOL;
        }

        public String GetEncodedItem()
        {
            String bool = "F";
            if (Bool) bool = "T";

            return bool;
        }

    }




    private class DataEncoded
        extends DataItem
    {
        final String SUBCLASS = "DATACODER.DataEncoded";

        private int StartIdx = -1;
        private int EndIdx = -1;

        private String Str;
        private char DataType = UNDEFINED;

        public DataEncoded(String str, char dataType)
        {
            Str = str;
            DataType = dataType;
        }

        public DataEncoded(int startIdx, int endIdx, char dataType)
        {
            StartIdx = startIdx;
            EndIdx = endIdx;
            DataType = dataType;
        }


        private void AssureStrSet()
        {
            if (Str == null)
            {
                if ((StartIdx >= 0) && (EndIdx >= 0))
                {

                    try
                    {
                        Str = Tools.EncodedSubString(StartIdx, EndIdx);
                    }
                    catch (Exception e)
                    {
                        MC.Trace(
                                "Unable to get substring ("
                                + Hex(StartIdx)
                                + ") to ("
                                + Hex(EndIdx)
                                + ")",
                                e);
                        BASUTIL.Throw("Unable to assure that Str was set");
                    }
                }
                else
                {
                    BASUTIL.Throw("Invalid bounds for Str: ("
                            + Hex(StartIdx)
                            + ") to ("
                            + Hex(EndIdx)
                            + ")");
                }
            }
        }

        public boolean GetBool()
        {
            AssureStrSet();
            return "T".equalsIgnoreCase(Str);
        }

        public char GetDataType()
        {
            char dt = DATA_TYPE_ENCODED;
            if (LEGAL_DATA_TYPES.indexOf(DataType) == -1)
            {
                MC.TraceError("Illegal data type: " + Hex(DataType));
                dt = UNDEFINED;
            }
            else if (DataType != UNDEFINED)
                dt = DataType;
            return dt;
        }

        public Object GetDefaultItem()
        {
            Object item = null;
            char dt = GetDataType();
            if (dt == DATA_TYPE_BOOL)
                item = new Boolean(GetBool());
            else if (dt == DATA_TYPE_IP)
                item = GetIP();
            else if (dt == DATA_TYPE_NUMBER)
                item = new Integer(GetNumber());
            else if (dt == DATA_TYPE_STRING)
                item = GetString();
            else if (dt == UNDEFINED)
                item = "Undefined: " + GetString();
            else
                item = "?:" + GetString();
            return item;
        }

        public String GetEncodedItem()
        {
            AssureStrSet();
            return Str;
        }

        public String GetIP()
        {
            //--- 1st - Assure that Str is set
            final String fName = "DATACODER.DataEncoded.GetIP";

            AssureStrSet();
            String ret = null;

            //--- Decode it...
            if (DataFormat == FORMAT_BINARY)
            {
                if (Str != null)
                {
                    StringBuffer ip = new StringBuffer();

                    int len = Str.length();

                    //--- Trace an error if applicable
                    if (len != 4)
                        MC.TraceError(fName + ": Error decoding IP, item contained " + len + " bytes.");

                    //--- Check
                    for (int i = 0; (i < len) && (i < 4); i++)
                    {
                        //--- 1st - Get Item
                        char c = Str.charAt(i);

                        //--- Convert it to an unsigned int
                        int ipByte = CONVERT.UnpackInt("" + c);

                        //--- use it
                        if (i > 0) ip.append(".");
                        ip.append(Integer.toString(ipByte));
                    }

                    ret = ip.toString();
                }
            }
            else
                ret = Str;

            return ret;
        }

        public int GetNumber()
        {
            final String fName = "DATACODER.DataEncoded.GetNumber";
            AssureStrSet();
            int num = Unpack(Str);
            return num;
        }

        public String GetString()
        {
            //--- Assure that the string which holds encoded data is set
            String retStr = "";
            AssureStrSet();

            //--- Check it out
            int len = Str.length();

            if (len > 0)
            {
                //--- 1st - get flag
                char compressionFlag = Str.charAt(0);

                if (len > 1)
                {
                    retStr = Str.substring(1);

                    //--- Do we need to decompress it?
                    if (compressionFlag == FLAG_COMPRESSED)
                        retStr = COMPRESS.Decompress(retStr, MC.MC);
                    else if (compressionFlag == FLAG_NO_COMPRESSION)
                        retStr = Str.substring(1);
                    else
                        retStr = Str;
                }

            }
            else
                retStr = Str;

            return retStr;
        }

        public void SetDataType(char dt)
        {
            if ((dt != DATA_TYPE_ENCODED) && (dt != UNDEFINED))
                DataType = dt;
        }

    }



    private class DataHeader
        extends DataItem
    {
        //--------------------------------
        //--------------------------------
        //--- Construction
        //--------------------------------
        //--------------------------------
        private final String SUBCLASS = "DATACODER.DataHeader";

        //--------------------------------
        //--------------------------------
        //--- Data
        //--------------------------------
        //--------------------------------
        /**
         * This contains a list of ordered Data Types which match up to the items in
         * the data coder.
         */
        private Vector DataTypes = new Vector();

        //--------------------------------
        //--------------------------------
        //--- Functions
        //--------------------------------
        //--------------------------------
        public DataHeader()
        {
        }


        public DataHeader(String header)
        {
            DecodeHeader(header);
        }

        private void AssureDataTypesSize(int size)
        {
            if (DataTypes.size() < size)
            {
                Vector old = DataTypes;
                DataTypes = new Vector(size);
                DataTypes.setSize(size);

                int oldSize = old.size();
                for (int i = 0; i < oldSize; i++)
                    DataTypes.set(i, old.get(i));
            }
        }

        private void DecodeHeader(String header)
        {
            //--- 1st - Figure out the format
            header = ExtractFormatLevel(header);

            //--- Mark of the coder
            header = ExtractMarkOfTheCoder(header);

            //--- (When in use) Extract all raw data types from the coder
            header = ExtractDataTypes(header);
        }

        private String ExtractDataTypes(String header)
        {
            {
                String ret = header;

                if (Tools.FormatLevel(2))
                {
                    int len = header.length();
                    int curIdx = 0;
                    if (len > 0)
                    {
                        DataTypesDecoded = true;
                        for (int i = 0; i < len; i++)
                        {
                            char dt = header.charAt(i);

                            //--- Check to see if we are at the end of the header and set flag
                            if (dt == DATA_TYPE_INVALID)
                            {
                                curIdx = i + 1;
                                break;
                            }

                            //--- Add the item
                            DataTypes.addElement(new Character(dt));
                        }
                    }

                    if (curIdx < len)
                        ret = header.substring(curIdx);
                    else
                        ret = "";
                }
                return ret;
            }
        }

        private String ExtractFormatLevel(String header)
        {
            final String fName = "DATACODER.DataHeader.ExtractFormatLevel";
            //--- 1st - Get level and remove it from the header...
            //      level may be up to 2 bytes.
            int decodedLevel = 999999;

            int len = header.length();
            if (len > 0)
            {
                //--- Format types previous to 3 were implied not specified...
                int firstByte = header.charAt(0);
                if (
                    (firstByte != 1) // Format levels 1 and 2 are just the int in char 1
                      && (firstByte != 2)
                      && (FormatLevel != 1)
                      && (FormatLevel != 2)
                )
                {
                    if (len >= 2)
                    {
                        String levelStr = header.substring(0, 2);
                        decodedLevel = CONVERT.Str32ToInt(levelStr);
                        header = header.substring(2);
                    }
                    else
                    {
                        MC.TraceError("DATACODER: Format level was invalid.  Too short. (" + len + ")");
                        header = "";
                    }

                }
                else
                {
                    //--- Extract
                    if (len > 1) header = header.substring(1);
                    else header = "";
                    decodedLevel = firstByte;
                }
            }
            else
                MC.TraceError(fName + ": Header was 0-length.");

            //--- Set the level to the lowest format encountered
            if (decodedLevel < FormatLevel)
            {
                FormatLevel = decodedLevel;
            }

            return header;
        }

        private String ExtractMarkOfTheCoder(String header)
        {
            final String fName = "DATACODER.ExtractMarkOfTheCoder";
            String ret = header;
            if (Tools.FormatLevel(3))
            {
                int len = MARK_OF_THE_CODER.length();
                if (header.startsWith(MARK_OF_THE_CODER) && (header.length() >= len))
                {
                    ret = header.substring(len);
                    MarkDecoded = true;
                }
                else
                {
                    // Don't bother including it if it was not used in the decoded data.
                    IncludeMarkOfTheCoderInHeader = false;
                    if (FormatLevel == 3)
                        MC.TraceError(fName + ": Format ("
                                + FormatLevel
                                + ") did not have appropriate mark in header.");
                }
            }
            return ret;
        }

        public int GetDataCount()
        {
            int count = -1;
            if (Tools.FormatLevel(2))
                count = DataTypes.size();
            return count;
        }

        public char GetDataType()
        {
            return DATA_TYPE_HEADER;
        }

        public char GetDataType(int idx)
        {
            char dt = UNDEFINED;
            int size = DataTypes.size();
            if (idx < size)
                dt = ((Character) DataTypes.elementAt(idx)).charValue();
            return dt;
        }

        public String GetEncodedItem()
        {
            StringBuffer header = new StringBuffer();

            //--- 1st - Format level information
            if (FormatLevel < 3)
                header.append((char) FormatLevel);
            else
            {
                String format = CONVERT.LongToStr32(FormatLevel);
                format = BASUTIL.Pad(format, 2, '@', 1);
                header.append(format);
            }

            //--- Append the mark
            if (IncludeMarkOfTheCoderInHeader && Tools.FormatLevel(3))
                header.append(MARK_OF_THE_CODER);

            //-- Add Data Types
            if (IncludeDataTypesInHeader && Tools.FormatLevel(2))
            {
                //--- 1st - Retrieve all data types
                int size = DataTypes.size();
                for (int i = 0; i < size; i++)
                    header.append(GetDataType(i));

                //--- Terminate them
                header.append(DATA_TYPE_INVALID);
            }

            return header.toString();
        }

        public void Remove(int idx)
        {
            DataTypes.removeElementAt(idx);
        }

        public void SetDataType(char dt, int idx, boolean insert, boolean forceSet)
        {
            Character dT = new Character(dt);
            if (Tools.FormatLevel(2))
            {
                if (!DecodingInProgress || forceSet)
                {
                    if (idx < 0)
                        DataTypes.addElement(dT);
                    else
                    {
                        if (idx < DataTypes.size())
                        {
                            if (insert)
                                DataTypes.insertElementAt(dT, idx);
                            else
                                DataTypes.setElementAt(dT, idx);
                        }
                    }
                }
            }
        }

    }


    private class DataIP
        extends DataItem
    {
        String IP;
        public DataIP(String ip)
        {
            IP = ip;
            if (IP == null) MC.TraceStack("IP is null.");
        }

        public char GetDataType()
        {
            return DATA_TYPE_IP;
        }

        public String GetEncodedItem()
        {
            String ip = null;

            if (DataFormat == FORMAT_BINARY)
            {

                //--- Tokeninze it
                StringTokenizer tokens = new StringTokenizer(IP, ".");
                int tokenCount = tokens.countTokens();
                if (tokenCount != 4)
                    MC.TraceError("DATACODER.AddIP ( "
                            + IP
                            + " ) only contained "
                            + tokenCount
                            + " tokens.");

                //--- Append it
                StringBuffer bytes = new StringBuffer();

                //--- Add
                while (tokens.hasMoreTokens())
                {
                    String token = tokens.nextToken().trim();
                    String packed = Pack(CONVERT.StrToInt(token, 0));
                    if (packed != null)
                        bytes.append(packed);
                    else
                        BASUTIL.Throw("Invalid ip: ( " + IP + " )");
                }

                ip = bytes.toString();
            }
            else
                ip = IP;

            return ip;
        }

    }



    /**
     * Abstract for all item types.
     */
    private abstract class DataItem
    {
        public abstract char GetDataType();
        public abstract String GetEncodedItem();

        public String GetDataTypeDescription()
        {
            String desc = "<Unknown>";

            char dt = GetDataType();
            if (dt == DATA_TYPE_BOOL)
                desc = "<Boolean>";
            else if (dt == DATA_TYPE_IP)
                desc = "<Encoded IP>";
            else if (dt == DATA_TYPE_NUMBER)
                desc = "<Integer>";
            else if (dt == DATA_TYPE_STRING)
                desc = "<String>";
            else if (dt == DATA_TYPE_ENCODED)
                desc = "<Encoded Data Item>";
            else if (dt == DATA_TYPE_HEADER)
                desc = "<Raw Header Item>";

            return desc;
        }

        //---------------------------------------
        //---------------------------------------
        //--- Functions - Handle format
        //---------------------------------------
        //---------------------------------------
        /**
         * Converts a number into a packed format for the given format
         *
         * @param number int
         * @return String
         */
        protected String Pack(int number)
        {
            final String fName = "DATACODER.Pack";
            String packed = null;

            //--- Add the thing, its based on the format
            if (DataFormat == FORMAT_ASCII)
                packed = "" + number;
            else if (DataFormat == FORMAT_BINARY)
            {
                int packBy = 1;
                if (number > 65025) packBy = 4;
                else if (number > 255) packBy = 2;

                packed = CONVERT.PackInt(number, packBy);
            }
            if (packed == null)
                MC.TraceError(fName
                        + ": Unable to pack number ( "
                        + number
                        + " ) according to format: ( "
                        + DataFormat
                        + " )");

            return packed;
        }

        //--------------------------------
        //--------------------------------
        //-------- toString
        //--------------------------------
        //--------------------------------
        public String toString()
        {
            return GetEncodedItem();
        }


        //---------------------------------------
        //---------------------------------------
        //--- Functions - Handle format
        //---------------------------------------
        //---------------------------------------
        /**
         * Unpacks a number which is 'encoded' according to the current format.
         *
         * @return int
         */
        protected int Unpack(String packedNumber)
        {
            final String fName = "DATACODER.Unpack";

            int num = -1;

            //--- Handle depending...
            if (DataFormat == FORMAT_ASCII)
                num = CONVERT.StrToInt(packedNumber, -1);
            else if (DataFormat == FORMAT_BINARY)
            {
                //--- Check for large number
                int len = packedNumber.length();
                if (len <= 4)
                    num = CONVERT.UnpackInt(packedNumber);
                else
                {
                    String err;
                    if (len < 21)
                        err = packedNumber;
                    else
                        err = packedNumber.substring(0, 21);
                    MC.TraceError(
                            fName
                            + ": Item contained more than 4 bytes: "
                            + len
                            + ": ( "
                            + err
                            + " )"
                            + BASUTIL.DbgData(err, true));
                }

            }

            return num;
        }

    }

    private class DataNumber
        extends DataItem
    {
        int Num;
        public DataNumber(int num)
        {
            Num = num;
        }

        public char GetDataType()
        {
            return DATA_TYPE_NUMBER;
        }

        public String GetEncodedItem()
        {
            return Pack(Num);
        }
    }



    private class DataString
        extends DataItem
    {
        private String Str;
        public DataString(String str)
        {
            //--- Handle null
            if (str == null)
                str = "";

            //--- Remember if the string is over the size specified, or beneath...
            int strLen = str.length();
            if ((strLen > CompressionThreshold) && (CompressionThreshold > 0) && !BASUTIL.IsVMMicrosoft())
                str = FLAG_COMPRESSED + COMPRESS.Compress(str, MC.MC);
            else
                str = FLAG_NO_COMPRESSION + str;

            Str = str;

        }

        public char GetDataType()
        {
            return DATA_TYPE_STRING;
        }

        public String GetEncodedItem()
        {
            return Str;
        }
    }







    private class Decoder
    {
        //--------------------------------
        //--------------------------------
        //--- Construction
        //--------------------------------
        //--------------------------------
        private final String SUBCLASS = "DATACODER.Decoder";

        //--------------------------------
        //--------------------------------
        //--- Functions
        //--------------------------------
        //--------------------------------
        private Decoder()
        {
            //--- Setup item array
            DataItems = new Vector();

            //--- Set flag
            DecodingInProgress = true;

            //--- Check if there's enough data
            boolean validFormatCode = true;

            //--- Go for it
            try
            {
                if (Tools.EncodedDataSet())
                {
                    //--- 1st - get the format
                    DataFormat = Tools.EncodedCharAt(Tools.InitialByteOffset);

                    //--- Handle invalid format
                    validFormatCode = ((DataFormat == FORMAT_ASCII)
                                      || (DataFormat == FORMAT_BINARY));
                    if (validFormatCode)
                    {
                        //--- Convert to String mode if necessary
                        if (Tools.ByteMode && (DataFormat == FORMAT_ASCII))
                        {
                            Tools.ByteMode = false;
                            Tools.EncodedString = BASUTIL.BytesToStr(Tools.EncodedBytes);
                        }

                        //--- Now set the items, looking for a flag which indicates
                        //    the data being encoded...
                        LoadEncodedData(Tools.InitialByteOffset + 1);
                    }

                }

            }
            catch (Exception e)
            {
                String msg = "Error while decoding data string.";
                msg += "\n  Original data length: " + Tools.DataLength;
                msg += "\n  DataFormat: " + DataFormat;

                int size = 0;
                if (DataItems != null)
                {
                    msg += "\n\n Decoded items:";
                    size = DataItems.size();
                    if (size > 0)
                    {
                        for (int i = 0; i < size; i++)
                        {
                            String item = "" + DataItems.elementAt(i);
                            if (item.length() > 10)
                                item = item.substring(0, 10);
                            msg += "\n" + i + ": " + BASUTIL.DbgData(item, true);
                        }
                    }
                    else
                        msg += " NO ITEMS DECODED";
                }

                MC.Trace(msg, e);

                Tools.Invalid(msg);

                if (size == 0)
                {
                    MC.Trace("Empty coder.  Rethrowing exception.");
                    BASUTIL.Throw(msg);
                }
            }

            BASUTIL.Assert(
                    validFormatCode,
                    "Data coder does not have valid format code ("
                    + BASUTIL.ToHex(DataFormat)
                    + ").");

            //--- Turn off switch
            DecodingInProgress = false;
        }

        private int[] DecodeItemBounds(int start)
            throws Exception
        {
            //--- 1st - retrieve length
            final String fName = "DATACODER.Decoder.DecodeItemBounds";
            int len = -1;
            int head = start;

            int lenStart = -1;
            String lenStr = "";

            //--- Handle Ascii Formats
            if (DataFormat == FORMAT_ASCII)
            {
                //--- 1st - Find with is the length
                head = Tools.EncodedString.indexOf(ASCII_SEP, start);
                if (head != -1)
                {
                    lenStr = Tools.EncodedString.substring(start, head);
                    len = CONVERT.StrToInt(lenStr, -1);

                    //--- Add one to start past the ascii Separator
                    head++;
                }
            }
            //--- Handle Binary Formats...
            else if (DataFormat == FORMAT_BINARY)
            {
                lenStart = start;
                int numFlags = 0;
                char cur = Tools.EncodedCharAt(head++);
                while (cur == '\u00ff')
                {
                    cur = Tools.EncodedCharAt(head++);
                    numFlags++;
                }

                if (numFlags > 0)
                {
                    head += numFlags;
                    lenStart += numFlags;
                }

                lenStr = Tools.EncodedSubString(lenStart, head);
                len = CONVERT.UnpackInt(lenStr);
            }

            //--- See if we got an item...
            int[] bounds = null;
            if ((head >= 0) && (len >= 0))
            {
                //--- Create array
                bounds = new int[2];
                bounds[0] = head;
                bounds[1] = head + len;

                //--- Sometimes we run bad coders and the length is longer than the total data length
                if (bounds[1] > Tools.DataLength)
                {
                    int dataLength = Tools.DataLength;
                    String msg = fName
                                + ": End bounds ("
                                + bounds[1]
                                + ") is greater than remaining data length ("
                                + dataLength
                                + ").";
                    msg += "\n  Head idx: " + head + ",0x" + BASUTIL.ToHex(head);
                    msg += "\n  End  idx: " + bounds[1];

                    //--- Add data info
                    int startEnd = (dataLength - 6);
                    if (startEnd > head)
                        msg += "\n  Last few characters in Data:" + BASUTIL.DbgData(
                                Tools.EncodedSubString(startEnd), true);
                    else
                        msg += "\n  Last of data from head:" + BASUTIL.DbgData(
                                Tools.EncodedSubString(head), true);

                    //--- Add Length information
                    msg += "\n  Len ("
                            + len
                            + ") decoded from len str at idx (0x"
                            + BASUTIL.ToHex(lenStart)
                            + ") :"
                            + BASUTIL.DbgData(lenStr, true);

                    //--- Invalidate it
                    if (!Extracting)
                        Tools.Invalid(msg);
                }
            }

            return bounds;
        }


        private void LoadEncodedData(int idx)
            throws Exception
        {
            //--- Nuke Header: It is built in this process
            Header = null;

            //--- Go through entire string, retrieving items and creating
            //  the local item from them.
            int curIdx = idx;
            while (curIdx >= 0)
                curIdx = LoadNextItem(curIdx);
        }

        private int CurItemCount = 0;

        /**
         * Assuming that the Idx points to a byte which indicates a certain size of chunk, this
         * pulls out the chunk and calculates remaining items and raw data from the chunk.
         *
         * @param idx int
         * @return int Gives the index to retrieve more items from.  -1 means that there is no
         *             more work to do
         */
        private int LoadNextItem(int idx)
            throws Exception
        {
            int retIdx = -1;
            int[] idxs = DecodeItemBounds(idx);

            //--- Handle it
            if (idxs != null)
            {
                //--- Preapre message for later...
                String substrInfo = "  Substring:("
                                    + Hex(idxs[0])
                                    + "-"
                                    + Hex(idxs[1])
                                    + ") Remaining data len("
                                    + (Tools.DataLength - idx)
                                    + ")";

                try
                {
                    if (Header == null)
                    {
                        //--- Create Header
                        String item = Tools.EncodedSubString(idxs[0], idxs[1]);
                        Header = new DataHeader(item);
                    }
                    else
                    {
                        //--- Never found the datatypes...
                        if (!DataTypesDecoded)
                        {
                            IncludeDataTypesInHeader = false;
                        }

                        //--- Add the item
                        char dt = DATA_TYPE_INVALID;
                        if (IncludeDataTypesInHeader)
                        {
                            dt = Header.GetDataType(CurItemCount++);
                        }
                        DataEncoded encoded = new DataEncoded(idxs[0], idxs[1], dt);
                        Tools.Set(encoded, -1, true);
                    }


                    //--- Check remaining items...
                    int dataLen = Tools.DataLength;
                    if ((dataLen > idxs[1]))
                        retIdx = idxs[1];
                }
                catch (Exception e)
                {
                    String msg = "Error loading next item:\n" + substrInfo;

                    //--- Add current item count
                    int size = GetSize();
                    msg += "\n  Current item count in data coder: ("
                            + size
                            + ")";
                    if (size > 0)
                    {
                        msg += "\n  Raw item dump:";
                        msg += "\n" + GetDebugContents(false);
                    }

                    //--- Add data contents
                    MC.Trace(msg, Tools.GetEncodedString());

                    //--- Invalidate it
                    Tools.Invalid(msg);

                    //--- Cascade
                    throw e;
                }
            }
            return retIdx;
        }

    }

    private class StringEncoder
    {
        //--------------------------------
        //--------------------------------
        //--- Construction
        //--------------------------------
        //--------------------------------
        private final String SUBCLASS = "DATACODER.StringEncoder";


        //--------------------------------
        //--------------------------------
        //--- Function
        //--------------------------------
        //--------------------------------
        public synchronized String Encode()
        {
            final String fName = "DATACODER.StringEncoder.Encode";
            if (NegativeNumberAdded && (DataFormat == FORMAT_BINARY))
            {
                //--- Change data format to ascii...
                DataFormat = FORMAT_ASCII;
                MC.Trace(fName + ": Format changed to ASCII because negative number(s) present.");
            }

            StringBuffer buf = new StringBuffer();

            //--- Verify Items...
            Tools.AssureDataInitialized();

            //--- 1st - Everything starts with the header
            EncodeHeaderInfo(buf);

            String str;

            int size = DataItems.size();
            for (int i = 0; i < size; i++)
            {
                //--- Get Item Length
                DataItem data = (DataItem) DataItems.elementAt(i);
                buf.append(EncodeItem(data));
            }

            str = buf.toString();

            //--- Return!

            return str;
        }

        private void EncodeHeaderInfo(StringBuffer buf)
        {
            //--- 1st - add format information
            buf.append(DataFormat);

            //--- Now append encoded header
            buf.append(EncodeItem(Header));
        }


        private String EncodeItem(DataItem data)
        {
            StringBuffer buf = new StringBuffer();
            String item = data.GetEncodedItem();
            String lengthCode = GenerateLengthCode(item);

            //--- Append the length
            buf.append(lengthCode);

            //--- Append the item
            if (item != null)
                buf.append(item);

            return buf.toString();
        }

        private String GenerateLengthCode(String str)
        {
            int len = 0;
            if (str != null) len = str.length();

            //--- Store original length
            int strLen = len;

            //--- Binary Information
            int byteCount = 1;

            //--- Encode the thing!
            StringBuffer retStr = new StringBuffer();

            //--- Handle Encoding depending on format
            if (DataFormat == FORMAT_ASCII)
            {
                //--- 1st - Append the length
                retStr.append("" + len);
                retStr.append(ASCII_SEP);
            }
            else if (DataFormat == FORMAT_BINARY)
            {
                //--- Add extra length flags
                while (len >= 255)
                {
                    byteCount++;
                    len = len / 255;

                    retStr.append('\u00ff');
                }
                //--- Pack
                String packed = CONVERT.PackInt(strLen, byteCount);
                //--- Append the packed code
                retStr.append(packed);
            }

            return retStr.toString();
        }
    }

    //##########################################################################
    //--- {CLASS} Utility Class for handling miscellaneous other utilities.
    //##########################################################################
    private class ToolBox
    {
        //----------------------------------
        //----------------------------------
        //--- DATA
        //----------------------------------
        //----------------------------------
        public boolean ByteMode = false;
        public int DataLength = -1;
        //--------------------------------
        //-------- STRING
        //--------------------------------
        private String EncodedString;

        //--------------------------------
        //-------- BYTES
        //--------------------------------
        private byte[] EncodedBytes;

        //--------------------------------
        //-------- Initial Byte Offset
        //--------------------------------
        private int InitialByteOffset = 0;

        private int ByteLength = Integer.MAX_VALUE;


        //----------------------------------
        //----------------------------------
        //--- Functions
        //----------------------------------
        //----------------------------------
        private void AssureDataInitialized()
        {
            if (DataItems == null)
                new Decoder();
        }

        private String DbgData(String data)
        {
            return BASUTIL.DbgData(STRUTIL.TruncString(data, 500), true);
        }


        private char EncodedCharAt(int idx)
        {
            if (ByteMode)
                return BASUTIL.ByteToChar(EncodedBytes[idx]);

            return EncodedString.charAt(idx);
        }

        /**
         * Returns the char at the given index asumming that the first parameter
         * is either of byte[] type or String type depending on the current state
         * of ByteMode.
         *
         * @param encoded either of byte[] type or String type.
         * @param idx int
         * @return char
         */
        private char EncodedCharAt(Object encoded, int idx)
        {
            char c;
            if (ByteMode)
            {
                byte[] bytes = (byte[]) encoded;
                c = CONVERT.ByteToChar(bytes[idx]);
            }
            else
            {
                String str = (String) encoded;
                c = str.charAt(idx);
            }
            return c;
        }

        private boolean EncodedDataSet()
        {
            boolean dataSet = EncodedBytes != null;
            if (dataSet)
            {
                DataLength = ByteLength;
                ByteMode = true;
            }
            else
            {
                dataSet = EncodedString != null;
                if (dataSet)
                {
                    DataLength = EncodedString.length();
                    dataSet = (DataLength > 1);
                }
            }
            return dataSet;
        }

        private String EncodedSubString(int start)
            throws Exception
        {
            return EncodedSubString(start, DataLength);
        }

        private String EncodedSubString(int start, int end)
            throws Exception
        {
            String subString = null;
            boolean error = false;
            Exception e = null;

            try
            {
                if (ByteMode)
                {
                    int len = end - start;
                    subString = CONVERT.BytesToStr(EncodedBytes, start, len);
                }
                else
                {
                    int maxLen = EncodedString.length();
                    if (end <= maxLen)
                        subString = EncodedString.substring(start, end);
                    else if (!Extracting) // when extracting from a larger text, this is expected.
                        error = true;
                }
            }
            catch (Exception ex)
            {
                e = ex;
                error = true;
            }

            if (error)
            {
                String err = "Exception getting substring from ("
                        + Hex(start)
                        + ") to ("
                        + Hex(end)
                        + ") in ("
                        + DataLength
                        + ") bytes.";
                int recheckedDataLen = -1;
                if (EncodedBytes != null)
                    recheckedDataLen = EncodedBytes.length;
                else if (EncodedString != null)
                    recheckedDataLen = EncodedString.length();

                err += "  Rechecked data len: (" + recheckedDataLen + ")";

                //--- Attempt to write out buffer...
                String data = EncodedString;
                if (ByteMode) data = BASUTIL.BytesToStr(EncodedBytes);

                err += "\nWill rethrow exception after this data trace..." + BASUTIL.DbgData(data, false);

                if (!Extracting)
                {
                    MC.TraceError(err);
                    if (e != null) throw e;
                }
            }
            return subString;
        }

        private void ForceFormat(int format)
        {
            //--- Only to work like a previous version of a data coder...
            final String fName = "DATACODER.ForceFormat";

            MC.TraceCall(fName + ": (" + format + ")");

            FormatLevel = format;
        }


        /**
         * Convenience method to relate a data coder's format level to the required format level.
         * When this returns true, then the format is certain to have been set.
         *
         * @param requiredLevel int
         * @return boolean
         */
        private boolean FormatLevel(int requiredLevel)
        {
            if ((FormatLevel >= requiredLevel) && (FormatLevel <= DATACODER_FORMAT_LEVEL))
                return true;
            return false;
        }

        private String GetEncodedString()
        {
            String str = null;

            if (EncodedBytes != null)
                str = BASUTIL.BytesToStr(EncodedBytes);
            else
                str = EncodedString;

            return str;
        }

        private DataEncoded GetDataItem(int idx)
        {
            final String fName = "DATACODER.GetDataItem";

            //--- Create the item
            DataEncoded item = null;
            if (DataItems.size() > idx)
            {
                Object element = DataItems.elementAt(idx);
                if (element instanceof DataEncoded)
                    item = (DataEncoded) element;
                else if (element instanceof DataItem)
                {
                    DataItem di = (DataItem) element;

                    item = new DataEncoded(di.GetEncodedItem(), di.GetDataType());
                }
                else
                    MC.TraceError(fName + ": Unknown element type retrieved: ( " + element + " )");

                //--- Set header assigned datatype
                item.SetDataType(Header.GetDataType(idx));
            }

            return item;
        }


        /**
         * Returns a string which contains a description of the data in every item in
         * the data coder.
         * <p>
         * WARNING: The contents of this string are NOT stable, meaning that they WILL change.
         * Don't use this to provide an interface.
         *
         * @param indent String this string is used to indent and subsequent nested datacoders
         * @param truncateStrings boolean (for long strings)
         * @return String
         */
        private synchronized String GetDebugContents(String indent, boolean truncateStrings)
        {
            StringBuffer buf = new StringBuffer();
            int size = GetSize();

            buf.append("Data coder contains " + size + " items.");
            if (Header != null)
                buf.append("\nRaw header:\n" + Header.GetEncodedItem());

            for (int i = 0; i < size; i++)
            {
                //--- Display the item and the type
                char t;

                //--- Get the item
                DataEncoded item = GetDataItem(i);
                String str = String.valueOf(item.GetDefaultItem());

                buf.append("\n");
                buf.append(indent);
                buf.append(i);
                if (str != null)
                    buf.append(" (" + str.length() + ", 0x" + CONVERT.ToHex(str.length()) + ")");
                else
                    buf.append("(Error: NULL encoded)");
                buf.append(": ");
                buf.append(item.GetDataTypeDescription());

                t = item.GetDataType();
                if ((t == DATA_TYPE_STRING) || (t == DATA_TYPE_ENCODED))
                {
                    //--- Check for embedded coder...
                    if (IsDataCoder(str, MC.MC))
                    {
                        DATACODER innerCoder = GetDataCoder(str, true, MC.MC);
                        buf.append("--DATACODER--\n");
                        buf.append(indent);
                        buf.append("==================================================\n");
                        buf.append(innerCoder.Tools.GetDebugContents(indent + "  ", truncateStrings));
                        buf.append("\n");
                        buf.append(indent);
                        buf.append("==================================================");
                    }
                    else
                    {
                        if (truncateStrings) str = BASUTIL.TruncString(str, 48);
                        buf.append(BASUTIL.DbgData(str, true));
                    }
                }
                else
                {
                    buf.append("\n   ");
                    buf.append(str);

                    //--- ~Special handling for numbers
                    if (t == DATA_TYPE_NUMBER)
                    {
                        buf.append(", 0x" + CONVERT.ToHex(CONVERT.StrToInt(str, 0)));
                    }
                }
            }

            return buf.toString();
        }

        /**
         * Returns a short string describing the contents of this item.
         *
         * @return String
         */
        private String GetDebugContentsShort()
        {
            StringBuffer buf = new StringBuffer();

            try
            {
                int size = GetSize();
                for (int i = 0; i < size; i++)
                {
                    if (i > 0)
                        buf.append(" | ");

                    Object item = GetDefaultItem(i);
                    if (item instanceof String)
                    {
                        String itemStr = (String) item;
                        if (ExtractDataCoder(itemStr, MC.MC) != null)
                        {
                            item = "<Coder>";
                        }
                        else
                        {
                            //--- Fix line breaks
                            item = BASUTIL.DbgPrintable(
                                    "(" + itemStr.length() + ") " + BASUTIL.ReplaceAll(
                                            BASUTIL.TruncString(itemStr, 16),
                                            "\n",
                                            " "));
                        }
                    }
                    buf.append(GetDataType(i));
                    buf.append(":");
                    buf.append(item);

                }

                //--- Append header
                if (Header != null)
                {
                    buf.append("    Head: ");
                    buf.append(Header.GetEncodedItem());
                }
            }
            catch (Exception e)
            {
                MC.Trace(
                        "Exception while getting debug contents.  This may mean there was 'junk' data at the end of the coder, "
                        + "and may not be a problem\n"
                        + buf,
                        e);
            }
            return buf.toString();
        }

        /**
         * GET: Get the next data item.
         *
         * @return DataEncoded
         */
        private synchronized DataEncoded GetNextItem()
        {
            final String fName = "DATACODER.GetNextItem";

            DataEncoded item = null;

            //--- Assure Data Initialized
            AssureDataInitialized();

            //--- Check more data
            if (DataItems.size() > CurItem)
            {
                if (!Valid)
                    MC.TraceError(fName
                            + ": Datacoder is not valid.  Item may be corrupt.");
                //--- Get Item
                int i = CurItem++;
                item = GetDataItem(i);
            }
            else
            {
                String msg = fName + ": No more items in coder.";
                MC.Trace(msg);
            }

            return item;
        }

        private void Invalid(String msg)
        {
            //--- Trace the fact that the decoder could not decode the thing
            if (MC.TraceWhenAsked())
            {
                String err = "Invalidating coder...\n" + msg;

                //--- Trace stack depending on MC settings...
                SYSACCESS sys = MC.GetSys();
                if ((sys != null) && sys.GetParameter(INI_TRACE_STACK_ON_INVALID_CODER, false))
                    MC.TraceStack(err);
                else
                    MC.TraceError(err);
            }
            Valid = false;
        }


        private synchronized void Set(DataItem data, int idx, boolean insert)
        {
            //--- Assure Data Initialized
            AssureDataInitialized();

            //--- Set it in the proper place
            if (idx < 0)
                DataItems.addElement(data);
            else if (insert)
                DataItems.insertElementAt(data, idx);
            else
                DataItems.setElementAt(data, idx);


            //--- Set the item type in the header
            if (IncludeDataTypesInHeader && FormatLevel(2))
            {
                Header.SetDataType(data.GetDataType(), idx, insert, false);
            }
        }
    }



    //##########################################################################
    //--- {CLASS} Trace Utility
    //##########################################################################
    /**
     * Internal Trace Utility
     */
    private class Tracer
    {
        protected MCTRACE MC;

        protected Tracer(MCTRACE mc)
        {
            MC = mc;
        }

        private void Console(String msg)
        {
            System.out.println(">" + msg);
        }

        protected SYSACCESS GetSys()
        {
            return MC.GetSys();
        }

        protected void Trace(String msg)
        {
            if (TraceWhenAsked())
                MC.Trace(msg);
            else if (MC == null)
                Console(msg);
        }

        protected void Trace(String msg, String data)
        {
            if (TraceWhenAsked())
                MC.Trace(msg, data);
            else if (MC == null)
                Console(msg);
        }

        protected void Trace(String msg, Throwable t)
        {
            if (TraceWhenAsked())
                MC.Trace(msg, t);
            else if (MC == null)
                Console(msg);
        }


        protected void TraceCall(String msg)
        {
            if (TraceWhenAsked())
                MC.TraceCall(msg);
            else if (MC == null)
                Console(msg);
        }

        protected void TraceError(String msg)
        {
            if (TraceWhenAsked())
                MC.TraceError(msg);
            else if (MC == null)
                Console(msg);
        }

        protected void TraceStack(String msg)
        {
            if (TraceWhenAsked())
                MC.TraceStack(msg);
        }

        private boolean TraceWhenAsked()
        {
            if ((MC != null) && TraceWhenAsked) return true;

            return false;
        }

    }





    //##########################################################################
    //##########################################################################
    //--- {FUNCTIONS} TESTING
    //##########################################################################
    //##########################################################################
    public static String TestDataCoder(String dataCoderData, MCTRACE mc)
    {
        //--- Create Coder
        DATACODER coder = new DATACODER(mc);

        //--- Run
        return coder.TestDataCoder(dataCoderData);
    }

    private String TestDataCoder(String dataCoderData)
    {
        if (BASUTIL.IsStringSet(dataCoderData))
            MC.Trace(
                    "Testing with given DC data: ("
                    + dataCoderData.length()
                    + "):",
                    dataCoderData);

        Tester t = new Tester(dataCoderData, MC.MC);

        return t.GetReport(true);
    }

    public static BASTESTER TestGetTester(MCTRACE mc)
    {
        //--- Create Coder
        DATACODER coder = new DATACODER(mc);

        //--- Run
        return coder.new Tester(null, false, mc);
    }


    //##########################################################################
    //--- {TEST} TEST
    //##########################################################################
    private class Tester
        extends BASTESTER
    {
        private final String IP1 = "203.0.113.119";
        private final String IP2 = "123.0.0";
        private final String STR0 = "";
        private final String STR1 = "<String>";
        private final String STR2 = ">Str2<";
        private final String STR3 = null;
        private final String STR4 = "end";
        private String BigStr;
        private String ReallyBigStr;

        private final int NBR1 = 25;
        private final int NBR2 = 255;
        private final int NBR3 = 256;
        private final int NEG1 = -1;
        private final int NEG2 = -9999;

        private final boolean BOOL0 = false;
        private final boolean BOOL1 = true;

        private String ExternalCoderData;

        //--------------------------------
        //--------------------------------
        //--- Construction
        //--------------------------------
        //--------------------------------
        private Tester(String dataCoderData, MCTRACE mc)
        {
            this(dataCoderData, true, mc);
        }

        private Tester(String dataCoderData, boolean runTests, MCTRACE mc)
        {
            //--- Construct
            super(true, mc);

            //--- Remember
            ExternalCoderData = dataCoderData;

            //--- Run
            if (runTests)
                RunTests();
        }

        //--------------------------------
        //--------------------------------
        //-------- RunTests
        //--------------------------------
        //--------------------------------
        public void RunTests()
        {
            CreateBigStrings();
            try
            {
                if (Passed)
                    DoTest(FORMAT_ASCII);
                if (Passed)
                    DoTest(FORMAT_BINARY);
            }
            catch (Exception e)
            {
                MC.Trace("Exception running tests.", e);
                Status("Exception running tests.");
                Passed = false;
            }
        }

        private void CreateBigStrings()
        {
            //--- Create Big String
            StringBuffer big = new StringBuffer();
            Random r = new Random();
            int bigCount = 0;
            while (big.length() <= 1000)
            {
                int num = Math.abs(r.nextInt());
                num = (num % 159) + 16;

                big.append(BASUTIL.ByteToChar((byte) num));
                bigCount++;
            }
            big.append("&&&BigEnd&&&");
            BigStr = big.toString();

            //--- Create Really Big String           
            StringBuffer reallyBig = new StringBuffer();
            int fnBig = 65025;
            int reallyBigCount = 0;
            while (reallyBig.length() < fnBig)
            {
                reallyBig.append(BigStr);
                reallyBigCount++;
            }
            reallyBig.append("&&&ReallyBigEnd&&&");
            ReallyBigStr = reallyBig.toString();

            Status("Formed big string: (" + ReallyBigStr.length() + ")");
        }

        private boolean DontNotTestNegatives(char format)
        {
            return DontNotTestNegatives(format, -1, -1);
        }

        private boolean DontNotTestNegatives(char format, int encodeLevel, int decodeLevel)
        {
            //--- setup
            boolean pass = true;
            String title = "Negatives Test";
            boolean encode = (encodeLevel >= 0);
            boolean decode = (decodeLevel >= 0);
            if (encode)
                title += "Encode (" + encodeLevel + ") ";
            if (decode)
                title += "Decode (" + decodeLevel + ") ";
            TestStart(title);

            //--- Get coder type
            DATACODER coder;
            if (encode)
                coder = DATACODER.GetOldCoder(encodeLevel, MC);
            else
                coder = new DATACODER(format, MC);

            //--- Add
            coder.AddNumber(NEG1);
            coder.AddNumber(NEG2);

            //--- Retrieve
            String data = coder.GetDataString(format);

            //--- Retrieve in format
            if (decode) //--- old coder
                coder = DATACODER.GetOldCoder(decodeLevel, data, MC);
            else
                coder = new DATACODER(data, MC);

            //--- Get datas
            pass &= Test(NEG1, coder.GetNumber());
            pass &= Test(NEG2, coder.GetNumber());

            //--- End
            TestEnd(title, pass);
            return pass;
        }


        private void DoTest(char format)
        {
            MC.Trace("\n\nTesting Data Coder Format: " + format + "\n");

            //--- Test external Data
            if (BASUTIL.IsStringSet(ExternalCoderData))
                ExternalCoderDataTest();

            //--- Test Code
            if (Passed)
                TestCustomCode();

            //--- Misc
            if (Passed)
                TestDataStrings(format);
            if (Passed)
                TestMiscStaticMethods(format);
            if (Passed)
                TestErrorHandling(format);

            //--- Encrypted
            if (Passed)
                TestEncryptedData(format);

            //--- TEST IN/OUT w/ BING AND SMALL STRINGS
            if (Passed)
                MixedTest(format);
            if (Passed)
                TestExtractCoder(format);
            if (Passed)
                TestNullMC(format);
            if (Passed)
                TestRawByteHandling(format);
            if (Passed)
                TestSizes(format);
            if (Passed)
                TestInsAndOuts(format);
            if (Passed)
                DontNotTestNegatives(format);

            //--- Test all levels (we are NOT testing level 4 here)
            if (Passed)
                TestFormatLevels(format);

            //--- Embedded coders...
            if (Passed)
                TestEmbeddedCoder(format);

            if (Passed)
                TestOptionalHeaderComponents(format);
        }

        private void ExternalCoderDataTest()
        {
            boolean pass = true;
            String title = "External Data Test";
            TestStart(title);

            //--- 1st - See if Datacoder is valid
            boolean is = IsDataCoder(ExternalCoderData, MC);
            Status("Is DataCoder?: " + is);

            //--- Retrieve datacoder
            DATACODER coder = DATACODER.ExtractDataCoder(ExternalCoderData, MC);
            if (coder != null)
            {
                MC.Trace("Testing DC with external data: ", ExternalCoderData);
                int size = coder.GetSize();
                pass &= Test((size > 0), "Coder had no size");

                DATACODER byteCoder = null;

                if (pass)
                {
                    //--- Copy the coder to a byte coder
                    Status("Coder has (" + size + ") item(s): " + coder.GetDebugContentsShort());

                    //--- Now convert contents to byte array for testing data extraction from offset
                    int idx = DATACODER.FindStartOfDataCoder(ExternalCoderData, MC);
                    Status("Coder start found at (" + idx + ")");
                    byte[] bytes = BASUTIL.StrToBytes(ExternalCoderData);
                    byteCoder = new DATACODER(bytes, idx, bytes.length, MC);

                    //--- Moment of truth: Just retrieve and compare strings
                    pass &= Test(
                            (byteCoder.GetSize() == size),
                            "Byte coder size does not match String size.");
                    if (pass)
                    {
                        Status("Byte coder is same size as string version (" + size + ")");

                        for (int i = 0; (i < size) && pass; i++)
                        {
                            Status("Testing item (" + i + ")...");
                            pass &= Test(
                                    byteCoder.GetStringAt(i).equals(coder.GetStringAt(i)),
                                    "Item mismatch at (" + i + ")");
                        }
                    }

                    if (pass)
                    {
                        Status("Testing for embedded coders...");
                        for (int i = 0; (i < size) && pass; i++)
                        {
                            char t = coder.GetDataType(i);
                            if (t == DATACODER.DATA_TYPE_STRING)
                            {
                                Status("Found string at item (" + i + ")...");
                                String str = coder.GetStringAt(i);
                                if (DATACODER.IsDataCoder(str, MC))
                                {
                                    Status("Item was data coder.");
                                    DATACODER emCoder = DATACODER.ExtractDataCoder(str, MC);
                                    if (emCoder.GetSize() > 0)
                                        Status(
                                                "Embedded coder had ("
                                                + emCoder.GetSize()
                                                + ") items: "
                                                + emCoder.GetDebugContentsShort());
                                    else
                                    {
                                        Status("Embedded coder had 0 items: "
                                                + BASUTIL.TruncString(str, 30));
                                        pass = false;
                                    }
                                }
                            }
                        }
                    }
                }

                //--- Diagnostics
                if (!pass)
                {
                    Status(
                            "Error while processing external coder\nString: "
                            + coder
                            + "\n\nBytes:" + byteCoder);
                }
            }
            else if (is)
            {
                Status("Could not extract coder, but IsDatacoder returned true.  Failed.");
                pass = false;
            }
            else
                Status("Could not extract coder from given data.  Skipping test.");

            TestEnd(title, pass);
        }

        private boolean MixedTest(char format)
        {
            return MixedTest(format, -1, -1);
        }

        private boolean MixedTest(char format, int encodeLevel, int decodeLevel)
        {
            //--- setup
            String title = "Mixed Test (" + format + ") ";
            boolean encode = (encodeLevel >= 0);
            boolean decode = (decodeLevel >= 0);
            if (encode)
                title += "Encode (" + encodeLevel + ") ";
            if (decode)
                title += "Decode (" + decodeLevel + ") ";
            TestStart(title);

            //--- Get coder
            DATACODER coder;
            if (encode)
                coder = DATACODER.GetOldCoder(encodeLevel, MC);
            else
                coder = new DATACODER(format, MC);

            //--- Set
            boolean binary = (format == FORMAT_BINARY);

            coder.AddIP(IP1);
            coder.AddString(STR1);
            MC.Trace("Adding ReallyBigStr");
            coder.AddString(ReallyBigStr);
            coder.AddNumber(NBR1);
            coder.AddNumber(NBR2);
            coder.AddNumber(NBR3);
            coder.AddBool(BOOL0);
            coder.AddBool(BOOL1);
            coder.AddString(STR0);
            coder.AddString(STR3);
            coder.AddString(STR4);

            //--- Insert stuff
            coder.InsertStringAt(STR2, 2);

            //--- Test insert/delete
            coder.InsertStringAt("Junk", 1);
            coder.Remove(1);

            //--- IP Duplication
            if (binary)
                MC.Trace("Expecting IP formatting error...");
            coder.AddIP(IP2);
            coder.AddString(BigStr);

            //--- Re-process
            String data = coder.GetDataString(format);

            //--- Re-produce
            if (decode) //--- old coder
                coder = DATACODER.GetOldCoder(decodeLevel, data, MC);
            else //--- new coder
                coder = new DATACODER(data, MC);

            //--- REtrieve
            //--- INS/OUTS
            String ip1 = coder.GetIP();
            String str1 = coder.GetString();
            String str2 = coder.GetString();

            MC.Trace("Getting ReallyBigStr");
            String reallyBig = coder.GetString();

            coder.Remove(0);

            //--- Retrieve
            int nbr1 = coder.GetNumber();
            int nbr2 = coder.GetNumber();
            int nbr3 = coder.GetNumber();
            boolean bool0 = coder.GetBool();
            boolean bool1 = coder.GetBool();
            String str0 = coder.GetString();
            String str3 = coder.GetString();
            String str4 = coder.GetString();

            //--- Test duplicate IP
            if (binary)
                MC.Trace("Expecting IP formatting error...");
            String ip2 = coder.GetIP();
            String big = coder.GetString();

            //--- Check
            boolean pass = true;

            pass &= Test(IP1, ip1);
            pass &= Test(STR1, str1);
            pass &= Test(STR2, str2);
            pass &= Test(ReallyBigStr, reallyBig);

            if (MC.TraceElse(pass, "Test failed in first third"))
            {
                pass &= Test(NBR1, nbr1);
                pass &= Test(NBR2, nbr2);
                pass &= Test(NBR3, nbr3);
                pass &= Test(BOOL0, bool0);
                pass &= Test(BOOL1, bool1);

                if (MC.TraceElse(pass, "Test failed in second third"))
                {
                    pass &= Test(STR0, str0);
                    pass &= Test(STR3, str3);
                    pass &= Test(STR4, str4);
                    pass &= Test(IP2, ip2);
                    pass &= Test(BigStr, big);
                }
            }

            TestEnd(title, pass);
            return pass;
        }

        private boolean TestEncryptedData(char format)
        {
            //--- Setup
            String title = "Encrypted Data Test";
            TestStart(title);
            boolean pass = true;

            //--- Get Coder
            DATACODER coder = new DATACODER(format, MC);

            //--- Set
            coder.AddString(STR1);
            coder.AddEncrypted(STR2);
            coder.AddNumber(NBR1);
            coder.AddEncrypted(STR1);
            coder.AddEncrypted(ReallyBigStr);

            //--- Flip it and flop
            coder = new DATACODER(coder.GetDataString(), MC);

            //--- Retrieve
            pass &= Test(STR1, coder.GetEncrypted());
            Status("Expecting NOT pass - stack.");
            pass &= !Test(STR2, coder.GetString());
            pass &= Test(NBR1, coder.GetNumber());
            pass &= Test(STR1, coder.GetEncrypted());
            pass &= Test(ReallyBigStr, coder.GetEncrypted());

            //--- end
            TestEnd(title, pass);

            return pass;
        }

        private boolean TestEmbeddedCoder(char format)
        {
            String title = "Embedded Coder Test";
            TestStart(title);
            boolean pass = true;

            //--- Create a couple of coders
            DATACODER coder1 = new DATACODER(format, MC);
            DATACODER coder2 = new DATACODER(format, MC);
            coder1.AddString(ReallyBigStr);
            coder1.AddString(STR1);
            coder1.AddNumber(NBR1);
            coder1.AddBool(false);

            //--- Add coder 1 to coder 2
            coder2.AddString("I'm gonna hold another coder!");
            coder2.AddString(coder1.GetDataString());
            coder2.AddString("I did it");
            coder2.AddNumber(1);

            //--- Send it
            DATACODER out2 = GetDataCoder(coder2.GetDataString(), MC);
            out2.GetString();

            DATACODER out1 = GetDataCoder(out2.GetString(), MC);

            //--- Check string 
            pass &= Test(out1.GetString(), ReallyBigStr);
            pass &= Test(out1.GetString(), STR1);
            pass &= Test(out1.GetNumber(), NBR1);
            pass &= Test(out1.GetBool(), false);

            TestEnd(title, pass);
            return pass;
        }

        private boolean TestCustomCode()
        {
            boolean pass = true;

            return pass;
        }

        private void TestDataStrings(char format)
        {
            //--- Setup
            String title = "Data Strings";
            TestStart(title);
            boolean pass = true;

            //--- Add coder data
            DATACODER coder = new DATACODER(format, MC);
            coder.AddString(STR1);
            coder.AddNumber(NBR1);
            coder.AddString(ReallyBigStr);
            coder.AddBool(false);

            //--- Flip and flop it
            String data1 = coder.GetDataString();
            DATACODER coder2 = new DATACODER(data1, MC);
            String data2 = coder2.GetDataString();

            //--- compare data
            Status("Testing data strings");
            pass &= Test(data1, data2);

            TestEnd(title, pass);
        }

        private boolean TestErrorHandling(char format)
        {
            //--- Setup
            String title = "Error Handling Test";
            TestStart(title);

            //--- Create a coder with some junk at the end
            DATACODER coder = new DATACODER(MC);
            coder.AddBool(true);
            coder.AddNumber(77);
            String data = coder.GetDataString(format) + "junk to break the coder";
            coder = GetDataCoder(data, true, MC);

            //--- Result...
            boolean pass = (coder == null);

            //--- Invert for format A (non-binary)
            if (format == FORMAT_ASCII)
                pass = !pass;

            TestEnd(title, pass);

            return pass;
        }

        private void TestExtractCoder(char format)
        {
            //--- Setup 
            String title = "Datacoder Extraction";
            TestStart(title);

            //--- Add Good Coder with Junk around
            DATACODER coder = new DATACODER(MC);
            coder.AddString(STR1);
            coder.AddNumber(NBR1);
            String data = coder.GetDataString(format);
            data = "junk in da front" + data + "junk in the rear";

            coder = ExtractDataCoder(data, MC);

            boolean pass = (coder != null);
            if (pass)
            {
                Status("Testing extracted data...");
                pass &= Test(coder.GetString(), STR1);
                pass &= Test(coder.GetNumber(), NBR1);

                if (pass)
                {
                    //--- Add empty coder with junk around
                    Status("Testing empty coder...");
                    coder = new DATACODER(MC);
                    data = "junk" + coder.GetDataString(format) + " more junk";
                    coder = ExtractDataCoder(data, MC);
                    pass &= (coder != null);
                }
            }
            TestEnd(title, pass);
        }


        private boolean TestFormatLevel(int level, char format)
        {
            //--- setup
            String title = "Format Level " + level;
            TestStart(title);
            boolean pass = true;

            int currentLevel = DATACODER_FORMAT_LEVEL;

            //--- Run mixed both ways
            pass &= MixedTest(format, level, currentLevel); // lvl1 --> curlvl
            pass &= MixedTest(format, currentLevel, level); // curlvl --> lvl1

            //--- Run size tests
            if (pass)
            {
                pass &= TestSizes(format, level, currentLevel); // lvl1 --> curlvl
                pass &= TestSizes(format, currentLevel, level); // curlvl --> lvl1
            }

            //--- Negative tests
            if (pass)
            {
                pass &= DontNotTestNegatives(format, level, currentLevel); // lvl1 --> curlvl
                pass &= DontNotTestNegatives(format, currentLevel, level); // curlvl --> lvl1
            }

            //--- End
            TestEnd(title, pass);
            return pass;
        }

        private boolean TestFormatLevels(char format)
        {
            //--- Setup
            String title = "Format Level Test Battery";
            TestStart(title);

            //--- Go for it
            boolean pass = true;
            for (int i = 0; i < SUPPORTED_FORMAT_LEVELS.length; i++)
            {
                int cur = SUPPORTED_FORMAT_LEVELS[i];
                if (cur != DATACODER_FORMAT_LEVEL)
                    pass &= TestFormatLevel(SUPPORTED_FORMAT_LEVELS[i], format);
            }

            TestEnd(title, pass);
            return pass;
        }

        private boolean TestInsAndOuts(char format)
        {
            //--- Setup
            String title = "Ins and Out Test";
            TestStart(title);
            boolean pass = true;

            //--- Add some coder data
            DATACODER coder = new DATACODER(format, MC);
            coder.AddString(STR1);
            coder.AddNumber(NBR1);
            coder.AddString(IP1);

            //--- Retrieve
            pass &= Test(STR1, coder.GetString());
            pass &= Test(NBR1, coder.GetNumber());
            pass &= Test(IP1, coder.GetString());

            pass &= Test(STR1, coder.GetStringAt(0));


            //--- Change data type in coder
            if (pass)
            {
                Status("Changing data type...");
                coder.SetNumberAt(255, 0);

                MC.Trace("Coder:\n" + coder.GetDebugContents());

                pass &= Test(255, coder.GetNumberAt(0));
                pass &= Test(NBR1, coder.GetNumberAt(1));
                pass &= Test(IP1, coder.GetStringAt(2));
            }

            //--- Test Initialize 
            if (pass)
            {
                //--- 1st - instantiate
                Status("Data type OK.  Testing initialize...");
                coder = new DATACODER(MC);
                coder.Initialize(3, null);
                pass &= Test(3, coder.GetSize());
                pass &= Test(0, coder.GetNumberAt(0));

                //--- Reset
                if (pass)
                {
                    //--- Set a number
                    Status("Initialize OK.  Testing reset of initialized item");
                    coder.SetStringAt(STR1, 0);
                    pass &= Test(STR1, coder.GetStringAt(0));
                }

                //--- Test Insert
                if (pass)
                {
                    Status("Reset OK.  Testing insert");
                    coder.InsertNumberAt(25, 1);
                    pass &= Test(STR1, coder.GetStringAt(0));
                    pass &= Test(25, coder.GetNumberAt(1));
                    pass &= Test(0, coder.GetNumberAt(2));
                    pass &= Test(4, coder.GetSize());
                }
            }

            //--- End
            TestEnd(title, pass);
            return pass;
        }

        private boolean TestMiscStaticMethods(char format)
        {
            //--- Tests the IsDataCoder Method
            String title = "IsDataCoder Test";
            TestStart(title);

            //--- Add some coder data
            DATACODER coder = new DATACODER(format, MC);
            coder.AddString(STR1);
            coder.AddNumber(NBR1);
            coder.AddString(STR1);
            coder.AddString(ReallyBigStr);
            coder.AddNumber(NBR1);

            //--- Test
            boolean pass = true;
            pass &= IsDataCoder(coder.GetDataString(), true, MC);
            if (pass)
            {
                Status("Passed positive IsDataCoder test");

                //--- Test negative
                if (pass)
                {
                    boolean is = IsDataCoder(
                            coder.GetDataString()
                            + "ASCII is, but BInarRY is is not a datacoder, it just has junk at the end",
                            true,
                            MC);
                    if (format == FORMAT_BINARY)
                        is = !is;
                    pass &= is;
                    Status(
                            "IsDataCoder test + following junk? (" + is + "): "
                            + pass);
                }
                if (pass)
                {
                    pass &= !IsDataCoder("Won't be with junk in front"
                            + coder.GetDataString(),
                            true,
                            MC);
                    Status("IsDataCoder test + preceeding junk?: " + pass);
                }
            }

            TestEnd(title, pass);

            //--- embedded coder test
            if (pass)
            {
                title = "Embedded IsDataCoder Test";
                TestStart(title);
                DATACODER outerCoder = new DATACODER(MC);
                outerCoder.AddNumber(NBR1);
                outerCoder.AddString(coder.GetDataString());
                pass &= IsDataCoder(outerCoder.GetDataString(), MC);

                TestEnd(title, pass);
            }

            if (pass)
            {
                //--- Test
                title = "GetDataCoder Test";
                TestStart(title);
                boolean pass2 = true;
                coder = GetDataCoder((coder.GetDataString()), true, MC);
                pass2 &= (coder != null);
                Status("GetDC != null? " + pass2);

                pass2 &= Test(STR1, coder.GetString());
                pass2 &= Test(NBR1, coder.GetNumber());
                pass2 &= Test(STR1, coder.GetString());
                pass2 &= Test(ReallyBigStr, coder.GetString());
                pass2 &= Test(NBR1, coder.GetNumber());

                //--- Check for bogus coder
                String bogusString = "A CORE 03/14/05 1430"
                                     + "\nFROM:TESTSYS"
                                     + "\nNo records found for DOE,JANE,ANN,";
                coder = DATACODER.GetDataCoder(bogusString, MC);
                pass2 &= (coder == null);

                TestEnd(title, pass2);
                pass = pass2;
            }

            if (pass)
            {
                //--- Test negative
                title = "IsCoder (byte[]) Test";
                TestStart(title);
                coder = new DATACODER(MC);
                coder.AddString(STR1);

                String dataStr = coder.GetDataString();
                byte[] bytes = CONVERT.StrToBytes(dataStr);
                byte[] shortBytes = CONVERT.StrToBytes(dataStr.substring(0, 9));

                pass &= IsDataCoder(bytes, 0, bytes.length, MC);
                if (pass)
                {
                    //--- Incorrect start point
                    Status("Invalid start - expect fail");
                    pass &= !IsDataCoder(bytes, 1, bytes.length, MC);
                }

                if (pass)
                {
                    //--- bytes too short
                    Status("Short bytes - expect fail");
                    pass &= !IsDataCoder(shortBytes, 0, shortBytes.length, MC);
                }

                if (pass)
                {
                    //--- Tests invalid format
                    Status("Testing invalid format byte");
                    bytes[0] = (byte) '!';
                    pass &= !IsDataCoder(bytes, 0, bytes.length, MC);
                }

                TestEnd(title, pass);
            }

            return pass;
        }

        private void TestNullMC(char format)
        {
            //--- Setup
            String title = "Null MC Test";
            TestStart(title);
            boolean pass = true;

            //--- Run
            DATACODER coder = new DATACODER(null); // Null MC does not throw an error, and continues

            //--- Set
            coder.AddString(STR1);
            coder.AddNumber(NBR1);
            coder.AddString(STR2);
            coder.AddString(BigStr);

            //--- Send it
            String data = coder.GetDataString(format);

            //--- Receive
            coder = new DATACODER(data, null);

            //--- Check
            pass &= Test(STR1, coder.GetString());
            if (pass)
                pass &= Test(NBR1, coder.GetNumber());
            if (pass)
                pass &= Test(STR2, coder.GetString());
            if (pass)
                pass &= Test(BigStr, coder.GetString());

            //--- end
            TestEnd(title, pass);
        }

        private void TestOptionalHeaderComponents(char format)
        {
            //--- Set Up
            String title = "Optional Header Test";
            TestStart(title);
            boolean pass = true;

            //--- No datatypes in header
            DATACODER coder = new DATACODER(format, MC);
            coder.SetIncludeDataTypesInHeader(false);
            coder.AddString(STR1);
            coder.AddNumber(NBR1);
            coder.AddIP(IP1);

            coder = new DATACODER(coder.GetDataString(), MC);

            pass &= Test(coder.IncludeDataTypesInHeader, false);
            pass &= Test(coder.GetString(), STR1);
            pass &= Test(coder.GetNumber(), NBR1);
            pass &= Test(coder.GetIP(), IP1);

            //--- No mark of the coder in header
            if (pass)
            {
                Status("Passed w/o data items");
                coder = new DATACODER(format, MC);
                coder.SetIncludeMarkOfTheCoderInHeader(false);
                coder.AddString(STR1);
                coder.AddNumber(NBR1);
                coder.AddIP(IP1);

                coder = new DATACODER(coder.GetDataString(), MC);

                pass &= Test(coder.IncludeMarkOfTheCoderInHeader, false);
                pass &= Test(coder.GetString(), STR1);
                pass &= Test(coder.GetNumber(), NBR1);
                pass &= Test(coder.GetIP(), IP1);
            }

            if (pass)
            {
                Status("Passed w/o mark");
                coder = new DATACODER(format, MC);
                coder.SetIncludeMarkOfTheCoderInHeader(false);
                coder.SetIncludeDataTypesInHeader(false);
                coder.AddString(STR1);
                coder.AddNumber(NBR1);
                coder.AddIP(IP1);

                coder = new DATACODER(coder.GetDataString(), MC);

                pass &= Test(coder.IncludeDataTypesInHeader, false);
                pass &= Test(coder.IncludeMarkOfTheCoderInHeader, false);
                pass &= Test(coder.GetString(), STR1);
                pass &= Test(coder.GetNumber(), NBR1);
                pass &= Test(coder.GetIP(), IP1);
            }

            //--- End
            TestEnd(title, pass);
        }

        private void TestRawByteHandling(char format)
        {
            //--- Setup
            String title = "Raw Byte Handling Test";
            TestStart(title);
            boolean pass = true;

            //--- Run
            DATACODER coder = new DATACODER(MC);
            coder.SetCompressionThreshold(0);
            coder.AddString(STR1);
            coder.AddNumber(NBR1);
            coder.AddString(STR2);
            coder.AddString(BigStr);
            String encodedString = coder.GetDataString();

            //--- Set raw bytes
            byte[] encodedBytes = CONVERT.StrToBytes(encodedString);
            coder = new DATACODER(encodedBytes, MC);

            //--- Check
            pass &= Test(STR1, coder.GetString());
            pass &= Test(NBR1, coder.GetNumber());
            pass &= Test(STR2, coder.GetString());
            pass &= Test(BigStr, coder.GetString());

            if (pass)
            {
                //--- Test back....
                Status("Passed standard --> byte phase");
                encodedString = coder.GetDataString();
                coder = new DATACODER(encodedString, MC);

                //--- Check
                pass &= Test(STR1, coder.GetString());
                pass &= Test(NBR1, coder.GetNumber());
                pass &= Test(STR2, coder.GetString());
                pass &= Test(BigStr, coder.GetString());

                if (pass)
                    Status("Passed ... --> standard phase");
                else
                    Status("Failed ... --> standard phase");
            }

            if (pass)
            {
                //--- Offset test
                Status("Testing offset bytes...");
                encodedBytes = BASUTIL.StrToBytes("abc" + encodedString);
                coder = new DATACODER(encodedBytes, 3, encodedBytes.length, MC);

                //--- Check
                pass &= Test(STR1, coder.GetString());
                pass &= Test(NBR1, coder.GetNumber());
                pass &= Test(STR2, coder.GetString());
                pass &= Test(BigStr, coder.GetString());

                if (pass)
                    Status("Passed offset bytes");
                else
                    Status("Failed offset bytes");
            }

            //--- end
            TestEnd(title, pass);
        }


        private boolean TestSizes(char format)
        {
            return TestSizes(format, -1, -1);
        }

        private boolean TestSizes(char format, int encodeLevel, int decodeLevel)
        {
            //--- setup
            String title = "Size Test (" + format + ") ";
            boolean encode = (encodeLevel >= 0);
            boolean decode = (decodeLevel >= 0);
            if (encode)
                title += "Encode (" + encodeLevel + ") ";
            if (decode)
                title += "Decode (" + decodeLevel + ") ";
            TestStart(title);
            boolean pass = false;

            //--- Run
            DATACODER coder;
            if (encode)
                coder = DATACODER.GetOldCoder(encodeLevel, MC);
            else
                coder = new DATACODER(format, MC);

            //--- Set
            coder.AddString(STR1);
            coder.AddNumber(NBR1);
            coder.AddIP(IP1);
            coder.AddString(ReallyBigStr);
            coder.AddNumber(NBR1);

            int size = coder.GetSize();

            //--- Process
            String data = coder.GetDataString(format);

            //--- Reprocess
            if (decode)
                coder = DATACODER.GetOldCoder(decodeLevel, data, MC);
            else
                coder = new DATACODER(data, MC);

            //--- Check size
            pass = (size == coder.GetSize());

            //--- end
            TestEnd(title, pass);

            return pass;
        }
    }

}
