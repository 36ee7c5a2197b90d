/*
 * Compresses strings with the java.util.zip Deflater and restores them with Inflater, converting
 * between chars and bytes through BASUTIL. When the compressor mark is on, Compress puts an
 * eight-character header from Mark in front of the payload. The header records whether the payload
 * is deflated or the original text and, for large inputs, the original byte count used to size the
 * inflate buffer. Decompress reads that header back, returns unflagged payloads as they are, and
 * otherwise inflates. Compressor and Decompressor each reuse one Deflater or Inflater that is
 * reset after every call, so the instance methods are synchronized.
 */
package com.garvilia.util;

import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class COMPRESS {
    private static final String CLASS = "COMPRESS";
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_SUMMARIZE = false;
    private static final boolean DEBUG_BYTE_TRACE = false;
    /**
     * Header layout as read by AppearsCompressed and DecodeMark: this char at positions 0 and 7, a
     * format char at 1, a use-length char at 2, and the packed length in positions 3 to 6.
     */
    public static final char MARK_OF_THE_COMPRESSOR = '«';
    /**
     * FORMAT_COMPRESSED means the payload is Deflater output; FORMAT_NO_COMPRESSION means the
     * original string follows the header unchanged.
     */
    public static final char FORMAT_COMPRESSED = '¬';
    public static final char FORMAT_NO_COMPRESSION = '\u00AD';
    /**
     * USE_LENGTH means positions 3 to 6 hold the packed original length; with DONT_USE_LENGTH they
     * are blank and the decoder uses 2000 instead.
     */
    public static final char USE_LENGTH = '®';
    public static final char DONT_USE_LENGTH = '¯';
    /**
     * Width of the length slot; DecodeMark reads the same span as end - 4 to end.
     */
    public static final int PACK_LENGTH = 4;
    /**
     * Header size; Decompress strips this many characters before inflating or returning the
     * payload.
     */
    public static final int MARK_LENGTH = 8;
    public static final int DEFAULT_LENGTH = 2000;
    private MCTRACE MC;
    private Compressor Comp;
    private Decompressor Decomp;
    /**
     * Inflate buffer size used when there is no header or the mark is off, so unmarked output
     * longer than this does not fit.
     */
    private int NonMarkedBufferSize = 2000;
    private boolean UseCompressorMark = true;
    /**
     * Inputs whose Deflater byte count is below this are stored uncompressed behind the header
     * without a packed length; 0 forces compression whenever the deflate output is no larger than
     * the input.
     */
    private int CompressionThreshold = 2000;

    public COMPRESS(MCTRACE mc) {
        MC = mc;
        Comp = new Compressor(MC);
        Decomp = new Decompressor(MC);
    }

    /**
     * Accepts only strings longer than 8 characters, so the header must be followed by at least
     * one payload character to be recognized.
     */
    public static boolean AppearsCompressed(String str) {
        boolean looksLikeIt = false;
        if (str != null && str.length() > 8 && str.charAt(0) == '«' && str.charAt(7) == '«') {
            char format = str.charAt(1);
            char useLen = str.charAt(2);
            if ((format == '¬' || format == '\u00AD') && (useLen == '®' || useLen == '¯')) {
                looksLikeIt = true;
            }
        }

        return looksLikeIt;
    }

    /**
     * Synchronized because the Compressor keeps a single Deflater whose input and state belong to
     * one call at a time.
     */
    public synchronized String Compress(String strToCompress) {
        return Comp.Compress(strToCompress);
    }

    /**
     * Uses a fresh instance, so the mark is on and the threshold is 2000 whatever another instance
     * is set to.
     */
    public static String Compress(String strToCompress, MCTRACE mc) {
        COMPRESS comp = new COMPRESS(mc);
        return comp.Compress(strToCompress);
    }

    public synchronized String Decompress(String compressedString) {
        return Decomp.Decompress(compressedString);
    }

    public static String Decompress(String compressedString, MCTRACE mc) {
        COMPRESS comp = new COMPRESS(mc);
        return comp.Decompress(compressedString);
    }

    /**
     * Affects only compression; decoding reads the format and length from the header, so output
     * made with any threshold decodes with the defaults.
     */
    public void SetCompressionThreshold(int threshold) {
        CompressionThreshold = threshold;
    }

    /**
     * Must match between compressing and decompressing. A marked string decoded with the mark off
     * is inflated header and all, and an unmarked one decoded with it on falls back to the
     * 2000-byte buffer.
     */
    public void SetUseCompressorMark(boolean state) {
        UseCompressorMark = state;
    }

    private class Compressor {
        final String SUBCLASS = "COMPRESS.Compressor";
        private MCTRACE MC;
        private Deflater Def = new Deflater();

        protected Compressor(MCTRACE mc) {
            MC = mc;
        }

        /**
         * Deflates the whole input in one deflate call into a buffer of length + 60 bytes, and
         * getTotalIn and getTotalOut then drive the Mark decision. Null input or any exception is
         * traced and gives null. Example with the mark on: a 500-byte input under threshold 2000
         * drops the deflated bytes and returns the header followed by the original text.
         */
        public String Compress(String strToCompress) {
            String fName = "COMPRESS.Compressor.Compress";
            String compressedString = null;

            try {
                if (strToCompress != null) {
                    int len = strToCompress.length();
                    byte[] input = BASUTIL.StrToBytes(strToCompress);
                    Def.setInput(input);
                    // finish() declares that no more input follows, so the single deflate call
                    // flushes the complete stream.
                    Def.finish();
                    byte[] output = new byte[len + 60];
                    Def.deflate(output);
                    int inCount = Def.getTotalIn();
                    int outCount = Def.getTotalOut();

                    compressedString = BASUTIL.BytesToStr(output, outCount);

                    if (UseCompressorMark) {
                        Mark mark = new Mark(inCount, outCount);
                        // When Mark chooses the uncompressed format, the original text replaces
                        // the deflate output, so a marked result is never longer than the header
                        // plus the original.
                        if (!mark.IsCompressed()) {
                            compressedString = strToCompress;
                        }

                        compressedString = new StringBuilder(String.valueOf(mark.GetMark())).append(compressedString).toString();
                    }
                } else {
                    MC.TraceError("COMPRESS.Compressor.Compress: Given string was null.");
                }
            } catch (Exception e) {
                MC.Trace("Error compressing string:", e);
            }

            // Reset runs on every path, including after an exception, so the next call starts with
            // an empty Deflater.
            Def.reset();
            return compressedString;
        }
    }

    private class Decompressor {
        final String SUBCLASS = "COMPRESS.Decompressor";
        private MCTRACE MC;
        private Inflater Inf;

        protected Decompressor(MCTRACE mc) {
            MC = mc;
            Inf = new Inflater();
        }

        /**
         * With the mark on, a missing or malformed header makes Mark throw, and the whole string
         * is then inflated into the default 2000-byte buffer. A header flagged uncompressed
         * returns the rest of the string. Otherwise the recorded length sizes the output buffer,
         * for example 5000 for a 5000-byte original, so that one inflate call can hold the result.
         * Failures are traced and give null.
         */
        public String Decompress(String compressedStr) {
            String fName = "COMPRESS.Decompressor.Decompress";
            String decompressedString = null;
            if (compressedStr != null) {
                try {
                    int size;
                    if (UseCompressorMark) {
                        boolean notCompressed = false;
                        Mark m = null;

                        // An exception here means there is no usable header, and swallowing it
                        // lets the string be treated as unmarked deflate data.
                        try {
                            m = new Mark(compressedStr);
                        } catch (Exception e) {
                        }

                        if (m != null) {
                            size = m.Length;
                            notCompressed = !m.IsCompressed();
                            // Strips the 8-character header so that only the payload reaches the
                            // Inflater or the caller.
                            compressedStr = compressedStr.substring(8);
                        } else {
                            size = NonMarkedBufferSize;
                        }

                        if (notCompressed) {
                            decompressedString = compressedStr;
                            size = decompressedString.length();
                        }
                    } else {
                        size = NonMarkedBufferSize;
                    }

                    if (decompressedString == null) {
                        byte[] output = new byte[size];
                        byte[] bufInf = BASUTIL.StrToBytes(compressedStr);
                        Inf.setInput(bufInf);
                        // inflate returns the count of bytes it wrote, so BytesToStr trims a short
                        // result, and a longer one is cut at the buffer size.
                        size = Inf.inflate(output);

                        decompressedString = BASUTIL.BytesToStr(output, size);
                    }
                } catch (Exception e) {
                    MC.TraceError("Error decompressing string:", e);
                }
            } else {
                MC.TraceError("COMPRESS.Decompressor.Decompress: Given string was null.");
            }

            // Reset runs on every path so that leftover input from a partial or failed inflate
            // cannot reach the next call.
            Inf.reset();
            return decompressedString;
        }
    }

    /**
     * Holds the header fields. It is built from byte counts when compressing, or parsed from a
     * string when decompressing, where a failed parse is signalled by a RuntimeException.
     */
    private class Mark {
        public char Format = '¬';
        public int Length;
        private char UseLen;

        public Mark(String str) {
            Length = NonMarkedBufferSize;
            DecodeMark(str);
        }

        /**
         * Example with threshold 2000: origLen 5000 with compLen 1200 gives the compressed format
         * with 5000 packed. origLen 500 gives the uncompressed format and a blank slot because 500
         * < 2000. origLen 3000 with compLen 3100 is uncompressed but still packs 3000.
         */
        public Mark(int origLen, int compLen) {
            Length = NonMarkedBufferSize;
            Format = '¬';
            if (compLen <= origLen && origLen >= CompressionThreshold) {
                Length = origLen;
            } else {
                Format = '\u00AD';
                Length = origLen;
            }

            if (Length < CompressionThreshold) {
                UseLen = '¯';
            } else {
                UseLen = '®';
            }

        }

        public Mark(char format, char useLen, int len) {
            Length = NonMarkedBufferSize;
            Format = format;
            Length = len;
            UseLen = useLen;
        }

        /**
         * Throws when the string has no header so that the caller can fall back to unmarked
         * handling; when the use-length char is absent, the length is fixed at 2000 instead of
         * being read from positions 3 to 6.
         */
        private void DecodeMark(String str) {
            boolean lenNotSet = true;
            if (COMPRESS.AppearsCompressed(str)) {
                Format = str.charAt(1);
                UseLen = str.charAt(2);
                int end = 7;
                int start = end - 4;
                String lenMark = str.substring(start, end);
                if (this.UseLength()) {
                    Length = BASUTIL.UnpackInt(lenMark);
                } else {
                    Length = 2000;
                }

                lenNotSet = false;
            } else {
                MC.Trace("  String does not appear compressed.");
            }

            if (lenNotSet) {
                String msg = "Length could not be decoded.  Trying as unmarked.";
                MC.TraceError(msg);
                throw new RuntimeException(msg);
            }

        }

        /**
         * Without a packed length the slot is four spaces, which keeps the header at eight
         * characters so Decompress can strip a fixed width.
         */
        public String GetMark() {
            String packed = "    ";
            if (this.UseLength()) {
                packed = BASUTIL.PackInt(Length, 4);
            }

            String mark = new StringBuilder("«").append(Format).append(UseLen).append(packed).append('«').toString();
            return mark;
        }

        public boolean IsCompressed() {
            if (Format == '¬') {
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            return new StringBuilder("Length: ").append(Length).append(" Compressed: ").append(IsCompressed()).append(" Use length: ").append(this.UseLength()).toString();
        }

        public boolean UseLength() {
            if (UseLen == '®') {
                return true;
            }
            return false;
        }
    }


    private boolean Test(String[] externalTestStrings) {
        COMPRESS.Tester t = new COMPRESS.Tester(externalTestStrings, MC);
        return t.Pass;
    }

    public static boolean Test(String[] externalTestStrings, MCTRACE mc) {
        COMPRESS comp = new COMPRESS(mc);
        return comp.Test(externalTestStrings);
    }

    /**
     * Self-test driven entirely by its constructor; it switches UseCompressorMark on the enclosing
     * instance and ends with it on when no exception occurs.
     */
    private class Tester {
        private final String[] Strs;
        private String AllTheChars;
        private String ReallyBigString;
        private String[] ExternalTestStrings;
        public boolean Pass;
        private MCTRACE MC;

        protected Tester(String[] externalTestStrings, MCTRACE mc) {
            // Index 3 is left null so that each pass runs the null path, where Compress and
            // Decompress must both return null.
            String[] ss = new String[6];
            ss[0] = "this                      is                   string                1";
            ss[1] = "";
            ss[2] = "     ";
            ss[4] = "175970 Sam rocks!123 That's right he does";
            ss[5] = "1";
            Strs = ss;
            AllTheChars = "";
            ReallyBigString = "";
            ExternalTestStrings = null;
            Pass = false;
            ExternalTestStrings = externalTestStrings;
            MC = mc;

            try {
                this.BuildStrings();
                boolean pass = true;
                // Runs round trips without the mark, then with it, then through the static
                // methods, followed by the lie, header and forced-compression checks; a timing of
                // 0 ms also counts as failure because each must be above 0.
                COMPRESS.this.SetUseCompressorMark(false);
                long tWoMark = Test(false);
                pass &= tWoMark > 0L;
                COMPRESS.this.SetUseCompressorMark(true);
                long tMark = Test(false);
                pass &= tMark > 0L;
                long tStatic = Test(true);
                pass &= tStatic > 0L;
                pass &= TestLies();
                pass &= TestAppearsCompressed();
                pass &= TestForceCompression();
                MC.Trace(new StringBuilder("All Tests passed: ").append(pass).append("\nTime W/O  Mark: ").append(tWoMark).append("\nTime With Mark: ").append(tMark).append("\nTime    Static: ").append(tStatic).toString());
                Pass = pass;
            } catch (Exception e) {
                MC.Trace("Error while testing.", e);
                Pass = false;
            }

        }

        /**
         * AllTheChars holds chars 0 to 255 in order; ReallyBigString joins 1000 entries cycled
         * from Strs, and StringBuilder appends the null entry as the text "null".
         */
        private void BuildStrings() {
            for (int i = 0; i < 256; ++i) {
                String s = AllTheChars;
                AllTheChars = new StringBuilder(String.valueOf(s)).append((char) i).toString();
            }

            for (int i = 0; i < 1000; ++i) {
                String s = ReallyBigString;
                ReallyBigString = new StringBuilder(String.valueOf(s)).append(Strs[i % Strs.length]).toString();
            }

        }

        /**
         * Returns elapsed milliseconds, or -1 when any round trip failed with the mark on; with
         * the mark off, failures still return the time, matching the logged expectation that the
         * big string fails.
         */
        private long Test(boolean useStatic) {
            long start = 0L;
            long end = 0L;
            boolean pass = true;

            try {
                start = BASUTIL.GetCurTimeMS();

                int i;
                for(i = 0; i < Strs.length; ++i) {
                    String desc = "";
                    if (Strs[i] == null) {
                        desc = "(Expect Null Errors)";
                    }

                    pass &= Test(new StringBuilder("S").append(i).append(desc).toString(), Strs[i], useStatic);
                }

                pass &= Test("AllTheChars", AllTheChars, useStatic);
                if (!UseCompressorMark) {
                    MC.Trace("Expect Really Big String to fail.");
                }

                pass &= Test("ReallyBigStr", ReallyBigString, useStatic);
                if (ExternalTestStrings != null) {
                    for(i = 0; i < ExternalTestStrings.length; ++i) {
                        pass &= Test(new StringBuilder("ExternalTestStrings").append(i).toString(), ExternalTestStrings[i], useStatic);
                    }
                }

                end = BASUTIL.GetCurTimeMS();
            } catch (Exception e) {
                MC.Trace("Error running test:", e);
                pass = false;
            }

            if (!pass && UseCompressorMark) {
                MC.Trace("#Test set failed.");
                return -1L;
            } else {
                return end - start;
            }
        }

        /**
         * For null input it passes only if both calls return null by reference; otherwise it
         * compares the round-trip result with equals, and an exception counts as failure.
         */
        public boolean Test(String desc, String str, boolean useStatic) {
            boolean passed = false;

            try {
                MC.Trace(new StringBuilder("Running Test( ").append(desc).append(" )").toString());
                String s1;
                String s2;
                if (str == null) {
                    if (useStatic) {
                        s1 = COMPRESS.Compress(str, MC);
                        s2 = COMPRESS.Decompress(str, MC);
                    } else {
                        s1 = Compress(str);
                        s2 = Decompress(str);
                    }

                    passed = s1 == s2 && s1 == null;
                } else if (useStatic) {
                    passed = str.equals(COMPRESS.Decompress(COMPRESS.Compress(str, MC), MC));
                } else {
                    passed = str.equals(Decompress(Compress(str)));
                }
            } catch (Exception e) {
                MC.Trace(new StringBuilder("Error running test for string: ( ").append(desc).append(" )").toString(), e);
            }

            TestMessage(desc, passed);
            return passed;
        }

        private boolean TestAppearsCompressed() {
            boolean pass = true;
            // The static Compress uses a marked instance, so even this short, uncompressed input
            // carries a header that AppearsCompressed must detect.
            pass &= AppearsCompressed(Compress("...the blood drive is run by Dracula and his night slaves.", MC));
            pass &= !AppearsCompressed("Time is an abstract concept invented by humans to monitor their ongoing decay.");
            TestMessage("Test Appears Compressed", pass);
            return pass;
        }

        private boolean TestForceCompression() {
            MC.Trace("Testing...  Forced Compression");
            boolean pass = true;
            COMPRESS comper = new COMPRESS(MC);
            // Threshold 0 sends the short string down the compressed path when deflate does not
            // enlarge it, and decoding with a fresh default instance shows that the header alone
            // carries what Decompress needs.
            comper.SetCompressionThreshold(0);
            String string = "This is too short usually";
            String compressed = comper.Compress("This is too short usually");
            MC.Trace("Compressed", compressed);
            String decomp = COMPRESS.Decompress(compressed, MC);
            MC.Trace("Decompressed", decomp);
            pass = "This is too short usually".equals(decomp);
            TestMessage("Test Forced Compression", pass);
            return pass;
        }

        private boolean TestLies() {
            COMPRESS.this.SetUseCompressorMark(false);
            boolean passed = false;

            try {
                // Feeds non-header text, null, empty and large strings with the mark off; the
                // check passes if none of these calls throws out of Decompress.
                COMPRESS.this.Decompress("This probably isn't a compressed String, will it blow up?");
                COMPRESS.this.Decompress(null);
                COMPRESS.this.Decompress("");
                COMPRESS.this.Decompress("0");
                COMPRESS.this.Decompress(ReallyBigString);
                COMPRESS.this.Decompress(AllTheChars);
                passed = true;
            } catch (Exception e) {
            }

            COMPRESS.this.SetUseCompressorMark(true);
            TestMessage("Test the lies!", passed);
            return passed;
        }

        private void TestMessage(String desc, boolean passed) {
            MC.Trace(new StringBuilder("**Test ( ").append(desc).append(" ) passed: ").append(passed).append("\n\n").toString());
        }
    }
}
