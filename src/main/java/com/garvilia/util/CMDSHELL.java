/*
 * Routes text commands typed into a console to handler objects, with nested sub shells, aliases, a
 * default command per shell, and '#' directives that splice file contents into a command or reset
 * a cached argument table. ExecuteSync splits off the first word and looks it up first in the sub
 * shell table, recursing with the rest of the line, and then in the command table. A matching
 * CommandEntry calls its CMDSHELLI processor with the function code and tag data given at
 * registration. Sub shells adopt their parent's listener collection, so status messages from any
 * level reach the same listeners, while only the root fires the executed event. Prompts and the
 * data directory are resolved by walking ParentShell up towards the root; a sub shell's interrupt
 * check reads the root's flag.
 */
package com.garvilia.util;

import com.garvilia.util.callback.CALLOBJGETSTRI;
import com.garvilia.util.callback.CALLSTRGETSTRI;
import com.garvilia.util.callback.CALLSTRI;
import com.garvilia.util.callback.CALLSTRINTGETINTI;
import com.garvilia.util.j12.UTIL12;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CMDSHELL {
    /**
     * Used as the prefix of the function name that ProcessArgumentDirective writes to the debug
     * trace.
     */
    private static final String CLASS = "CMDSHELL";
    private static final boolean DEBUG = false;
    
    /**
     * A command string or argument token starting with this is treated as a directive; IsDirective
     * only honours it on the root shell, so sub shells see such text as an ordinary word.
     */
    protected static final String DIRECTIVE_INDICATOR = "#";
    /**
     * Compared for exact equality after ProcessArgumentDirective and ProcessExecuteDirective
     * lower-case the token, so '#ClearCache' matches as well.
     */
    protected static final String DIRECTIVE_CLEAR_ARGS_CACHE = "#clearcache";
    /**
     * Matched as a prefix; the forms understood are '#file=name' and, in ReplaceFileDirectives,
     * '#file="name with spaces"' with the quotes stripped before reading.
     */
    protected static final String DIRECTIVE_FILE = "#file";

    /**
     * Function codes switched on by BuiltInCommandProc; they only have to be distinct among the
     * built-in commands, because each processor has its own switch.
     */
    private static final int BUILTIN_HELP = 0;
    private static final int BUILTIN_REPEAT = 1;
    private static final int BUILTIN_FILE_MODES = 2;
    private static final int BUILTIN_LIST_CACHED_ARGS = 3;

    /**
     * INI keys read in the constructor and written back by the ShellFileMode built-in command;
     * each one overrides the default of the boolean field with the matching name.
     */
    private static final String INI_ProcessFileDirectivesBeforeParsingCommand = "CMDSHELL_ProcessFileDirectivesBeforeParsingCommand";
    private static final String INI_ProcessCommandFileDirectiveAsBatchOfSingleLineCommands = "CMDSHELL_ProcessCommandFileDirectiveAsBatchOfSingleLineCommands";
    private static final String INI_DontProcessArgumentDirectivesWhenAFileDirectiveWasPreviouslyReplaced = "CMDSHELL_DontProcessArgumentDirectivesWhenAFileDirectiveWasPreviouslyReplaced";

    /**
     * Names of the sub shells created on first use by AddDebuggingObject and AddTestShell.
     */
    public static final String SUB_DEBUGGING = "Debugging";
    public static final String SUB_TESTING = "Testing";

    /**
     * Event types passed to Listeners.fire and switched on in ListenerCollection.fireEvent; the
     * executed event carries an Object[] of {command string, result}, the status event a String.
     */
    private static final int EVT_EVENT_EXECUTED = 1;
    private static final int EVT_STATUS = 2;

    /**
     * Created by InitArgsCache on first use; GetArgsIni merges each argument string into it, so
     * key=value pairs typed in one command are still present for later commands until #clearcache
     * or clearCacheFirst replaces it.
     */
    private INISECTN ArgsCache;
    /**
     * Set only through SetDataDir; GetDataDir falls back to ancestor shells when this is null, and
     * the SendFile socket command reads this field directly.
     */
    private DIRCMDSI DataDir;
    /**
     * Processor used by every AddCommand and SetDefaultCommand overload that takes none; for a sub
     * shell it is the processor given to AddSubShell.
     */
    private CMDSHELLI DefaultProcessor;
    /**
     * Set by Interrupt and cleared at the start of each root ExecuteSync; IsInterrupted on a sub
     * shell ignores its own copy and asks the parent instead.
     */
    protected boolean Interrupted = false;
    /**
     * When true, the root expands every '#file=' occurrence inside a command before the command is
     * split.
     */
    private boolean ProcessFileDirectivesBeforeParsingCommand = true;
    /**
     * When true, argument directives are skipped for a command whose text already had '#file='
     * occurrences expanded, so expanded text is not run through directive processing a second
     * time.
     */
    private boolean DontProcessArgumentDirectivesWhenAFileDirectiveWasPreviouslyReplaced = true;
    /**
     * When true, a command that starts with '#file' is not expanded in place but run by
     * ProcessExecuteDirective as a batch, one command per line of the file.
     */
    private boolean ProcessCommandFileDirectiveAsBatchOfSingleLineCommands = true;
    /**
     * Reset to false at the start of each ExecuteSync on this shell and set true by the file
     * reader callback in ReplaceFileDirectives; GetArgs, ParseParams and AddItemToCollection check
     * it together with the flag above.
     */
    private boolean CommandStringContainedFileDirectivesThatWereReplaced = false;

    /**
     * Reference to this shell for inner classes and anonymous callbacks; always the same object as
     * CMDSHELL.this.
     */
    private CMDSHELL This;
    /**
     * Per-shell helper; its methods read and write this shell's fields, so a sub shell's Tools
     * works on the sub shell.
     */
    private Toolbox Tools;
    /**
     * Replaced by the parent's collection in AddSubShell, so every shell in one tree fires into
     * the collection created by the root.
     */
    private ListenerCollection Listeners;
    //--------------------------------------------------------------------------

    private STRINGHASH CommandTable = new STRINGHASH();
    /**
     * Keyed by sub shell name and by each alias, every key of one sub shell pointing at the same
     * CMDSHELL object.
     */
    private STRINGHASH SubShellTable = new STRINGHASH();
    /**
     * Run when the first word is empty or when CommandTable holds no entries; it receives the
     * whole original string, not just the remainder.
     */
    private CommandEntry DefaultCommand;
    /**
     * Upper-cased alias keys that GetCommandList subtracts from the command keys, so each command
     * is listed once with its aliases in brackets.
     */
    private STRINGCOLLECTION CmdAliasKeys;
    /**
     * Upper-cased sub shell alias keys, subtracted in GetCommandList the same way so each sub
     * shell appears once.
     */
    private STRINGCOLLECTION SubAliasKeys;
    /**
     * Both created on first use; they are ordinary sub shells stored in SubShellTable under
     * SUB_DEBUGGING and SUB_TESTING.
     */
    private CMDSHELL DebuggingShell;
    private CMDSHELL TestShell;
    /**
     * Non-null marks this shell as a sub shell; IsSubShell tests only this field.
     */
    private String SubShellName;
    /**
     * Set by AddSubShell; null on the root, which ends the upward walks in GetDataDir,
     * IsInterrupted and PromptForAdditionalData.
     */
    private CMDSHELL ParentShell;
    /**
     * This shell's own aliases as registered by its parent, used for the help title and by
     * RemoveSubShell to drop the alias keys.
     */
    private STRINGCOLLECTION Aliases;
    //--------------------------------------------------------------------------

    protected MCTRACE MC;

    /**
     * Function codes switched on by AppCommandProc.ProcessCommand.
     */
    private static final int APP_EXIT = 0;
    private static final int APP_GC = 1;
    private static final int APP_DUMP_THREADS = 2;
    private static final int APP_WRAPPER_THREADS = 3;
    private static final int APP_MEM = 4;
    private static final int APP_SYS_INFO = 5;

    /**
     * Function codes switched on by MCCommandProc; -1, used for the MC default command, falls to
     * its default branch.
     */
    private static final int MC_TRACE = 0;
    private static final int MC_DUAL_TRACE = 1;
    private static final int MC_THREAD_SUMMARY = 2;
    private static final int MC_BUFFERED = 3;
    private static final int MC_CLEAR_TRACE = 4;
    private static final int MC_TRACE_LINE = 5;

    /**
     * Function codes switched on by OBJTRACKPROC.
     */
    private static final int OBJ_COUNTS = 1;
    private static final int OBJ_OBJECT_LIST = 2;

    /**
     * Function codes switched on by SOCKPROC.ProcessCommand.
     */
    public static final int SOCK_LIST_NAMES = 1;
    public static final int SOCK_SEND = 2;
    public static final int SOCK_DISCONNECT = 3;
    public static final int SOCK_SIMULATE_LOST_CONN = 4;
    public static final int SOCK_CONNECT = 5;
    public static final int SOCK_SEND_FILE = 6;

    /**
     * Function codes switched on by SYSCommandProc.ProcessCommand.
     */
    private static final int SYS_GET_PARAMETER = 0;
    private static final int SYS_SET_PARAMETER = 1;
    private static final int SYS_SAVE_PARAMETERS = 2;
    private static final int SYS_LIST_INI = 3;
    private static final int SYS_REMOVE_PARAMETER = 4;
    private static final int SYS_PARAM_LIST = 5;
    //==========================================================================



    public CMDSHELL(CMDSHELLI processor, boolean addBuiltInCommands, MCTRACE mc) {
        // mc must be non-null, because GetSys is called on it a few lines below; it is also handed
        // to every collection the shell creates.
        MC = mc;
        Tools = new Toolbox();
        DefaultProcessor = processor;
        This = this;
        // A sub shell's collection created here is discarded when AddSubShell replaces it with the
        // parent's.
        Listeners = new ListenerCollection(MC);
        Aliases = new STRINGCOLLECTION(MC);
        CmdAliasKeys = new STRINGCOLLECTION(MC);
        SubAliasKeys = new STRINGCOLLECTION(MC);
        PARAMACCESS ini = mc.GetSys();
        
        if(ini != null) {
            // Each read passes the current field value as the default, so a missing key leaves the
            // field true.
            ProcessCommandFileDirectiveAsBatchOfSingleLineCommands = ini.GetParameter(INI_ProcessCommandFileDirectiveAsBatchOfSingleLineCommands, ProcessCommandFileDirectiveAsBatchOfSingleLineCommands);
            ProcessFileDirectivesBeforeParsingCommand = ini.GetParameter(INI_ProcessFileDirectivesBeforeParsingCommand, ProcessFileDirectivesBeforeParsingCommand);
            DontProcessArgumentDirectivesWhenAFileDirectiveWasPreviouslyReplaced = ini.GetParameter(INI_DontProcessArgumentDirectivesWhenAFileDirectiveWasPreviouslyReplaced, DontProcessArgumentDirectivesWhenAFileDirectiveWasPreviouslyReplaced);
        }
        
        // AddSubShell passes false, so only shells built with true get Help, ShellFileMode,
        // ShellListCachedArgs and Repeat.
        if(addBuiltInCommands)
            Tools.AddBuiltInCommands();
    }

    //==========================================================================
    public void AddApplicationCommands(SYSACCESS sys) {
        AppCommandProc proc;
        CMDSHELL shell;

        //CORE COMMANDS ----------------------------------------------------------
        proc = new AppCommandProc(sys);
        // One AppCommandProc serves all the root-level application commands; the function code
        // stored in each entry selects the branch in its switch.
        AddCommand("GC", proc, APP_GC, null, "Run the garbage collector.", null);
        AddCommand("Exit", proc, APP_EXIT, null, "Exit this application.", "ex");
        AddCommand("MemoryInfo", proc, APP_MEM, null, "Get the JVM memory info.", "mem");
        AddCommand("SysInfo", proc, APP_SYS_INFO, null, "Show the sysinfo from BASUTIL.", null);
        
        //OBJTRACK
        shell = AddSubShell("ObjTrack", new OBJTRACKPROC(), "obj");
        // Typing 'ObjTrack' or 'obj' alone runs this default command, because the sub shell then
        // sees an empty first word and falls through to DefaultCommand.
        shell.SetDefaultCommand(OBJ_COUNTS, null, "Get the OBJTRACK counts.");
        shell.AddCommand("List", OBJ_OBJECT_LIST, "Get individual object list for given class ID (if enabled).");
        
        // Threads is only registered when BASUTIL reports a Java version of at least 1.5.
        if(BASUTIL.IsMinimumJavaVersion(1,5))
            AddCommand("Threads", proc, APP_DUMP_THREADS, null, "Display stack dump for all live threads.", null);
        
        // With false, WrapperThreadDump only checks that the WrapperManager class and its
        // requestThreadDump method can be found; nothing is dumped during registration.
        if(WrapperThreadDump(false))
            AddCommand("WrapperThreads", proc, APP_WRAPPER_THREADS, null, "Write thread stack dump to Wrapper log. [count] [delayMS]", null);

        
        //MC COMMANDS ----------------------------------------------------------
        shell = AddSubShell("MC", new MCCommandProc());
        // Function -1 reaches MCCommandProc's default branch, which reports whether tracing is on.
        shell.SetDefaultCommand(-1, null, "Displays the current trace status.");
        // DualTrace and ClearTrace are offered only when the current trace object is of the type
        // their handler casts to.
        TRACE trc = MC.GetTraceObj();
        shell.AddCommand("Trace", MC_TRACE, "Turns trace ON (T/Y) or Off (F/N).", "t");
        if(trc instanceof DUALTRACE)
            shell.AddCommand("DualTrace", MC_DUAL_TRACE, "Sets dual trace state.", "dt");
        shell.AddCommand("ThreadSummary", MC_THREAD_SUMMARY, "Sets the thread summary state.", "ts");
        shell.AddCommand("Buffered", MC_BUFFERED, "Sets the buffered state.", "buf");
        if(trc instanceof TRACEFIL)
            shell.AddCommand("ClearTrace", MC_CLEAR_TRACE, "Clear the contents of the current trace file.", "clear");
        shell.AddCommand("TraceLine", MC_TRACE_LINE, "Add the given text to the trace.", "trc");

        
        //SYS COMMANDS ----------------------------------------------------------
        shell = AddSubShell("SYS", new SYSCommandProc(sys));
        // SYS commands read positional words through GetArgs, so 'SYS Get Name' asks for the
        // parameter Name.
        shell.AddCommand("Get", SYS_GET_PARAMETER, "Get the value of the named parameter.");
        shell.AddCommand("List", SYS_PARAM_LIST, "List parameters in the SYS (includes switches).");
        shell.AddCommand("Set", SYS_SET_PARAMETER, "Set the value of the named parameter.  Note that this may not take effect until restart.");
        shell.AddCommand("Save", SYS_SAVE_PARAMETERS, "Save the parameters.");
        shell.AddCommand("Remove", SYS_REMOVE_PARAMETER, "Remove the named parameter.");
        // Typing 'SYS' alone lists the INI file through this default command.
        shell.SetDefaultCommand(SYS_LIST_INI, null, "List INI parameters");

        
        //SOCK COMMANDS ----------------------------------------------------------
        shell = AddSubShell("Sockets", new SOCKPROC(), "sock");
        shell.SetDefaultCommand(SOCK_LIST_NAMES, null, "List connected sockets.");
        // Send and SendFile pass the text through STRUTIL.DecodeHexString before writing it to the
        // socket.
        shell.AddCommand("Send", SOCK_SEND, "Send string to given socket.  WARNING: This can cause internal problems for the recipient of the message.");
        shell.AddCommand("ForceDisconnect", SOCK_DISCONNECT, "Forcibly disconnect given socket.  WARNING: Socket's owner will not be notified; this will cause internal problems.  Use LostConnection instead.", "Force");
        shell.AddCommand("LostConnection", SOCK_SIMULATE_LOST_CONN, "Generate simulated lost connection event on given socket.", "Lost");
        shell.AddCommand("Connect", SOCK_CONNECT, "Create new socket and connect to given server (socket name, IP, port).");
        shell.AddCommand("SendFile", SOCK_SEND_FILE, "Send contents of given file to given socket (socket name, file name [may be just a file or an absolute/relative path]).");
        
        
        //GROOVY COMMANDS ----------------------------------------------------------
        if(IsGroovyAvailable()) {
            // Registered only if groovy.ui.Console can be loaded; the handlers reach Groovy purely
            // by reflection, so no Groovy type is referenced at compile time.
            shell = AddSubShell("Groovy", new GroovyShellProc());
            shell.AddCommand("Console", GroovyShellProc.CMD_GROOVY_CONSOLE, "Launch Groovy console GUI.");
            shell.AddCommand("EvaluateScript", GroovyShellProc.CMD_GROOVY_EVALUATE, "Use GroovyShell to evaluate in-line script.  Syntax: scriptText", "eval");
            shell.AddCommand("ExecuteScript", GroovyShellProc.CMD_GROOVY_SCRIPT_ENGINE, "Use Groovy Script Engine to execute script.  Syntax: [comma, separated, URLs] scriptName.groovy", "script");
        }
    }

    //==========================================================================
    public void AddCommand(String command) {
        // -1 is the function code used when none is given; what it means is up to the processor's
        // switch.
        AddCommand(command, -1);
    }

    //==========================================================================
    public void AddCommand(String command, int function) {
        AddCommand(command, function, null, null, null);
    }

    //==========================================================================
    public void AddCommand(String command, int function, String helpDescription) {
        AddCommand(command, function, helpDescription, null);
    }

    //==========================================================================
    public void AddCommand(String command, int function, String helpDescription, String aliasList) {
        AddCommand(command, function, null, helpDescription, aliasList);
    }

    //==========================================================================
    public void AddCommand(String command, int function, Object tagData, String helpDescription, String aliasList) {
        // Every shorter overload ends here with DefaultProcessor, which must be non-null or the
        // CommandEntry constructor's assertion fails.
        AddCommand(command, DefaultProcessor, function, tagData, helpDescription, aliasList);
    }

    //==========================================================================
    public void AddCommand(String command, CMDSHELLI processor, int function, Object tagData, String helpDescription, String aliasList) {
        // Command names must be one word, because ExecuteSync splits the input at the first
        // whitespace and could never produce a key containing a space.
        BASUTIL.Assert(command.trim().indexOf(' ') == -1, "Command must be one word only: ( " + command + " )");
        String[] aliasKeys;
        String alias;
        CommandEntry entry;
        STRINGCOLLECTION aliases;
        String aliasSameAsCommand;
        String key;
        int i;

        // The alias text is parsed once into a collection used both to drop a duplicate of the
        // command name and to register alias keys below.
        aliases = new STRINGCOLLECTION(aliasList, true, MC);

        //see if any of the alias's equal the main command.  If so, drop it from the aliases.
        aliasSameAsCommand = aliases.ContainsCaseIgnore(command);

        // For example command 'Exit' with alias list 'exit,ex' drops 'exit' and rebuilds aliasList
        // as 'ex', so the help line does not show the name twice.
        if(aliasSameAsCommand != null) {
            aliases.Remove(aliasSameAsCommand);
            aliasList = aliases.GetCommaList();
        }

        //see if we are replacing an existing entry.
        entry = (CommandEntry) CommandTable.get(command);
        // On replacement, every alias key of the old entry is pointed at the new entry, so old
        // aliases keep working; the old aliases are also merged into the new entry's alias list.
        if(entry != null) {
            DebugTrace("Replace existing entry: " + command);
            //get this before we lose access to it if there's a replace.
            aliasKeys = entry.AliasList.GetArray();
            // The new entry is built from the trimmed aliasList; its AliasList is overwritten two
            // lines below with the merged collection.
            entry = new CommandEntry(command, processor, function, tagData, helpDescription, aliasList);
            for(i = 0; i < aliasKeys.length; i++) {
                key = aliasKeys[i];
                CommandTable.put(key, entry);
            }
            //make sure the entry alias list is consistent with current list, and set that object
            //in created entry.
            aliases.Add(aliasKeys);
            entry.AliasList = aliases;
        }
        else {
            //no existing entry.  Make a new one.
            entry = new CommandEntry(command, processor, function, tagData, helpDescription, aliasList);
        }

        DebugCall("AddCommand: " + entry);
        // Stored after the old alias keys are repointed, so the command key itself always maps to
        // the newest entry.
        CommandTable.put(command, entry);
        
        if(aliases.GetSize() > 0) {
            //register each alias; the upper case form is remembered so the help listing can skip it
            String[] aliasItems = aliases.GetArray();
            for(i = 0; i < aliasItems.length; i++) {
                alias = aliasItems[i];
                CmdAliasKeys.AddItem(alias.toUpperCase());
                // Alias keys share the same entry object, so running a command through an alias
                // uses the same processor, function and tag data.
                CommandTable.put(alias, entry);
            }
        }
    }

    //==========================================================================
    public void AddDebuggingObject(String key, BASEOBJ debuggingObj, String helpDesc, String aliasList) {
        // Each debugging object becomes one command in the Debugging sub shell whose tag data is
        // the object itself; DebuggingShellProc reads and toggles its debugging flag.
        if(DebuggingShell == null)
            DebuggingShell = AddSubShell(SUB_DEBUGGING, new DebuggingShellProc(), "dbg");
        DebuggingShell.AddCommand(key, -1, debuggingObj, helpDesc, aliasList);
    }

    //==========================================================================
    public void AddListener(CMDSHELLLISTENERI listener) {
        Listeners.add(listener);
    }

    //==========================================================================
    public CMDSHELL AddSubShell(String key, CMDSHELLI proc) {
        return AddSubShell(key, proc, null);
    }

    //==========================================================================
    public CMDSHELL AddSubShell(String key, CMDSHELLI proc, String aliasList) {
        CMDSHELL shell;
        BASUTIL.Assert(BASUTIL.IsStringSet(key) && proc != null, "Invalid parameters: ( " + key + " ) ( " + proc + " )");
        
        // Sub shells get no built-in commands, and their DefaultProcessor is proc, so AddCommand
        // calls on the returned shell route to proc unless another processor is given.
        shell = new CMDSHELL(proc, false, MC);

        // An existing sub shell under the same key is replaced in the table by the new one.
        SubShellTable.put(key, shell);
        shell.SubShellName = key;
        shell.ParentShell = this;
        // Sharing the parent's collection means status events raised in this sub shell reach the
        // listeners added to the root.
        shell.Listeners = Listeners;
        if(BASUTIL.IsStringSet(aliasList)) {
            // Aliases are kept on the sub shell for its help title and for RemoveSubShell, and
            // upper-cased into SubAliasKeys so GetCommandList lists the shell once.
            shell.Aliases.AddList(aliasList);
            String[] aliases = CONVERT.CommaListToArray(aliasList);
            for(int i = 0; i < aliases.length; i++) {
                String alias = aliases[i];
                SubAliasKeys.AddItem(alias.toUpperCase());
                SubShellTable.put(alias, shell);
            }
        }
        return shell;
    }

    //==========================================================================
    public CMDSHELL AddTestShell(String key, CMDSHELLI proc, BASTESTER tester) {
        CMDSHELL subShell;

        DebugCall("AddTestShell: ( " + key + " )");
        
        // The Testing sub shell is created on first use and holds one nested sub shell per key
        // passed here.
        if(TestShell == null) {
            TestShell = AddSubShell(SUB_TESTING, new TestingShellProc(), "test");
            DebugTrace("Created test shell");
        }

        // A tester without its own processor gets a StubShellProc, so the nested sub shell still
        // has a non-null DefaultProcessor for any commands added to it later.
        if(proc == null && tester != null)
            proc = new StubShellProc();

        subShell = TestShell.AddSubShell(key, proc);

        // The default command uses the Testing shell's TestingShellProc with the tester as tag
        // data, so typing 'test key' with no further word runs every test and passes the rest of
        // the line as test parameters.
        if(tester != null)
            subShell.SetDefaultCommand(-1, TestShell.DefaultProcessor, tester, "Run all tests.");

        return subShell;
    }

    //===========================================================
    public static STRINGTABLE CreateTableForDisplay(Object[] objects, String headerRow, CALLOBJGETSTRI displayCallback, MCTRACE mc) {
        // The array is copied into an ArrayList and handled by the List overload below.
        List objList = (List) UTIL12.AddArrayToCollection(objects, new ArrayList());
        return CreateTableForDisplay(objList, headerRow, displayCallback, mc);
    }

    //==========================================================================
    public static STRINGTABLE CreateTableForDisplay(List objects, String headerRow, CALLOBJGETSTRI displayCallback, MCTRACE mc) {
        Object obj;
        STRINGTABLE table;
        int i;
        String str;
        
        table = new STRINGTABLE(mc);
        // The header and each row are comma lists handed to STRINGTABLE.AddRowList.
        if(STRUTIL.IsStringSet(headerRow))
            table.AddRowList(headerRow);
        i = 0;
        
        // The row number i is incremented only when a row is actually added; an object whose
        // display string is null produces no row.
        for(Iterator iterator = objects.iterator(); iterator.hasNext(); ) {
            obj = iterator.next();
            
            if(displayCallback != null)
                str = displayCallback.Callback(obj);
            else
                str = (new StringBuilder()).append(obj).toString();

            if(str != null)
                table.AddRowList((new StringBuilder()).append(i++).append(",").append(str).toString());
        }
        return table;
    }

    //--------------------------------------------------------------------------
    private void DebugCall(String str) {
        // Both Debug helpers cost nothing beyond the check when MC debug output is off.
        if(IsDebugging())
            MC.Debug((new StringBuilder()).append("Call: ").append(str).toString());
    }

    //--------------------------------------------------------------------------
    private void DebugTrace(String str) {
        if(IsDebugging())
            MC.Debug(str);
    }

    //--------------------------------------------------------------------------
    protected void EchoCommand(String cmd) {
        // Echo goes out as a status event, so listeners see 'CMD: ' followed by the command before
        // its result.
        ShowStatus((new StringBuilder()).append("CMD: ").append(cmd).toString());
    }

    //==========================================================================
    public CMDRESULT Execute(String rawString, boolean echoCommandIntoStatus) {
        // Runs synchronously on the caller's thread; the repeater thread and #file batches enter
        // through this same method.
        return ExecuteSync(rawString, echoCommandIntoStatus);
    }

    //==========================================================================
    public CMDRESULT ExecuteSync(String rawString, boolean echoCommandIntoStatus) {
        String[] split;
        CMDRESULT result;
        String originalString;
        CommandEntry entry;
        CMDSHELL subShell;
        int cmds;
        boolean defaultCommand;
        String cmd;
        boolean isDirective;

        DebugCall((new StringBuilder()).append("Execute: ").append(rawString).toString());
        result = null;
        // originalString keeps the untouched input for the default command, the exception trace
        // and the executed event, while rawString is rewritten by file expansion and splitting.
        originalString = rawString;
        
        try {
            // Reset per call so a previous command's file expansion does not suppress argument
            // directives for this one.
            CommandStringContainedFileDirectivesThatWereReplaced = false;
            
            // Echo and interrupt reset happen only at the root; sub shells are always called with
            // echo false and IsInterrupted reads the root's flag.
            if(!IsSubShell()) {
                if(echoCommandIntoStatus)
                    EchoCommand(rawString);
                
                if(IsInterrupted()) {
                    ShowStatus("Clearing interrupt flag");
                    Interrupted = false;
                }
            }

            // With default settings, '#file=cmds.txt' skips this step and is run line by line by
            // ProcessExecuteDirective, while 'Sockets Send s1 #file=data.txt' has the file
            // contents spliced into the string before it is split.
            if(!IsSubShell()
                    && (!rawString.startsWith(DIRECTIVE_FILE) || !ProcessCommandFileDirectiveAsBatchOfSingleLineCommands)
                    && ProcessFileDirectivesBeforeParsingCommand) {
                //if this is a root shell, process the #file directives once for all commands if it's
                //not a file command and the INI specifies that we should process the file directives
                //before parsing the command.
                rawString = Tools.ReplaceFileDirectives(rawString);
            }
            
            // Always false in sub shells, so directives are only acted on at the root.
            isDirective = IsDirective(rawString);
            // A null result means the directive had nothing to report (an unrecognized directive,
            // or a file whose lines produced no results), and the string is then parsed as an
            // ordinary command below.
            if(isDirective)
                result = Tools.ProcessExecuteDirective(rawString);

            // Skipped when a directive produced a result, so a '#file' batch is not also run as a
            // command.
            if(result == null) {
                // split[0] is the text before the first whitespace and split[1] the trimmed rest;
                // input with leading whitespace yields an empty first word and goes to the default
                // command.
                split = Tools.SplitFirstCommand(rawString);
                cmd = split[0];
                rawString = split[1];

                DebugTrace((new StringBuilder()).append("Executing command: ( ").append(cmd).append(" )").toString());

                defaultCommand = true;
                if(BASUTIL.IsStringSet(cmd)) {
                    // Sub shells are checked before commands, so a sub shell and a command
                    // registered under the same key resolve to the sub shell.
                    subShell = (CMDSHELL)SubShellTable.get(cmd);
                    if(subShell != null) {
                        DebugTrace((new StringBuilder()).append("Executing in sub shell: ( ").append(subShell.SubShellName).append(" )").toString());
                        // The remainder is run in the sub shell, so 'MC Trace T' becomes 'Trace T'
                        // there; the sub shell does not echo or fire the executed event.
                        result = subShell.Execute(rawString, false);
                        defaultCommand = false;
                    }
                    else {
                        // With an empty command table any word goes to the default command with
                        // the full original string; once commands exist, an unknown word gets an
                        // error result instead.
                        cmds = CommandTable.size();
                        if(cmds > 0) {
                            // An unknown word that came from a directive, such as '#foo', gets no
                            // error and leaves the result null.
                            entry = (CommandEntry) CommandTable.get(cmd);
                            if(entry != null) {
                                DebugTrace((new StringBuilder()).append("Executing in entry: ").append(entry).toString());
                                result = entry.Execute(rawString);
                                if(result == null)
                                    Trace((new StringBuilder()).append("Entry returned no result: ").append(entry).toString());
                            }
                            else if(!isDirective)
                                result = CMDRESULT.FormError((new StringBuilder()).append("Unrecognized command: ").append(cmd).toString());
                            defaultCommand = false;
                        }
                        else
                            defaultCommand = true;
                    }
                }

                // The default command receives originalString rather than the remainder, so its
                // processor also sees the first word.
                if(defaultCommand) {
                    DebugTrace("Trying default command...");
                    if(DefaultCommand != null)
                        result = DefaultCommand.Execute(originalString);
                    else
                        result = CMDRESULT.FormError("Default command not set.");
                }
            }
        }
        catch(Throwable th) {
            // Any Throwable is logged and swallowed; result keeps whatever was assigned before the
            // throw, often null, and the event below still fires.
            MC.Trace((new StringBuilder()).append("Exception while handling command: ").append(originalString).toString(), th);
        }
        // Only the root fires, once per call; each line of a #file batch re-enters Execute on the
        // root and so fires its own event as well as the batch's.
        if(!IsSubShell())
            Listeners.fire(EVT_EVENT_EXECUTED, new Object[] {
                originalString, result
            });
        return result;
    }

    //==========================================================================
    public String[] GetArgs(String data, String noArgDefault) {
        return GetArgs(data, noArgDefault, false);
    }

    //==========================================================================
    public String[] GetArgs(String data, String noArgDefault, boolean processDirectives) {
        String item;
        String[] items;
        String[] args;
        int i;

        // Argument directives are skipped when this shell's current command already had '#file='
        // text expanded and the matching flag is set.
        if(processDirectives && CommandStringContainedFileDirectivesThatWereReplaced && DontProcessArgumentDirectivesWhenAFileDirectiveWasPreviouslyReplaced)
            processDirectives = false;
        
        // Splits on single spaces only, so quoted arguments are not grouped here as they are in
        // ParseParams.
        items = STRUTIL.Split(data, " ");
        // At least 100 slots, padded with noArgDefault, so callers can read args[0] and args[1]
        // without checking length; for 'a b' with default '' the array holds 'a', 'b' and then 98
        // empty strings.
        args = new String[Math.max(items.length, 100)];

        for(i = 0; i < args.length; i++) {
            if(items.length > i) {
                //check for directive
                item = items[i];
                // A token beginning with '#' is replaced by its directive result; an unrecognized
                // directive comes back unchanged.
                if(processDirectives && item.startsWith(DIRECTIVE_INDICATOR))
                    item = Tools.ProcessArgumentDirective(item);
                args[i] = item;
            }
            else
                args[i] = noArgDefault;
        }

        return args;
    }

    //==========================================================================
    public INISECTN GetArgsIni(String data) {
        return GetArgsIni(data, false);
    }

    //==========================================================================
    public INISECTN GetArgsIni(String data, boolean clearCacheFirst) {
        // The cache is created on first use or when the caller asks to clear it; otherwise new
        // arguments are merged over those left by earlier commands.
        if(ArgsCache == null || clearCacheFirst)
            Tools.InitArgsCache();
        
        //run the argument directives (e.g. #clearcache) before populating ArgsCache.
        ParseParams(data, true);
        // ArgsCache is passed in and the section returned is stored back, so the same section
        // keeps growing across calls on this shell.
        ArgsCache = STRUTIL.GetArgsIni(data, false, ArgsCache, null, MC);
        
        if(IsDebugging())
            DebugTrace((new StringBuilder()).append("Shell args:\n").append(ArgsCache).toString());

        return ArgsCache;
    }

    //==========================================================================
    public boolean[] GetBooleanFromUser(String promptMessage, PARAMACCESS params, String paramName, String[] args, int startArgIdx, int endArgIdx) {
        String data;
        boolean hasState;
        boolean state;
        boolean[] boolInfo;
        boolean success;
        String fName = "GetBooleanFromUser";


        TraceCall("GetBooleanFromUser");

        hasState = false;
        state = false;
        // A set named parameter wins over the command line: when params yields a value for
        // paramName, the args are not examined at all.
        data = params != null
            && STRUTIL.IsStringSet(paramName) ? params.GetParameter(paramName, null)  : null;
        
        if(data != null) {
            hasState = true;
            state = CONVERT.StrToBool(data);
        }
        else if(startArgIdx >= 0 && args != null) {
            // endArgIdx is clamped to the last argument; startArgIdx is used as given, so it must
            // lie inside args when it is not negative.
            endArgIdx = Math.min(endArgIdx, args.length - 1);
            //later boolean values override earlier ones.
            for(int i = startArgIdx; i <= endArgIdx; i++) {
                data = args[i];
                // Returns {isBoolean, state}; for args ['x', 'T', 'F'] scanned from 0 to 2 the
                // last match wins and state ends false.
                boolInfo = Tools.IsStringBoolean(data);
                if(boolInfo[0]) {
                    hasState = true;
                    state = boolInfo[1];
                }
            }
        }
        

        // A prompt happens only when neither source gave a value; with no prompt message the
        // result reports failure.
        if(!hasState) {
            if(STRUTIL.IsStringSet(promptMessage)) {
                data = PromptForAdditionalData((new StringBuilder()).append(promptMessage).append(" \nSelect (T/F)").toString());
                boolInfo =  Tools.IsStringBoolean(data);
                if(boolInfo[0]) {
                    hasState = true;
                    state = boolInfo[1];
                    Trace((new StringBuilder()).append("GetBooleanFromUser: User entered boolean at prompt: (").append(state).append(")").toString());
                }
                else
                    Trace((new StringBuilder()).append("GetBooleanFromUser: User did not enter a valid boolean value: ( ").append(data).append(" )").toString());
            }
            else
                Trace("GetBooleanFromUser: No prompt message was given");
        }
        else
            Trace((new StringBuilder()).append("User provided boolean via the commmand line (").append(state).append(")").toString());

        // Returned as {success, state}; state is false whenever success is false.
        success = hasState;
        return (new boolean[] {
            success, state
        });
    }

    //==========================================================================
    public String GetCommandList() {
        STRINGTABLE table;
        table = new STRINGTABLE(MC);
        // The listing starts unindented and each nested sub shell adds two spaces.
        Tools.GetCommandList("", table);
        return table.GetTableContents();
    }

    //==========================================================================
    public DIRCMDSI GetDataDir() {
        CMDSHELL curShell;
        DIRCMDSI dir;

        dir = null;
        curShell = this;
        // Walks up from this shell and returns the first non-null DataDir, or null when no shell
        // up to the root has one.
        for(; dir == null && curShell != null; curShell = curShell.ParentShell)
            dir = curShell.DataDir;

        return dir;
    }

    //==========================================================================
    public String GetDataFile(String filename) {
        String fName = "GetDataFile";
        DIRCMDSI dir = GetDataDir();
        // A missing directory is handled like an unreadable file: an error is logged and the null
        // contents go through STRUTIL.InitStr.
        String contents = dir != null ? dir.ReadFile(filename, fName) : null;
        if(contents == null)
            TraceError((new StringBuilder()).append("GetDataFile: Could not find file ( ").append(filename).append(" ) to include.").toString());

        return STRUTIL.InitStr(contents);
    }

    //==========================================================================
    public CMDSHELLI GetDefaultProcessor() {
        return DefaultProcessor;
    }

    //--------------------------------------------------------------------------
    public MCTRACE GetMC() {
        return MC;
    }

    //==========================================================================
    public CMDSHELL GetOrCreateSubShell(String key, CMDSHELLI proc) {
        return GetOrCreateSubShell(key, proc, null);
    }

    //==========================================================================
    public CMDSHELL GetOrCreateSubShell(String key, CMDSHELLI proc, String aliasList) {
        // Finds the sub shell by key or alias; when one exists, proc and aliasList are ignored.
        CMDSHELL subShell = GetSubShell(key);
        if(subShell == null)
            subShell = AddSubShell(key, proc, aliasList);
        
        return subShell;
    }

    //==========================================================================
    public CMDSHELL GetParentShell() {
        return ParentShell;
    }
    //--------------------------------------------------------------------------

    public CALLSTRGETSTRI GetPromptForAdditionalDataCallback() {
        // The callback is bound to this shell, so its prompts follow this shell's
        // PromptForAdditionalData up the parent chain.
        CALLSTRGETSTRI callback = new CALLSTRGETSTRI() {
        	public String Callback(String arg) {
        		return PromptForAdditionalData(arg);
        	}
        };
        return callback;
    }

    //==========================================================================
    public CMDSHELL GetSubShell(String key) {
        return (CMDSHELL) SubShellTable.get(key);
    }

    //==========================================================================
    public STATDISP GetStatDisp() {
        // A new StatDisp on every call; each instance forwards to this shell's ShowStatus.
        return new StatDisp();
    }

    //==========================================================================
    public CALLSTRI GetStatusCallback() {
        CALLSTRI callback = new CALLSTRI() {
        	public void Callback(String s) {
        		ShowStatus(s);
        	}
        };
        return callback;
    }

    //==========================================================================
    public static String GetStringValue(String paramName, PARAMACCESS params, String[] args, int argIdx) {
        // params must be non-null, and when the parameter is unset or blank argIdx must lie within
        // args.
        String valueStr = params.GetParameter(paramName, null);
        if(!STRUTIL.IsStringSet(valueStr))
            valueStr = args[argIdx];
        
        return valueStr;
    }

    //==========================================================================
    public String GetStringFromUser(String promptMessage, PARAMACCESS params, String paramName, String[] args, int argIdx) {

    	String val;
        String fName = "GetStringFromUser";


        TraceCall("GetStringFromUser");

        // A named parameter is read first, as in GetBooleanFromUser.
        val = params != null
            && STRUTIL.IsStringSet(paramName) ? params.GetParameter(paramName, null) : null;

        // The positional argument is used only when the parameter gave null and argIdx lies within
        // args.
        if(val == null && args != null && argIdx >= 0 && argIdx < args.length)
            val = args[argIdx];

        // Prompts when still unset; a blank answer is turned into null, so callers see null for
        // any 'nothing given' case.
        if(!STRUTIL.IsStringSet(val)) {
            if(STRUTIL.IsStringSet(promptMessage))
                val = PromptForAdditionalData(promptMessage);

            if(val != null && val.equals(""))
                //blank entered.  set value to null.
                val = null;
        }

        return val;
    }

    public void Interrupt() {
        // Sets only this shell's flag; IsInterrupted on a sub shell reads its ancestors instead of
        // this field.
        Interrupted = true;
    }

    //--------------------------------------------------------------------------
    protected boolean IsDirective(String rawString) {
        // Sub shells never treat input as a directive, whatever it starts with.
        if(rawString.startsWith(DIRECTIVE_INDICATOR) && !IsSubShell())
            return true;
        else
            return false;
    }

    //--------------------------------------------------------------------------
    private boolean IsDebugging() {
        return MC.IsDebugEnabled();
    }

    //--------------------------------------------------------------------------
    private boolean IsGroovyAvailable() {
        boolean avail = false;
        try {
            // Any Throwable while loading, including linkage errors, counts as Groovy being
            // unavailable.
            Class.forName("groovy.ui.Console");
            avail = true;
        }
        catch(Throwable t) {
            MC.Trace("Groovy not available: "+t+".");
        }
        return avail;
    }

    public boolean IsInterrupted() {
        boolean interrupted = false;
        
        // Recurses to the root, whose own flag is the answer for the whole tree.
        if(IsSubShell())
            interrupted = ParentShell.IsInterrupted();
        else
            interrupted = Interrupted;
        
        return interrupted;
    }

    //--------------------------------------------------------------------------
    public boolean IsSubShell() {
        // True exactly when AddSubShell has set a name on this shell.
        if(SubShellName != null)
            return true;
        else
            return false;
    }

    //==========================================================================
    //note:  these tokens do not go through directive processing; callers that
    // want it use the alternate method.
    public STRINGCOLLECTION ParseParams(String data) {
        // Uses the private tokenizer with a fresh collection and no directive processing.
        return ParseParams(data, false, null);
    }
    //==========================================================================
    public STRINGCOLLECTION ParseParams(String data, boolean processDirectives) {
        CALLSTRGETSTRI callback;
        
        // Directive processing is turned off under the same condition as in GetArgs.
        if(processDirectives && CommandStringContainedFileDirectivesThatWereReplaced && DontProcessArgumentDirectivesWhenAFileDirectiveWasPreviouslyReplaced)
            processDirectives = false;
        
        callback = null;
        // Directives are handed to STRUTIL.ParseParams as a per-token callback that returns the
        // token's directive result.
        if(processDirectives) {
            callback = new CALLSTRGETSTRI() {
            	public String Callback(String arg) {
            		return Tools.ProcessArgumentDirective(arg);
            	}
            };
        }
        return STRUTIL.ParseParams(data, false, callback, MC);
    }

    //==========================================================================
    public String[] ParseParamsArray(String data, String noArgDefault) {
        STRINGCOLLECTION col;
        int argCount;
        String[] args;
        
        // Tokens go through directive processing before being copied.
        col = ParseParams(data, true);
        argCount = col.size();
        // Padded to at least 100 entries with noArgDefault, as in GetArgs.
        args = new String[Math.max(argCount, 100)];

        for(int i = 0; i < args.length; i++) {
            if(argCount > i) {
                String item = col.ElementAt(i);
                args[i] = item;
            }
            else
                args[i] = noArgDefault;
        }

        return args;
    }

    //==========================================================================
    private STRINGCOLLECTION ParseParams(String data, boolean processDirectives, STRINGCOLLECTION params) {
        StringBuffer buf;
        char c;
        boolean inQuotes;

        // Tokens are appended to the collection given, which lets AddItemToCollection re-tokenize
        // an expanded directive into the same collection.
        if(params == null)
            params = new STRINGCOLLECTION(MC);
        
        if(!STRUTIL.IsStringSet(data))
            return params;
        
        buf = new StringBuffer();
        inQuotes = false;
        // A double quote toggles quoting and never ends a token when opening, so 'a "b c" d' gives
        // a, b c and d, and 'ab"c d"' gives the single token abc d; a closing quote adds the
        // buffer even when it is empty.
        for(int i = 0; i < data.length(); i++) {
            c = data.charAt(i);

            if(c == '"') {
                if(inQuotes) {
                    Tools.AddItemToCollection(buf.toString(), params, processDirectives);
                    buf = new StringBuffer();
                }
                inQuotes = !inQuotes;
            }
            else if(c == ' ') {
                if(inQuotes)
                    buf.append(c);
                else {
                    if(buf.length() > 0) {
                        //add the buffer, we've reached the end of a token.
                        Tools.AddItemToCollection(buf.toString(), params, processDirectives);
                        buf = new StringBuffer();
                    }
                }
            }
            else
                //just an ordinary char.
                buf.append(c);
        }

        // The last token is added after the loop, including the text of a quote that was never
        // closed.
        if(buf.length() > 0)
            Tools.AddItemToCollection(buf.toString(), params, processDirectives);

        return params;
    }

    //==========================================================================
    public String PromptForAdditionalData(String msg) {
        String data = null;

        // Delegates up to the root; at the root it logs an error and returns null, so prompting
        // only yields data where the root is a subclass overriding this method.
        if(ParentShell != null) {
            data = ParentShell.PromptForAdditionalData(msg);
        }
        else
            TraceError("PromptForAdditionalData: This method is not implemented in CMDSHELL.  Returning null.");

        return data;
    }

    //==========================================================================
    public boolean PromptForConfirmation(String msg) {
        String selection;
        boolean confirmed;
        
        selection = PromptForAdditionalData((new StringBuilder()).append(msg).append("\nY/N").toString());
        // Only an answer starting with Y in either case confirms; any other reply counts as no.
        confirmed = STRUTIL.StartsWithIgnoreCase(selection, "Y");

        return confirmed;
    }

    //==========================================================================
    public CMDSHELL RemoveSubShell(String key) {
        CMDSHELL subShell;
        
        // Removes the main key, then every alias key recorded on the removed sub shell.
        subShell = (CMDSHELL) SubShellTable.remove(key);

        if(subShell != null) {
            for(Iterator iterator = subShell.Aliases.iterator(); iterator.hasNext();) {
                String alias = (String) iterator.next();
                SubShellTable.remove(alias);
            }
            
        }

        return subShell;
    }

    //===========================================================
    public Object SelectObject(String itemTypeDescription, Object[] objects, String tableHeaderList, CALLOBJGETSTRI itemDisplayCallback, MCTRACE mc) {
        List objList = (List) UTIL12.AddArrayToCollection(objects, new ArrayList());
        return SelectObject(itemTypeDescription, objList, tableHeaderList, itemDisplayCallback, mc);
    }
    
    //===========================================================
    public Object SelectObject(String itemTypeDescription, List itemList, String tableHeaderList, CALLOBJGETSTRI itemDisplayCallback, MCTRACE mc) {

        String selection;
        int idx;
        String range;
        STRINGTABLE table;
        Object selectedObj = null;

        table = CreateTableForDisplay(itemList, tableHeaderList, itemDisplayCallback, mc);
        // One item gives '(0)', five items give '(0-4)'.
        range = itemList.size() == 1 ? "(0)" : "(0-"+(itemList.size()-1)+")";
        selection = PromptForAdditionalData((new StringBuilder()).append("Select ").append(itemTypeDescription).append(":\n\n")
                .append(table.GetTableContents()).append("\n\nSelect ").append(range)
                .append(" or x to cancel\nIdx").toString());
        // A non-numeric reply such as 'x' converts to -1 and cancels, as does any index outside
        // the list.
        idx = CONVERT.StrToInt(selection, -1);

        if(idx >= 0 && idx < itemList.size())
            selectedObj = itemList.get(idx);
        else
            ShowStatus("Selection canceled.");

        return selectedObj;
    }
    
    //--------------------------------------------------------------------------
    public void SetDataDir(DIRCMDSI dir) {
        DataDir = dir;
    }

    //===========================================================
    public void SetDefaultCommand(int function, Object tagData, String helpDescription) {
        
        SetDefaultCommand(function, DefaultProcessor, tagData, helpDescription);
    }
    
    //===========================================================
    public void SetDefaultCommand(int function, CMDSHELLI proc, Object tagData, String helpDescription) {
        // Stored under the name '<default>' and never put in CommandTable; calling again replaces
        // the previous default.
        DefaultCommand = new CommandEntry("<default>", proc, function, tagData, helpDescription, null);
    }

    //==========================================================================
    public void SetDefaultProcessor(CMDSHELLI proc) {
        // A null processor would make later AddCommand calls fail inside CommandEntry, so it is
        // rejected here.
        BASUTIL.Assert(proc != null, "Processor may not be null.");
        DefaultProcessor = proc;
    }

    //==========================================================================
    public void ShowStatus(String msg) {
        // Status goes through the shared listener collection, where fireEvent traces it with a '>'
        // prefix before forwarding it.
        Listeners.fire(EVT_STATUS, msg);
    }
    //--------------------------------------------------------------------------

    private void Trace(String string) {
        MC.Info(string);
    }
    
    //--------------------------------------------------------------------------
    private void TraceCall(String str) {
        MC.Info((new StringBuilder()).append("Call: ").append(str).toString());
    }

    //--------------------------------------------------------------------------
    private void TraceError(String string) {
        MC.Error(string);
    }

    //--------------------------------------------------------------------------
    private void TraceError(String string, Throwable th) {
        MC.Error(string, th);
    }

    //--------------------------------------------------------------------------
    private boolean WrapperThreadDump(boolean invokeIfAvailable) {
        boolean available;
        Class WrapperManager;
        Method requestThreadDump;

        available = false;
        try {
            // Looked up by name, so the wrapper library is optional; any Exception from the lookup
            // or the call leaves the result false.
            WrapperManager = Class.forName("org.tanukisoftware.wrapper.WrapperManager");
            requestThreadDump = WrapperManager.getMethod("requestThreadDump", null);
            // With true, the thread dump is requested through the static method; with false only
            // availability is tested.
            if(invokeIfAvailable)
                requestThreadDump.invoke(null, null);
            available = true;
        }
        catch(Exception e) { }

        return available;
    }
    //==========================================================================


    //==============================================================
    private class AppCommandProc implements CMDSHELLI {
        //PRIVATE INSTANCE VARIABLES /////////////////////////////

        private SYSACCESS Sys;

        //CONSTRUCTOR ///////////////////////////////////////////////////////////

        private AppCommandProc(SYSACCESS sys) {
            // Sys is used only by the Exit branch, whose thread calls Sys.Exit.
            Sys = sys;
        }

        //PUBLIC METHODS ////////////////////////////////////////////////////////

        //==========================================================================
        public CMDRESULT ProcessCommand(String command, String data, int function, Object tagData, CMDSHELL shell) {
            // Sys.Exit runs on a separate thread after this delay, letting ProcessCommand return
            // its 'Exiting...' result first.
            final int SHUTDOWN_DELAY_MS = 1000;

            String str;
            CMDRESULT rslt;

            rslt = new CMDRESULT();

            DebugTrace((new StringBuilder()).append("App.ProcessCommand: ( ").append(command).append(" )").toString());

            str = null;
            switch(function) {
            case APP_DUMP_THREADS:
                str = BASUTIL.GetAllThreadStacksStr();
                break;

            case APP_WRAPPER_THREADS:
                // count defaults to one dump and delayMS to 0, and non-numeric values keep those
                // defaults; 'WrapperThreads 3 500' dumps three times with a 500 ms sleep after
                // each.
                int count = 1;
                int delayMS = 0;
                STRINGCOLLECTION params = ParseParams(data);
                if(params.GetSize() >= 1) {
                    String countStr = params.ElementAt(0);
                    count = CONVERT.StrToInt(countStr, count);
                    if(params.GetSize() >= 2) {
                        String delayMSStr = params.ElementAt(1);
                        delayMS = CONVERT.StrToInt(delayMSStr, delayMS);
                    }
                }
                
                boolean success = true;
                // Stops at the first failed dump, and the reported flag is the outcome of the last
                // attempt.
                for(int i = 0; i < count && success; i++) {
                    success = WrapperThreadDump(true);
                    BASUTIL.SleepFor(delayMS);
                }
                str = (new StringBuilder("Dumped threads to wrapper log=")).append(success).append('.').toString();
                break;
                
            case APP_EXIT:
                int ms = SHUTDOWN_DELAY_MS;
                MC.Trace((new StringBuilder("Exiting in ")).append(ms).append(" ms...").toString());
                str = "Exiting...";

                // The exit thread is started and left running; this method does not wait for it.
                THREAD.StartThread(new THREADI() {
                	public void RunInThread(int function, Object data) {
                		BASUTIL.SleepFor(SHUTDOWN_DELAY_MS);
                		MC.Trace("Exiting now.");
                        Sys.Exit();
                	}
                },"ExitThread", MC);
                break;

            case APP_GC:
                str = ExecuteGCCommand();
                break;
                
            case APP_MEM:
            	str = BASUTIL.MemoryInfo();
            	break;
            	
            case APP_SYS_INFO:
            	str = BASUTIL.SysInfo(false);
            	break;

            default:
                // The error is set on rslt; str stays null, so no result string overwrites it.
                rslt.SetError((new StringBuilder()).append("Unhandled app command: ( ").append(command).append(" )").toString());
            }
            if(str != null)
                rslt.ResultString = str;
            return rslt;
        }

        //PRIVATE METHODS ///////////////////////////////////////////////////////

        private String ExecuteGCCommand() {
            long free;
            long total;
            long used;
            String str;
            long k;

            // Values are in KB, truncated by integer division, and used is total minus free; with
            // total 262144 KB and free 100000 KB, used is 162144 KB.
            k = 1024L;
            long factor = k;
            long beforeFree = Runtime.getRuntime().freeMemory()/factor;
            long beforeTotal = Runtime.getRuntime().totalMemory()/factor;
            // Samples are taken immediately before and after BASUTIL.StartGC, so the message
            // compares the two heaps.
            long beforeUsed = beforeTotal - beforeFree;
            BASUTIL.StartGC();
            free = Runtime.getRuntime().freeMemory()/factor;
            total = Runtime.getRuntime().totalMemory()/factor;
            used = total - free;
            //free is what's free, used is what's being used.
            str = "GC run.  Before: "+beforeUsed+"/"+beforeTotal+"  After: "+used+"/"+total+" KB";
            return str;
        }
    }


    //==============================================================
    private class BuiltInCommandProc implements CMDSHELLI {

        //private instance variables ///////////////////////////////////////////
        private CommandRepeatManager CommandRepeater;

        //PRIVATE METHODS ///////////////////////////////////////////////////////

        //--------------------------------------------------------------------------
        private CMDRESULT BUILTIN_FILE_MODES(String data, CMDSHELL shell) {
            PARAMACCESS args;
            String str;
            String err;

            str = null;
            err = null;
            // With arguments, keys 1, 2 and 3 set the three flags of the shell that created this
            // processor and the new values are saved; with none, the current values are only
            // shown. 'filemode 2=F' turns off batch handling of leading '#file' commands.
            if(STRUTIL.IsStringSet(data, true)) {
                // The arguments are merged into the shell's persistent args cache, so a key 1, 2
                // or 3 left there by an earlier command also applies here unless it was cleared.
                args = shell.GetArgsIni(data);

                ProcessFileDirectivesBeforeParsingCommand = args.GetParameter("1", ProcessFileDirectivesBeforeParsingCommand);
                ProcessCommandFileDirectiveAsBatchOfSingleLineCommands = args.GetParameter("2", ProcessCommandFileDirectiveAsBatchOfSingleLineCommands);
                DontProcessArgumentDirectivesWhenAFileDirectiveWasPreviouslyReplaced = args.GetParameter("3", DontProcessArgumentDirectivesWhenAFileDirectiveWasPreviouslyReplaced);
                
                // The values are saved each time they change, so the constructor reads them back
                // from the same keys on the next start.
                PARAMSTORAGE ini = MC.GetSys();
                if(ini != null) {
                    ini.SetParameter(INI_ProcessCommandFileDirectiveAsBatchOfSingleLineCommands, ProcessCommandFileDirectiveAsBatchOfSingleLineCommands);
                    ini.SetParameter(INI_ProcessFileDirectivesBeforeParsingCommand, ProcessFileDirectivesBeforeParsingCommand);
                    ini.SetParameter(INI_DontProcessArgumentDirectivesWhenAFileDirectiveWasPreviouslyReplaced, DontProcessArgumentDirectivesWhenAFileDirectiveWasPreviouslyReplaced);
                    ini.SaveParameters();
                }
            }

            str = (new StringBuilder())
                    .append("\t1: [") .append(ProcessFileDirectivesBeforeParsingCommand).append("]").append("\tProcess #file directives before parsing command?")
                    .append("\n\t2: [").append(ProcessCommandFileDirectiveAsBatchOfSingleLineCommands).append("]").append("\tProcess #file command as batch of single line files? (This supercedes the previous setting)")
                    .append("\n\t3: [").append(DontProcessArgumentDirectivesWhenAFileDirectiveWasPreviouslyReplaced).append("]").append("\tWhen asked, don't process arg directives if the #file directives were replaced before parsing.")
                    .append("\n\nChange Syntax:\n>filemode 1=T/F 2=T/F 3=T/F")
                    .toString();

            return(new CMDRESULT(str, err));
        }

        //--------------------------------------------------------------------------
        private CMDRESULT BUILTIN_LIST_CACHED_ARGS() {
            String str = null;
            // ArgsCache here is the one of the shell that created this processor.
            if(ArgsCache != null) {
                str = (new StringBuilder())
                        .append("Cached args:\n")
                        .append(ArgsCache)
                        .toString();
            }
            else
                str = "No cached args";

            return(new CMDRESULT(str, null));
        }

        //--------------------------------------------------------------------------
        private CMDRESULT BUILTIN_REPEAT(String data, CMDSHELL shell) {
            String str;
            String err;
            String cmdHelp;
            String cmdStop;

            str = null;
            err = null;

            // Subcommands are matched by prefix, ignoring case: no data lists, '?' shows help,
            // 'stop N' removes entry N, anything else schedules; 'stop 2' passes '2' to
            // BUILTIN_REPEAT_Stop.
            cmdHelp = "?";
            cmdStop = "stop";

            //lazy create the repeater thread
            if(CommandRepeater == null)
                CommandRepeater = new CommandRepeatManager();
            
            // Holding the manager's monitor keeps the repeater thread from processing commands
            // while listing, stopping or adding; the manager's constructor has already waited for
            // that thread to start.
            synchronized(CommandRepeater.GetLock()) {
                if(!STRUTIL.IsStringSet(data))
                    str = BUILTIN_REPEAT_List();
                else if(STRUTIL.StartsWithIgnoreCase(data, cmdHelp))
                    str = BUILTIN_REPEAT_Help();
                else if(STRUTIL.StartsWithIgnoreCase(data, cmdStop)) {
                    if(data.length() > cmdStop.length())
                        str = BUILTIN_REPEAT_Stop(data.substring(cmdStop.length()).trim());
                    else
                        err = "Syntax error: Stop requires an index of the command to stop";
                }
                else
                    str = BUILTIN_REPEAT_Repeat(data, shell);
            }
            return(new CMDRESULT(str, err));
        }

        //--------------------------------------------------------------------------
        private String BUILTIN_REPEAT_Help() {
            StringBuffer buf;

            buf = new StringBuffer();
            buf.append("Manages repeating a given command, listing existing commands, and removing commands");
            buf.append("\n\n<Default>:\nList the currently scheduled commands.  Use the indices listed with the 'stop' command.");
            buf.append("\n\n'?':\nThis command.  Gives help related to the main 'repeat' command.");
            buf.append("\n\n'Stop':\nStop the indicated command.  The command will not execute again.\nSyntax: STOP <idx #>");
            buf.append("\n\n<args>:<command to repeat>:\nSchedule a command to repeat.\nSyntax<arg=value...>:<command to repeat>");
            buf.append("\n\nExample:\nruns the ver command every minute.\nrepeat IntervalMS=60000:ver");
            buf.append("\n\nValid args:");
            buf.append("\n  IntervalMS [Required]:  The interval in MS to run this command.");
            buf.append("\n  RunNow     [Optional]:  Indicate if the command should run immediatly.  Default=F");

            return buf.toString();
        }

        //--------------------------------------------------------------------------
        private String BUILTIN_REPEAT_List() {
            return (new StringBuilder()).append(CommandRepeater.GetCommandList()).toString();
        }

        //--------------------------------------------------------------------------
        private String BUILTIN_REPEAT_Repeat(String data, CMDSHELL shell) {
            String[] halves;
            String str;
            PARAMACCESS args;
            RepeatableCommand cmd;
            String err;

            // The split must give exactly two parts, so any extra ':' is a syntax error;
            // 'IntervalMS=60000:ver' gives the args 'IntervalMS=60000' and the command 'ver'.
            halves = STRUTIL.Split(data, ":");
            if(halves.length == 2) {
                // Args pass through the shell's cached INI, so values such as IntervalMS or RunNow
                // left by an earlier command are reused when not given again.
                args = shell.GetArgsIni(halves[0]);
                cmd = new RepeatableCommand(args, halves[1], shell);
                err = cmd.GetInvalidCommandErrorMessage();
                boolean errorSet = STRUTIL.IsStringSet(err);
                // Both checks are needed: an invalid command carries its reason in the error
                // message, and only a valid command with no message is scheduled.
                if(cmd.IsValid() && !errorSet) {
                    CommandRepeater.AddCommand(cmd);
                    str = (new StringBuilder()).append("Added command: ").append(cmd).toString();
                }
                else {
                    if(errorSet)
                        str = err;
                    else
                        str = (new StringBuilder())
                                .append("An unkown error made the given command invalid: ")
                                .append(data)
                                .toString();
                }
            }
            else {
                str = (new StringBuilder())
                        .append("Syntax error: Your command must be split into two halves <params>:<cmd to repeat>")
                        .append("\n\n")
                        .append(BUILTIN_REPEAT_Help())
                        .toString();
            }

            return str;
        }

        //--------------------------------------------------------------------------
        private String BUILTIN_REPEAT_Stop(String idxStr) {
            int idx;
            String str;

            // A non-numeric index becomes -1 and gets the out-of-bounds listing; indices are those
            // shown by the list and shift down after each removal.
            idx = CONVERT.StrToInt(idxStr, -1);

            if(idx >= 0 && idx < CommandRepeater.GetCommandCount()) {
                Object obj;
                obj = CommandRepeater.RemoveCommand(idx);
                // A null here means the index was no longer inside the list when RemoveCommand
                // ran.
                if(obj != null)
                    str = (new StringBuilder()).append("Stopped command: ").append(obj).toString();
                else
                    str = (new StringBuilder())
                            .append("Error: Unknown command: (")
                            .append(idx)
                            .append(").  Has another thread affected the list since we checked the count?  If so, this method needs to be made thread safe.")
                            .toString();
            }
            else
                str = (new StringBuilder()).append("Index out of bounds:\n").append(BUILTIN_REPEAT_List()).toString();

            return str;
        }

        //PUBLIC METHODS ////////////////////////////////////////////////////////

        //==========================================================================
        public CMDRESULT ProcessCommand(String command, String data, int function, Object tagData, CMDSHELL shell) {
            CMDRESULT result;

            result = new CMDRESULT();
            
            switch(function) {

            case BUILTIN_REPEAT:
                result = BUILTIN_REPEAT(data, shell);
                break;

            case BUILTIN_HELP:
                // Lists the commands of the shell that created this processor, with all its nested
                // sub shells.
                result.ResultString = GetCommandList();
                break;

            case BUILTIN_FILE_MODES:
                result = BUILTIN_FILE_MODES(data, shell);
                break;

            case BUILTIN_LIST_CACHED_ARGS:
                result = BUILTIN_LIST_CACHED_ARGS();
                break;

            default:
                //this shouldn't happen
                result = CMDRESULT.FormError((new StringBuilder()).append("Invalid built in function: (").append(function).append(")").toString());
            }

            return result;

        }

        //INNER CLASSES /////////////////////////////////////////////////////////
        //==========================================================
        private class CommandRepeatManager implements THREADI {

            /**
             * Scheduled commands in insertion order; the position in this Vector is the index
             * shown by the list and used by stop.
             */
            private Vector Commands;
            /**
             * Used once to hold the constructor until the worker thread reaches its first wait,
             * then set to null by that thread.
             */
            private THREADSYNC StartupTrigger;
            /**
             * Triggered by AddCommand to wake the worker thread before its timed wait ends.
             */
            private THREADSYNC Trigger;
            //time of the next scheduled wake-up, shown in the command list.
            private long NextWakeMS;

            private CommandRepeatManager() {
                Commands   = new Vector();
                StartupTrigger = new THREADSYNC();
                Trigger = new THREADSYNC();
                NextWakeMS = -1;

                // Starts the worker thread and blocks until RunInThread triggers StartupTrigger on
                // its first pass.
                THREAD.StartThread(this, "Console Command Repeater", MC);

                StartupTrigger.WaitForTrigger();
            }

            //--------------------------------------------------------------------------
            public synchronized void AddCommand(RepeatableCommand cmd) {
                // Invalid commands are dropped without a message; BUILTIN_REPEAT_Repeat only
                // passes valid ones. Triggering wakes the thread, so a RunNow command runs without
                // waiting out the current sleep.
                if(cmd.IsValid()) {
                    Commands.add(cmd);
                    Trigger.Trigger();
                }
            }

            //--------------------------------------------------------------------------
            public int GetCommandCount() {
                // Unsynchronized; BUILTIN_REPEAT calls it while holding the manager's lock.
                return Commands.size();
            }

            //--------------------------------------------------------------------------
            public String GetCommandList() {

                StringBuffer buf;
                int size;

                buf = new StringBuffer();

                synchronized(this) {
                    size = Commands.size();
                    // Next wake is shown as milliseconds remaining from now until NextWakeMS.
                    buf.append("(").append(size).append(") command(s) - Next wake: (")
                       .append((NextWakeMS - BASUTIL.GetCurTimeMS())).append(") ms.");
                    for(int i = 0; i < size; i++) {
                        buf.append("\n").append(i).append(":\t");
                        buf.append(Commands.elementAt(i).toString());
                    }
                }
                return buf.toString();

            }

            //--------------------------------------------------------------------------
            public Object GetLock() {
                // Returns the manager itself, so external synchronized blocks use the same monitor
                // as its synchronized methods.
                return this;
            }

            //--------------------------------------------------------------------------
            private synchronized long ProcessCommand(RepeatableCommand command) {
                long nextCommandMS;
                long now;

                // Returns the absolute time this command is next due. With IntervalMS=60000 added
                // at 1000 without RunNow, NextRunMS is 61000; at now=61500 it runs and becomes
                // 121500, so lateness is not carried into the schedule.
                nextCommandMS = Long.MAX_VALUE;
                if(command.IsValid()) {
                    now = BASUTIL.GetCurTimeMS();
                    if(command.ShouldRun(now))
                        nextCommandMS = command.RunCommand(now);
                    else
                        nextCommandMS = command.GetNextRunMS();
                }

                // A non-positive time is treated as not scheduled rather than overdue, so it
                // cannot make the loop spin.
                if(nextCommandMS <= 0)
                    nextCommandMS = Long.MAX_VALUE;

                return nextCommandMS;
            }

            //--------------------------------------------------------------------------
            private synchronized long ProcessCommands() {
                int i;
                int commandCount;
                RepeatableCommand command;
                long nextCommandMS;
                long nextMS;

                nextCommandMS = Long.MAX_VALUE;
                commandCount = Commands.size();
                // Keeps the earliest next-due time over all commands; with commands due at 61000
                // and 90000 the thread next wakes for 61000.
                for(i = 0; i < commandCount; i++) {
                    command = (RepeatableCommand) Commands.elementAt(i);
                    nextMS = ProcessCommand(command);
                    nextCommandMS = Math.min(nextCommandMS, nextMS);
                }

                return nextCommandMS;
            }

            //--------------------------------------------------------------------------
            public synchronized RepeatableCommand RemoveCommand(int commandIdx) {
                RepeatableCommand cmd;

                cmd = null;
                // Negative indices are not checked here; BUILTIN_REPEAT_Stop filters them before
                // calling.
                if(commandIdx < Commands.size())
                    cmd = (RepeatableCommand) Commands.remove(commandIdx);

                return cmd;
            }

            //--------------------------------------------------------------------------

            public void RunInThread(int function, Object data) {
                long waitMS;
                boolean hasCommands;
                long nextMS;

                // The loop never exits; the thread lives as long as the process.
                while(true) {
                    waitMS = Long.MAX_VALUE;
                    synchronized(this) {
                        //default to one hour if there are no active commands.
                        hasCommands = Commands.size() > 0;
                        if(hasCommands) {

                            // Due commands run on this thread through Shell.Execute while the
                            // manager's monitor is held, so list, stop and add wait for them to
                            // finish.
                            nextMS = ProcessCommands();
                            //a value <= cur time means a command is already due; process
                            //the commands again without waiting.
                            waitMS = nextMS - BASUTIL.GetCurTimeMS();
                            if(waitMS <= 0)
                                continue;
                        }

                        if(waitMS == Long.MAX_VALUE || waitMS <= 0)
                            //wait one hour (this case can occur if it's just starting up)
                            waitMS = 60 * 60 * 1000;

                        
                    }
                    
                    if(StartupTrigger != null) {
                        //release the constructor, which waits until this thread is running.
                        StartupTrigger.Trigger();
                        StartupTrigger = null;
                    }

                    // Recorded just before waiting, for display by GetCommandList.
                    NextWakeMS = BASUTIL.GetCurTimeMS() + waitMS;
                    // Waits up to waitMS or until AddCommand triggers; either way the loop
                    // re-checks every command.
                    Trigger.WaitForTrigger(waitMS);
                }
            }
        }

        //==========================================================
        private class RepeatableCommand {

            /**
             * Only read by LoadArgs in the constructor; the parsed values are kept in the fields
             * below.
             */
            private PARAMACCESS Args;
            private String Command;
            private CMDSHELL Shell;
            //MS between runs
            private long IntervalMS;
            //the next time to run this command.  Set when the command is added,
            // INCREMENTED when the command is run, and assumes current time.  If
            // it's late, late isn't added (we don't want to run the same command
            // multiple times in a row as we catch up).
            private long NextRunMS;
            /**
             * False when IntervalMS is missing or not positive; an invalid command never runs or
             * reschedules, and the manager refuses to add it.
             */
            private boolean Valid;
            private String InvalidCommandErrorMessage;

            //--------------------------------------------------------------------------
            private RepeatableCommand(PARAMACCESS args, String command, CMDSHELL shell) {

                Valid = true;
                InvalidCommandErrorMessage = null;

                // args, command and shell are all required; BUILTIN_REPEAT_Split ensures a command
                // half exists before construction.
                BASUTIL.AssertReq(args, "args");
                BASUTIL.AssertString(command, "command");
                BASUTIL.AssertReq(shell, "shell");

                Command = command;
                Shell  = shell;
                LoadArgs(args);
            }

            //--------------------------------------------------------------------------
            public String GetCommand(long curTimeMS) {
                //call this from a sync block!!

                String command = null;
                // Returns the command text and, for a positive time, moves NextRunMS to curTimeMS
                // plus IntervalMS.
                if(Valid) {
                    command = Command;
                    if(curTimeMS > 0)
                        SetNextRunMS(curTimeMS);
                }

                return command;
            }

            //--------------------------------------------------------------------------
            public String GetInvalidCommandErrorMessage() {
                return InvalidCommandErrorMessage;
            }

            //--------------------------------------------------------------------------
            public long GetNextRunMS() {
                return NextRunMS;
            }

            //--------------------------------------------------------------------------
            public boolean IsValid() {
                return Valid;
            }

            //--------------------------------------------------------------------------
            private void LoadArgs(PARAMACCESS args) {

                // Read with -1 as the default, so a missing or non-positive value marks the
                // command invalid.
                IntervalMS = args.GetParameter("IntervalMS", -1);

                if(IntervalMS <= 0) {
                    Valid = false;
                    InvalidCommandErrorMessage = "Syntax error: Arg IntervalMS= was not set.";
                }
                else {
                    if(args.GetParameter("RunNow", false)) {
                        //set it to be in the past.  That way, it will go
                        //into the queue and run and immediate reset its next run
                        //time into the future.
                        NextRunMS = -1;
                    }
                    else
                        //we haven't run this command yet.  So, we set the next
                        //run time into the future.  It will run when we get there.
                        SetNextRunMS(BASUTIL.GetCurTimeMS());
                }
            }

            //--------------------------------------------------------------------------
            //call this from a sync block!!
            public long RunCommand(long curTimeMS) {
                String cmd;
                long nextRunMS;

                nextRunMS = Long.MAX_VALUE;
                if(Valid) {
                    // Rescheduling happens before Shell.Execute, so the next due time does not
                    // depend on how long the command takes.
                    cmd = GetCommand(curTimeMS);
                    // Runs through the full Execute path with echo requested, so sub shells and
                    // directives work as if the text were typed; echo only shows when Shell is a
                    // root.
                    Shell.Execute(cmd, true);

                    nextRunMS = GetNextRunMS();

                }

                return nextRunMS;
            }

            //--------------------------------------------------------------------------
            public void SetNextRunMS(long curTimeMS) {
                // curTimeMS plus IntervalMS, so 120000 with an interval of 60000 gives 180000.
                if(Valid)
                    NextRunMS = curTimeMS + IntervalMS;
            }

            //--------------------------------------------------------------------------
            public boolean ShouldRun(long currentTimeMS) {

                // Due once the current time reaches NextRunMS; the -1 set by RunNow is due on the
                // first check.
                if(Valid
                   && currentTimeMS >= NextRunMS)
                    return true;
                else
                    return false;
            }

            //--------------------------------------------------------------------------
            public String toString() {
                // NextRunMS of -1, from RunNow before the first run, shows as N/A; otherwise
                // BASUTIL.GetTimeDiff formats the value.
                String nextRun = NextRunMS > 0 ? BASUTIL.GetTimeDiff(NextRunMS)+"" : "N/A";
                return (new StringBuilder()).append("Cmd ").append(Valid ? "" : "[Invalid]").append("Interval: (")
                        .append(IntervalMS).append(")ms  Next run: (")
                        .append(nextRun).append(")ms:\t")
                        .append(Command).toString();
            }

        }
    }

        //==============================================================
    private class CommandEntry {
        /**
         * One registered command: its name, the processor that handles it, the function code and
         * tag data passed back on each call, and its help text and aliases for the listing.
         */
        private String Command;
        private CMDSHELLI Processor;
        private int Function;
        private Object TagData;
        /**
         * Starts as an empty string so a null description still gives an empty help column.
         */
        private String HelpDescription = "";
        /**
         * Replaced by AddCommand when an entry is replaced, so it holds the merged old and new
         * aliases.
         */
        private STRINGCOLLECTION AliasList;

        private CommandEntry(String command, CMDSHELLI processor, int function, Object tagData, String helpDescription, String aliasList) {
            // Command name and processor are required; every command and default command is built
            // through this constructor.
            BASUTIL.Assert(BASUTIL.IsStringSet(command) && processor != null, "Command ( " + command + " ) and processor ( " + processor + " ) are required.");

            AliasList = new STRINGCOLLECTION(MC);

            Command = command;
            Processor = processor;
            Function = function;
            TagData = tagData;
            if(helpDescription != null)
                HelpDescription = helpDescription;
            if(aliasList != null)
                AliasList.AddList(aliasList);

            DebugTrace((new StringBuilder()).append("  Created entry: ").append(this).toString());
        }

        //--------------------------------------------------------------------------
        private CMDRESULT Execute(String data) {
            CMDRESULT rslt;
            String timerName = "CMDSHELL Execute";

            rslt = null;
            // Timer label includes the sub shell name, so 'Trace' in the MC sub shell is timed as
            // 'MC Trace'.
            String fullCommand = (SubShellName != null ? SubShellName + ' ' : "") + Command;
            PERFTRACK.StartThreadedTimer(timerName, fullCommand, true);
            try {
                // This is the shell that owns the entry, passed so processors call GetArgsIni,
                // prompts and status on the right shell.
                rslt = Processor.ProcessCommand(Command, data, Function, TagData, This);
                //note:  data is what the USER entered after the command.
            }
            catch(Exception e) {
                // Exceptions become an error result; Errors and other non-Exception Throwables
                // skip this block and reach ExecuteSync's catch.
                String msg = (new StringBuilder()).append("Exception encountered while handling command: ( ").append(Command).append(" ) given: ( ").append(data).append(" )").toString();
                TraceError(msg, e);
                rslt = CMDRESULT.FormError(msg);
            }

            // The duration is stored only when the processor returned a result.
            long durationMS = PERFTRACK.StopTimer(timerName);
            if(rslt != null)
                rslt.DurationMS = durationMS;

            return rslt;
        }

        //--------------------------------------------------------------------------
        public void GetHelpString(String indent, STRINGTABLE table) {
            // A row of indent plus command plus aliases in brackets, then the description; for
            // example 'Exit(ex)' beside 'Exit this application.'.
            String commandStr = (new StringBuilder()).append(indent).append(Command).toString();
            if(AliasList.GetSize() > 0)
                commandStr = (new StringBuilder()).append(commandStr).append("(").append(AliasList.GetCommaList()).append(")").toString();
            String help = "";
            if(HelpDescription != null)
                help = HelpDescription;
            table.AddRow(new String[] {
                commandStr, help
            });
        }

        //--------------------------------------------------------------------------
        public String toString() {
            return (new StringBuilder()).append("Cmd: ( ").append(Command).append(" ): ").append(HelpDescription).toString();
        }
    }

        //==============================================================
    private class DebuggingShellProc implements CMDSHELLI {

        //PUBLIC METHODS ////////////////////////////////////////////////////////

        //============================================================
        public CMDRESULT ProcessCommand(String command, String data, int function, Object tagData, CMDSHELL shell) {
            BASEOBJ obj;
            CMDRESULT rslt;
            boolean debugging;
            char c;

            rslt = new CMDRESULT();

            // tagData must be the BASEOBJ registered by AddDebuggingObject; the cast fails for any
            // other object.
            obj = (BASEOBJ) tagData;
            debugging = obj.IsDebugging();

            if(BASUTIL.IsStringSet(data)) {
                // Only the first character is tested: T or O in either case turns debugging on,
                // any other non-empty text turns it off, so 'true' and 'On' enable and 'F' or 'N'
                // disable.
                c = data.charAt(0);
                //turn it on or off
                if(c == 't' || c == 'T' || c == 'O' || c == 'o')
                    debugging = true;
                else
                    debugging = false;

                obj.SetDebugging(debugging);
            }

            // With no data the current state is only reported, without calling SetDebugging.
            rslt.ResultString = (new StringBuilder()).append("Debugging state on ( ").append(command).append(" ) is (").append(debugging).append(")").toString();

            return rslt;
        }

    }

    /**
     * Reaches Groovy through reflection only; every method loads Groovy classes by name, and any
     * failure is caught in ProcessCommand and reported in the result.
     */
    private class GroovyShellProc implements CMDSHELLI {

        //CONSTANTS /////////////////////////////////////////////////////////////

        private static final int CMD_GROOVY_CONSOLE = 908261121;
        /**
         * Function codes that only need to differ from one another; they are matched in the switch
         * below.
         */
        private static final int CMD_GROOVY_SCRIPT_ENGINE = 1001121032;
        private static final int CMD_GROOVY_EVALUATE = 1001121033;

        //PUBLIC METHODS ////////////////////////////////////////////////////////

        //============================================================
        public CMDRESULT ProcessCommand(String command, String data, int function, Object tagData, CMDSHELL shell) {
            STRINGCOLLECTION params;
            CMDRESULT rslt;
            String str = null;
            String err = null;
            String[] urls;
            String scriptName;

            rslt = new CMDRESULT();

            // Parsed once, without directive processing, for every branch.
            params = ParseParams(data);

            switch(function) {
            case CMD_GROOVY_CONSOLE:
                try {
                    StartGroovyConsole();
                    str = "Started Groovy console.";
                }
                catch(Throwable t) {
                    MC.TraceError("Failed to start Groovy:", t);
                    err = "Failed to start Groovy: "+t+".";
                }
                break;

            case CMD_GROOVY_EVALUATE:
                try {
                    // EvaluateScript uses only the first token, so a script with spaces must be
                    // quoted; 'eval "1 + 2"' evaluates 1 + 2 and returns 3.
                    String scriptText = params.ElementAt(0);
                    str = EvaluateGroovyScript(scriptText);
                }
                catch(Throwable t) {
                    MC.TraceError("Failed to evaluate Groovy script:", t);
                    err = "Failed to evaluate Groovy script: "+t+".";
                }
                break;

            case CMD_GROOVY_SCRIPT_ENGINE:
                // Default script root is the program directory followed by '/scripts'.
                String urlsStr = MC.GetSys().GetProgDir().GetDirPath()+"/scripts";
                if(params.size() >= 1) {
                    int i = 0;
                    // With two or more tokens the first is a comma list of roots and the second
                    // the script name; with one it is the script name. 'script a.groovy' uses the
                    // default root, 'script dir1,dir2 a.groovy' uses dir1 and dir2.
                    if(params.size() >= 2)
                        urlsStr = params.ElementAt(i++);
                    urls = CONVERT.CommaListToArray(urlsStr);
                    scriptName = params.ElementAt(i);
                    try {
                        //use GroovyScriptEngine to execute script
                        str = ExecuteGroovyScript(urls, scriptName);
                    }
                    catch(Throwable t) {
                        MC.TraceError("Failed to execute Groovy script:", t);
                        err = "Failed to execute Groovy script: "+t+".";
                    }
                }
                else
                    err = "Missing params.";
                break;

            default:
                err = "Unrecognized Groovy command: ( "+command+" )("+function+")";
            }

            // An error wins over text; with neither, the result says the command returned no
            // result.
            if(err != null)
                rslt.SetError(err);
            else if(str != null)
                rslt.ResultString = str;
            else
                rslt.ResultString = "Command returned no result";

            return rslt;
        }

        //PRIVATE METHODS ///////////////////////////////////////////////////////

        private String EvaluateGroovyScript(String scriptText) throws Throwable {
            // Equivalent to new GroovyShell().evaluate(scriptText), built by reflection.
            Class gShellClass = Class.forName("groovy.lang.GroovyShell");
            Method evaluate = gShellClass.getMethod("evaluate", new Class[] { String.class } );
            Object gShell = gShellClass.newInstance();
            Object result = evaluate.invoke(gShell, new Object[] { scriptText } );
            return ObjToString(result);
        }

        private String ExecuteGroovyScript(String[] urls, String scriptName) throws Throwable {
           MC.Trace((new StringBuilder("Executing Groovy script=")).append(scriptName).append(" from urls=").append(Arrays.asList(urls)).append(".").toString());
           // Equivalent to new GroovyScriptEngine(urls).run(scriptName, new Binding()), built by
           // reflection.
           Class gseClass = Class.forName("groovy.util.GroovyScriptEngine");
           Constructor gseConstructor = gseClass.getConstructor(new Class[] { String[].class });
           Object gse = gseConstructor.newInstance(new Object[] { urls });
           Class bindingClass = Class.forName("groovy.lang.Binding");
           Object binding = bindingClass.newInstance();
           Method run = gseClass.getMethod("run", new Class[] { String.class, bindingClass });
           Object result = run.invoke(gse, new Object[] { scriptName, binding });
           MC.Trace((new StringBuilder("Finished executing Groovy script=")).append(scriptName).append(".").toString());
           return ObjToString(result);
        }

        private String ObjToString(Object obj) {
            return obj == null ? "Script returned no result." : obj.toString();
        }

        private void StartGroovyConsole() throws Throwable {
            // Equivalent to new Console().run(), built by reflection.
            Class groovyConsoleClass = Class.forName("groovy.ui.Console");
            Method runMethod = groovyConsoleClass.getMethod("run", null);
            Object groovyConsole = groovyConsoleClass.newInstance();
            runMethod.invoke(groovyConsole, null);
        }
    }
    //==========================================================================

    private class ListenerCollection extends BASListenersEvtThread {
        /**
         * fireEvent below converts each event payload into a CMDSHELLLISTENERI call for the
         * listener object it is given.
         */
        private ListenerCollection(MCTRACE mc) {
            super(false, mc);
        }

        //--------------------------------------------------------------------------
        protected void fireEvent(int eventType, Object listenerObj, Object evt) {

            CMDSHELLLISTENERI listener = (CMDSHELLLISTENERI) listenerObj;

            switch(eventType) {
            case EVT_EVENT_EXECUTED:

                // Payload built by ExecuteSync as {original command string, result}.
                Object[] data = (Object[]) evt;
                String cmd = (String) data[0];
                try {
                    CMDRESULT rslt = (CMDRESULT) data[1];
                    // The result's display string is traced before the listener is called; a null
                    // result is logged as an error but still passed on.
                    if(rslt != null)
                        CMDSHELL.this.Trace((new StringBuilder()).append("\n").append(rslt.GetDisplayString()).toString());
                    else
                        CMDSHELL.this.TraceError("Null result");
                    // This is the shell that created the collection; sub shells adopt their
                    // parent's collection, so listeners receive that shell, not the sub shell.
                    listener.CommandExecuted(cmd, rslt, This);
                }
                catch(Throwable th) {
                    // A Throwable from tracing or from the listener is logged and reported to the
                    // same listener as a status message.
                    CMDSHELL.this.TraceError((new StringBuilder()).append("Exception encountered while running command: ( ").append(cmd).append(" )").toString(), th);
                    listener.StatusMessage((new StringBuilder()).append("Error encountered while executing command: ( ").append(cmd).append(" ): ").append(th).toString(), This);
                }
                break;

            case EVT_STATUS:
                String msg = (String) evt;
                // Status messages are traced with a '>' prefix before being forwarded.
                CMDSHELL.this.MC.Trace((new StringBuilder()).append(">").append(msg).toString());
                listener.StatusMessage(msg, This);
                break;

            default:
                break;
            }
        }
    }

        //==========================================================================
    private class MCCommandProc implements CMDSHELLI {

        //PUBLIC METHODS ////////////////////////////////////////////////////////

        //==========================================================================
        public CMDRESULT ProcessCommand(String command, String data, int function, Object tagData, CMDSHELL shell) {
            String str;
            String err;
            CMDRESULT rslt;
            boolean yes;
            char c;

            rslt = new CMDRESULT();
            str = "";
            err = null;

            yes = false;
            // Only the first character matters: T or O in either case means yes; other text, or no
            // text, means no.
            if(BASUTIL.IsStringSet(data)) {
                c = data.charAt(0);
                if(c == 'T' || c == 't' || c == 'O' || c == 'o')
                    yes = true;
            }

            switch(function) {

            case MC_CLEAR_TRACE:
                Object trace = MC.GetTraceObj();
                if(trace instanceof TRACEFIL) {
                    ((TRACEFIL) trace).ClearFileContents(MC);
                    str = "Trace file cleared";
                }
                else
                    err = "Trace object was not a Trace File";
                break;

            case MC_BUFFERED:
                MC.GetTraceObj().SetBuffered(yes, false);
                str = (new StringBuilder()).append("Set buffered: ").append(yes).toString();
                break;

            case MC_THREAD_SUMMARY:
                MC.GetTraceObj().SetThreadSummary(yes);
                str = (new StringBuilder()).append("Set thread summary: ").append(yes).toString();
                break;

            case MC_DUAL_TRACE:
                TRACE trc = MC.GetTraceObj();
                if(trc instanceof DUALTRACE) {
                    ((DUALTRACE)trc).SetDualTrace(yes);
                    str = (new StringBuilder()).append("Set dual trace: ").append(yes).toString();
                }
                else
                    err = "Trace object was not a dual trace.  Cannot set.";
                break;

            case MC_TRACE_LINE:
                // TraceLine writes the raw remainder of the line, spaces included.
                MC.Trace(data);
                str = (new StringBuilder()).append("Added to the trace: ").append(data).toString();
                break;

            case MC_TRACE:
                MC.SetTrace(yes);
                str = (new StringBuilder()).append("Trace set: ").append(yes).toString();
                break;

            // Reached through the MC default command with function -1; it only reports whether
            // tracing is on.
            default:
                str = (new StringBuilder()).append("MC Tracing? ")
                    .append(MC.IsTrace()).toString();
            }

            if(err != null)
                rslt.SetError(err);
            else
                rslt.ResultString = str;

            return rslt;
        }

    }

        //==============================================================
    private class OBJTRACKPROC implements CMDSHELLI {

        public CMDRESULT ProcessCommand(String command, String data, int function, Object tagData, CMDSHELL shell) {
            CMDRESULT rslt;

            rslt = new CMDRESULT();
            DebugTrace((new StringBuilder()).append("OBJTRACKPROC.ProcessCommand: ( ").append(command).append(" )").toString());
            switch(function) {

            // Counts come straight from OBJTRACK.GetDebugContents.
            case OBJ_COUNTS:
                rslt.ResultString = OBJTRACK.GetDebugContents();
                break;

            case OBJ_OBJECT_LIST:
                // Needs at least one token; the first token is passed to OBJTRACK as the class ID.
                STRINGCOLLECTION params = ParseParams(data);
                if(params.GetSize() >= 1) {
                    // Individual objects can only be listed when OBJTRACK is tracking them;
                    // otherwise an error result is returned.
                    if(OBJTRACK.IsTrackIndividualObjects()) {
                        String classID = params.ElementAt(0);
                        String list = OBJTRACK.GetObjectList(classID);
                        if(list != null)
                            rslt.ResultString = list;
                        else
                            rslt.SetError((new StringBuilder("Unknown class ID \"")).append(classID).append("\".").toString());
                    }
                    else
                        rslt.SetError("Not tracking individual objects.");
                }
                else
                    rslt.SetError((new StringBuilder("Command ")).append(command).append(" requires 1 parameter.").toString());
                break;

            default:
                rslt.SetError((new StringBuilder("Unrecognized sock command: ( ")).append(command).append(" )")
                        .append("(").append(function).append(")").toString());
            }

            return rslt;
        }
    }
    
    //==========================================================================
    private class SOCKPROC implements CMDSHELLI {

        public CMDRESULT ProcessCommand(String command, String data, int function, Object tagData, CMDSHELL shell) {
            CMDRESULT rslt;

            rslt = new CMDRESULT();

            switch(function) {

            case SOCK_LIST_NAMES:
                // One status line per connection, preceded by a count line.
                STRINGCOLLECTION names = SOCKMGR.GetStats(MC);
                String[] stats = names.GetArray();
                int i;
                String stat;
                StringBuffer buf = new StringBuffer();
                buf.append((new StringBuilder()).append(stats.length).append(" current connection(s):\n").toString());
                for(i = 0; i < stats.length; i++) {
                    stat = stats[i];
                    if(i > 0)
                        buf.append('\n');
                    buf.append(stat);
                }
                rslt.ResultString = buf.toString();
                // Asks that the command's duration be shown with the result.
                rslt.DisplayDurationMS = true;
                break;

            case SOCK_SEND:
                // Two tokens are needed: the socket name and the text, which must be quoted if it
                // contains spaces.
                STRINGCOLLECTION params = ParseParams(data);
                if(params.GetSize() >= 2) {
                    String sockDbgID = params.ElementAt(0);
                    String toSend = params.ElementAt(1);
                    // Send fills rslt with the outcome itself.
                    Send(sockDbgID, toSend, rslt);
                }
                else
                    rslt.SetError((new StringBuilder("Command ")).append(command).append(" requires 2 parameters.").toString());
                break;

            case SOCK_DISCONNECT:
                STRINGCOLLECTION params2 = ParseParams(data);
                if(params2.GetSize() >= 1) {
                    String sockDbgID = params2.ElementAt(0);
                    // The boolean from SOCKMGR.Close is reported as is.
                    boolean success = SOCKMGR.Close(sockDbgID);
                    rslt.ResultString = (new StringBuilder()).append("Sucess: ").append(success).toString();
                }
                else
                    rslt.SetError((new StringBuilder("Command ")).append(command).append(" requires 1 parameter.").toString());
                break;

            case SOCK_SIMULATE_LOST_CONN:
                STRINGCOLLECTION params3 = ParseParams(data);
                if(params3.GetSize() >= 1) {
                    String sockDbgID = params3.ElementAt(0);
                    STRINGCOLLECTION idList = new STRINGCOLLECTION(MC);
                    // The name token may be a comma list; 'Lost s1,s2' simulates loss on both and
                    // reports each one.
                    String[] ids = STRUTIL.CommaListToArray(sockDbgID);
                    // i is the variable declared in the list case; all cases of one switch share a
                    // scope, which is also why each case names its params variable differently.
                    for(i = 0; i < ids.length; i++) {
                        String id = ids[i];
                        if(SOCKMGR.SimulateLostConnection(id))
                            idList.AddItem((new StringBuilder("Disconnected: ")).append(id).toString());
                        else
                            idList.AddItem((new StringBuilder("Failed: ")).append(id).toString());
                    }
                    rslt.ResultString = (new StringBuilder("Lost connection(s):\n")).append(idList.GetListing("\n", false)).toString();
                }
                else
                    rslt.SetError((new StringBuilder("Command ")).append(command).append(" requires 1 parameter.").toString());
                break;

            case SOCK_CONNECT:
                STRINGCOLLECTION params4 = ParseParams(data);
                if(params4.GetSize() >= 3) {
                    String name = params4.ElementAt(0);
                    if(!SOCKMGR.IsOpen(name)) {
                        String ip = params4.ElementAt(1);
                        String portStr = params4.ElementAt(2);
                        // A non-numeric port converts to 0 and is rejected by the check below.
                        int port = CONVERT.StrToInt(portStr, 0);
                        if(port > 0) {
                            MC.Trace((new StringBuilder("Command shell: Opening socket ")).append(name).append(" to ").append(ip).append(':').append(port).append(".").toString());
                            // The new socket gets its own MCONTROL sharing this shell's trace
                            // object and system parameters.
                            MCONTROL mc = new MCONTROL(MC.GetTraceObj(), null, null, null, MC.GetSys());
                            // Received data and lost connections on this socket become status
                            // messages through SOCKRCVR.
                            SOCK sock = new SOCK(ip, port, new SOCKRCVR(name), mc, name);
                            boolean success = sock.Open();
                            if(success)
                                rslt.ResultString = "Connected.";
                            else
                                rslt.SetError((new StringBuilder("Failed to connect to ")).append(ip).append(':').append(port).append(".").toString());
                        }
                        else
                            rslt.SetError("Port must be number > 0.");
                    }
                    else
                        rslt.SetError((new StringBuilder("Socket \"")).append(name).append("\" already open.").toString());
                }
                else
                    rslt.SetError((new StringBuilder("Usage: ")).append(command).append(" socketName serverIP serverPort").toString());
                break;

            case SOCK_SEND_FILE:
                STRINGCOLLECTION params6 = ParseParams(data);
                if(params6.GetSize() >= 2) {
                    String sockDbgID = params6.ElementAt(0);
                    String filename = params6.ElementAt(1);
                    String[] dirAndFilename = DIRCMDS.SplitPath(filename, MC);
                    // A bare filename is read from this shell's own DataDir field, without the
                    // parent fallback of GetDataDir; a path part switches to that directory if it
                    // exists.
                    DIRCMDSI dir = DataDir;
                    if(dirAndFilename[0] != null)
                        dir = DIRCMDS.GetDirIfExists(dirAndFilename[0], MC);

                    if(dir != null) {
                        // The second argument is a label for the read; null contents mean the file
                        // could not be read.
                        String contents = dir.ReadFile(dirAndFilename[1], (new StringBuilder("Send file to ")).append(sockDbgID).toString());
                        if(contents != null)
                            Send(sockDbgID, contents, rslt);
                        else
                            rslt.SetError((new StringBuilder("Failed to read file ")).append(filename).append(".").toString());
                    }
                    else
                        rslt.SetError("Can't get handle to directory for file.");
                }
                else
                    rslt.SetError((new StringBuilder("Usage: ")).append(command).append(" socketName filename").toString());
                break;

            default:
                rslt.SetError((new StringBuilder("Unrecognized sock command: ( ")).append(command).append(" )")
                        .append("(").append(function).append(")").toString());
            }

            return rslt;
        }

        private void Send(String sockDbgID, String toSend, CMDRESULT rslt) {
            boolean success;
            String dbgStr;
            if(SOCKMGR.IsOpen(sockDbgID)) {
                // The text is passed through STRUTIL.DecodeHexString before sending, and the
                // logged and reported lengths are those of the decoded text.
                toSend = STRUTIL.DecodeHexString(toSend);
                MC.Trace((new StringBuilder("Command shell: Sending ")).append(toSend.length())
                        .append(" bytes to \"").append(sockDbgID).append("\".").toString());
                success = SOCKMGR.Send(sockDbgID, toSend);
                if(success) {
                    // Reports the sent length in decimal and hex, followed by a dump built by
                    // BASUTIL.DbgData with MC's EBCDIC setting.
                    dbgStr = (new StringBuilder())
                            .append("Sent ").append(sockDbgID).append(": ").append(toSend.length())
                            .append(", 0x").append(BASUTIL.ToHex(toSend.length()))
                            .append(BASUTIL.DbgData(toSend, false, MC.GetEbcdic())).toString();
                    rslt.ResultString = dbgStr;
                }
                else
                    rslt.SetError("Send failed.");
            }
            else
                rslt.SetError((new StringBuilder("Socket ")).append(sockDbgID).append(" not open.").toString());
        }
    }
    
    /**
     * Turns socket callbacks into status messages tagged with the socket name, so they reach this
     * shell's listeners.
     */
    private class SOCKRCVR implements MSGRCVRI {
        private String DbgID;
        
        public SOCKRCVR(String dbgID) {
            DbgID = dbgID;
        }
        
        public void LostConnection() {
            ShowStatus((new StringBuilder("SOCK ")).append(DbgID).append(" lost connection.").toString());
        }

        public void ProcessRcvdData(int nbytes, byte data[]) {
            // Only the first nbytes bytes of the buffer are converted and dumped, in the same
            // layout as a sent message.
            String str = (new StringBuilder())
            .append("Recv ").append(DbgID).append(": ").append(nbytes)
            .append(", 0x").append(BASUTIL.ToHex(nbytes))
            .append(BASUTIL.DbgData(CONVERT.BytesToStr(data, nbytes), false, MC.GetEbcdic())).toString();
            ShowStatus(str);
        }

    }

    //==========================================================================
    private class StatDisp implements STATDISP {

        //PUBLIC METHODS ////////////////////////////////////////////////////////

        //==========================================================================
        public void ClearStatus() {
        }

        //==========================================================================
        public void ShowError(int function, String msg) {
            // Shown as a status line, for example 'Error (3): message'.
            This.ShowStatus((new StringBuilder()).append("Error (").append(function).append("): ").append(msg).toString());
        }

        //==========================================================================
        public void ShowHostStatus(String msg) {
            This.ShowStatus(msg);
        }

        //==========================================================================
        public void ShowStatus(int timeoutMS, String msg, MCTRACE mc) {
            // The timeout and trace arguments are ignored; the message goes straight to
            // ShowStatus, as in ShowStatusLonger.
            This.ShowStatus(msg);
        }

        //==========================================================================
        public void ShowStatusLonger(int timeoutMS, String msg, MCTRACE mc) {
            This.ShowStatus(msg);
        }

    }

        //==============================================================
    private class StubShellProc implements CMDSHELLI {

        //PUBLIC METHODS ////////////////////////////////////////////////////////

        //============================================================
        public CMDRESULT ProcessCommand(String command, String data, int function, Object tagData, CMDSHELL shell) {
            CMDRESULT rslt;

            rslt = new CMDRESULT();

            // Returns fixed text for any command, so a test sub shell created without its own
            // processor still answers.
            rslt.ResultString = "Stub shell";

            return rslt;
        }
    }

    //==============================================================
    private class SYSCommandProc implements CMDSHELLI {

        //private instance variables ///////////////////////////////////////////

        private SYSACCESS Sys;

        //CONSTRUCTOR ///////////////////////////////////////////////////////////

        private SYSCommandProc(SYSACCESS sys) {
            Sys = sys;
        }

        //PUBLIC METHODS ////////////////////////////////////////////////////////

        //==========================================================================
        public CMDRESULT ProcessCommand(String command, String data, int function, Object tagData, CMDSHELL shell) {

            String str;
            CMDRESULT rslt;
            String err;
            String param;
            String val;
            String[] args;

            rslt = new CMDRESULT();

            str  = "";
            err  = null;

            // GetArgs pads with '', so param and val are empty rather than null when missing; 'Set
            // Foo 12' gives param Foo and val 12, and only the first word after the name becomes
            // the value.
            args = GetArgs(data, "");

            param = args[0];
            val = args[1];

            switch(function) {

            case SYS_LIST_INI:
                // Shows the whole INI file through its string form.
                str = (new StringBuilder()).append("Ini file:\n").append(Sys.GetIniFile().toString()).toString();
                break;

            case SYS_PARAM_LIST:
                str = SYS_PARAM_LIST();
                break;

            case SYS_GET_PARAMETER:
                str = (new StringBuilder())
                    .append("Got: ").append(param).append("=")
                        .append(Sys.GetParameter(param, ""))
                        .toString();
                break;

            case SYS_SET_PARAMETER:
                // The value is only set in memory here; 'Save' writes the parameters.
                Sys.SetParameter(param, val);
                str = (new StringBuilder())
                    .append("Set: ").append(param).append("=").append(val)
                    .toString();
                break;

            case SYS_REMOVE_PARAMETER:
                Sys.RemoveParameter(param);
                str = (new StringBuilder())
                    .append("Removed key: ").append(param)
                    .toString();
                break;

            case SYS_SAVE_PARAMETERS:
                Sys.SaveParameters();
                str = "Parameters saved";
                break;

            default:
                err = "Unrecognized command.";
            }
            if(err != null)
                rslt.SetError(err);
            else
                rslt.ResultString = str;

            return rslt;
        }

        //PRIVATE METHODS ///////////////////////////////////////////////////////
        private String SYS_PARAM_LIST() {
            INISECTN ini;
            String paramName;
            String paramValue;
            String[] params;

            // A throwaway INI section used only to format the sorted name=value pairs for display.
            ini = new INISECTN("SysParams", false, MC);
            params = Sys.GetParameterList();
            // Names are sorted before their values are read, so the listing is alphabetical.
            SORTSTR.Sort(params);

            for(int i = 0; i < params.length; i++) {
                paramName = params[i];
                paramValue = Sys.GetParameter(paramName, null);
                ini.SetValue(paramName, paramValue);
            }

            return (new StringBuilder()).append("Listed (").append(params.length).append(") params:\n").append(ini.GetContents()).toString();
        }
    }


    //==============================================================
    private class TestingShellProc implements CMDSHELLI {

        //PUBLIC METHODS ////////////////////////////////////////////////////////

        //==========================================================================
        public CMDRESULT ProcessCommand(String command, String data, int function, Object tagData, CMDSHELL shell) {
            BASTESTER tester;
            CMDRESULT rslt;
            INISECTN testParams;

            rslt = new CMDRESULT();

            // tagData is the tester set as the default command's tag data by AddTestShell; any
            // other tag gives an error result.
            if(tagData != null && tagData instanceof BASTESTER) {
                // Test parameters come from the shell's cached INI, so values given in an earlier
                // run still apply unless overridden.
                testParams = shell.GetArgsIni(data);
                tester = (BASTESTER)tagData;
                tester.SetTestParams(testParams);
                tester.DoTests();
                rslt.ResultString = "Test results:\n"+tester.GetReport(true);
            }
            else
                rslt.SetError((new StringBuilder()).append("Unrecognized testing shell: ( ").append(command).append(" )").toString());

            return rslt;
        }

    }

    //==============================================================
    private class Toolbox {

        //PRIVATE METHODS ///////////////////////////////////////////////////////

        private void AddBuiltInCommands() {

            BuiltInCommandProc proc;

            proc = new BuiltInCommandProc();


            // Help, ShellFileMode, ShellListCachedArgs and Repeat share one BuiltInCommandProc, so
            // the Repeat manager is shared by every repeat command of this shell.
            AddCommand("Help", proc, BUILTIN_HELP, null, "List available commands and sub shells.", "?");
            
            AddCommand("ShellFileMode", proc, BUILTIN_FILE_MODES, null, "Display/Set the way the #file directive is used.", "filemode");
            AddCommand("ShellListCachedArgs", proc, BUILTIN_LIST_CACHED_ARGS, null, "List the values of the cached INI args", "cachedargs");

            AddCommand("Repeat", proc, BUILTIN_REPEAT, null, "Repeat the given command.  Use arg '?' for additional help", null);
        }

        //--------------------------------------------------------------------------
        private void AddLineToArgsCache(String line) {
            String processedLine;
            boolean addToArgs = true;
            // A directive line whose expansion differs from the line, ignoring case, is expanded
            // line by line instead of being added; an unchanged line, such as an unknown directive
            // or a failed include, is added as it is.
            if(line.startsWith(DIRECTIVE_INDICATOR)) {

                processedLine = ProcessArgumentDirective(line);
                if(!line.equalsIgnoreCase(processedLine)) {
                    AddLinesToArgsCache(processedLine);
                    addToArgs = false;
                }
                else
                    DebugTrace((new StringBuilder()).append("Processed line didn't change.  Adding as-is: ").append(line).toString());
            }
            if(addToArgs)
                ArgsCache.AddLine(line);
        }

        //==========================================================================
        //this will go through directive processing and NOT add a blank value.
        private void AddItemToCollection(String item, STRINGCOLLECTION collection, boolean processDirectives) {
            String processedItem;

            // Directive processing is turned off under the same condition as in GetArgs and
            // ParseParams.
            if(processDirectives && CommandStringContainedFileDirectivesThatWereReplaced && DontProcessArgumentDirectivesWhenAFileDirectiveWasPreviouslyReplaced)
                processDirectives = false;
            
            if(processDirectives) {
                processedItem = ProcessArgumentDirective(item);
                // Empty results, such as from #clearcache, add nothing; a changed result is
                // re-tokenized into the same collection, so an included file containing 'a b' adds
                // two tokens.
                if(STRUTIL.IsStringSet(processedItem)) {
                    //we went through processing, if anything other than a directive fetches
                    //a non blank string, it will come through here.  But, the extra processing
                    //isn't needed if the processed item is what was entered, so catch that
                    //possibility before the more intense test
                    if(processedItem.equals(item))
                        collection.AddItem(item);
                    else
                        ParseParams(processedItem, processDirectives, collection);
                }
            }
            else
                collection.AddItem(item);
        }
        
        //--------------------------------------------------------------------------
        private void AddLinesToArgsCache(String arg) {
            String[] lines;
            String line;

            // Each line is trimmed before it is added or expanded again.
            lines = STRUTIL.Split(arg, '\n');
            for(int j = 0; j < lines.length; j++) {
                line = lines[j].trim();
                AddLineToArgsCache(line);
            }
        }

        //--------------------------------------------------------------------------
        private void ClearAllArgsCache() {
            CMDSHELL sub;

            // Resets this shell's cache and recurses into every sub shell; a sub shell stored
            // under aliases is visited once per key.
            InitArgsCache();
            for(Enumeration subShells = SubShellTable.elements(); subShells.hasMoreElements(); ) {
                sub = (CMDSHELL) subShells.nextElement();
                sub.Tools.ClearAllArgsCache();
            }

        }

        //==========================================================================
        private void GetCommandList(String indent, STRINGTABLE table) {
            String nextIndent;
            CMDSHELL sub;
            StringBuffer title;
            CommandEntry cmd;
            Enumeration subShells;
            Enumeration cmdKeys;
            STRINGCOLLECTION keyCollection;
            String[] keys;
            String key;
            int size;

            nextIndent = (new StringBuilder()).append(indent).append("  ").toString();

            subShells = SubShellTable.keys();
            keyCollection = new STRINGCOLLECTION(MC);
            // Alias keys are removed from the full key set, so each sub shell appears once under
            // its main key.
            keyCollection.Add(subShells);
            DebugTrace((new StringBuilder("\n (")).append(SubShellName).append(") Keys: ").append(keyCollection.GetCommaList()).append("\n Removing: ").append(SubAliasKeys.GetCommaList()).toString());
            keyCollection.Remove(SubAliasKeys);

            //get commands from sub shells
            keys = keyCollection.GetArray(true);
            // Each sub shell gets a title row with its aliases and then its own listing indented
            // two more spaces, before this shell's default and commands.
            for(int i = 0; i < keys.length; i++) {
                key = keys[i];
                sub = (CMDSHELL) SubShellTable.get(key);
                title = new StringBuffer();
                title.append(indent);
                title.append(sub.SubShellName);
                if(sub.Aliases.GetSize() > 0) {
                    title.append("(");
                    title.append(sub.Aliases.GetCommaList());
                    title.append(")");
                }
                table.AddRow(title.toString());
                sub.Tools.GetCommandList(nextIndent, table);
            }

            // The default command's row shows the name '<default>'.
            if(DefaultCommand != null)
                DefaultCommand.GetHelpString(indent, table);

            //get commands from this shell
            cmdKeys = CommandTable.keys();
            keyCollection = new STRINGCOLLECTION(MC);
            keyCollection.Add(cmdKeys);
            DebugTrace((new StringBuilder("\n( ")).append(SubShellName).append(" )Keys: ").append(keyCollection.GetCommaList()).append("\n Removing: ").append(CmdAliasKeys.GetCommaList()).toString());
            // Alias keys are removed the same way, leaving one row per command.
            keyCollection.Remove(CmdAliasKeys);
            keys = keyCollection.GetArray(true);
            size = keys.length;

            for(int i = 0; i < size; i++) {
                cmd = (CommandEntry) CommandTable.get(keys[i]);
                cmd.GetHelpString(indent, table);
            }


        }

        //--------------------------------------------------------------------------
        private void InitArgsCache() {
            String name;

            DebugCall("InitArgsCache");
            // The section is named after the sub shell, or 'Command_Shell' on the root.
            name = "Command_Shell";
            if(STRUTIL.IsStringSet(SubShellName))
                name = SubShellName;
            ArgsCache = new INISECTN(name, false, MC);
        }

        //--------------------------------------------------------------------------
        private boolean[] IsStringBoolean(String str) {
            boolean isBoolean;
            boolean state;

            //this will allow TRUE, T, FALSE, and F
            isBoolean = false;
            state = false;
            // A prefix test, ignoring case: 'True', 't', 'F' and 'false' all count, while 'yes'
            // does not.
            boolean trueValue = STRUTIL.StartsWithIgnoreCase(str, "T");
            boolean falseValue = STRUTIL.StartsWithIgnoreCase(str, "F");
            if(trueValue || falseValue) {
                isBoolean = true;
                state = trueValue;
            }

            return (new boolean[] {
                isBoolean, state
            });
        }

        //--------------------------------------------------------------------------
        private String ProcessArgumentDirective(String rawItem) {
            String fName = CLASS + ".ProcessArgumentDirective";

            DebugCall((new StringBuilder(String.valueOf(fName))).append(": ( ").append(rawItem).append(" )").toString());
            // Directive names are matched on a lower-cased copy, so case does not matter.
            String item = rawItem.toLowerCase();
            String ret = null;
            DIRCMDSI dir = GetDataDir();
            if(item.startsWith(DIRECTIVE_FILE)) {

                int idx = item.indexOf("=");
                // Requires an '=', a data directory and a non-empty name; otherwise the raw item
                // is returned unchanged, which callers compare against to detect failure.
                if(idx != -1 && dir != null && item.length() > idx + 1) {
                    String filename = item.substring(idx + 1);
                    ret = GetDataFile(filename);
                }
                else
                    //don't trace the full err cause it could be big
                    Trace((new StringBuilder("Invalid include: ( ")).append(rawItem).append(" ) dir ( ").append(dir).append(" )").toString());
            }
            else if(item.equals(DIRECTIVE_CLEAR_ARGS_CACHE)) {
                // Resets only this shell's cache and returns an empty string, so the token
                // disappears from argument lists.
                InitArgsCache();
                ret = "";
            }
            // Any other token, including an unknown directive, is returned exactly as given.
            if(ret == null)
                ret = rawItem;
            else if(IsDebugging())
                DebugTrace((new StringBuilder("Processed directive: ( ")).append(rawItem).append(" ):\n").append(ret).toString());

            return ret;
        }

        //--------------------------------------------------------------------------
        private CMDRESULT ProcessExecuteDirective(String rawString) {

            DebugCall((new StringBuilder()).append("ProcessExecuteDirective: ").append(rawString).toString());

            CMDRESULT rslt = null;
            // split[0] is the directive word and split[1] the rest of the line, appended to each
            // command of a batch.
            String[] split = SplitFirstCommand(rawString);

            //original value
            String originalString = rawString;

            String cmd = split[0].toLowerCase();
            String remainder = split[1];

            String err = null;

            StringBuffer buf = new StringBuffer();

            if(cmd.startsWith(DIRECTIVE_FILE)) {

                // Contents equal to cmd mean ProcessArgumentDirective could not read the file and
                // returned its input.
                String contents = ProcessArgumentDirective(cmd);
                if(contents.equalsIgnoreCase(cmd))
                    err = (new StringBuilder()).append("Invalid directive: ").append(cmd).toString();
                else if(STRUTIL.IsStringSet(contents)) {
                    //ACHTUNG!  if the comamnd is FOR SURE a file directive, this is called REGARDLESS of whether
                    // it should be executed as a batch of commands!!!
                    String[] lines = STRUTIL.GetLines(contents);
                    // Each non-blank line becomes a full command with the rest of the input
                    // appended: '#file=cmds.txt X' with lines 'ver' and 'mem' runs 'ver X' and
                    // then 'mem X'.
                    for(int i = 0; i < lines.length; i++) {
                        String line = lines[i];
                        if(BASUTIL.IsStringSet(line)) {
                            String execCmd = (new StringBuilder()).append(line).append(" ").append(remainder).toString();

                            // Each line re-enters Execute on this shell with echo, so it fires its
                            // own executed event and may itself hold directives.
                            CMDRESULT r = Execute(execCmd, true);
                            if(r != null) {
                                if(i > 0)
                                    buf.append("\n\n");
                                buf.append((new StringBuilder("Cmd: ")).append(execCmd).append("\n").toString());
                                buf.append(r.GetDisplayString());
                            }
                        }
                        else
                            DebugTrace("Skipped blank line in commands file.");
                    }
                }
                else
                    err = (new StringBuilder()).append("Could not load file: ( ").append(cmd).append(" )").toString();
            }
            else if(cmd.equals(DIRECTIVE_CLEAR_ARGS_CACHE)) {
                // Clears the cache of this shell and of every nested sub shell.
                ClearAllArgsCache();
                buf.append("Args INI cache cleared.");
            }
            else {
                //unrecognized directive, possibly entered into the shell
                if(IsDebugging())
                    DebugTrace((new StringBuilder()).append("Unrecognized CMD Directive: ").append(rawString).toString());
            }

            // Null when there is nothing to report, which lets ExecuteSync go on to parse the
            // string as a command.
            if(buf.length() > 0 || err != null)
                rslt = new CMDRESULT(buf.toString(), err);

            return rslt;
        }

        //--------------------------------------------------------------------------
        private String[] SplitFirstCommand(String rawString) {
            String first;
            String remainder;

            int sepIdx = -1;
            char c;
            //find break between command and data.
            for(int curIdx = 0; sepIdx < 0 && curIdx < rawString.length(); curIdx++) {
                c = rawString.charAt(curIdx);
                if(Character.isWhitespace(c)) {
                    sepIdx = curIdx;
                    break;
                }
            }

            if(sepIdx != -1) {
                first = rawString.substring(0, sepIdx);
                // The remainder is trimmed, so runs of spaces after the first word are dropped.
                remainder = rawString.substring(sepIdx).trim();
            }
            else {
                first = rawString;
                remainder = "";
            }

            return new String[] {
                first, remainder
            };

        }

        private String ReplaceFileDirectives(final String rawCommandString) {
        	
        	// Finds the next '#file' from the given index with indexOf, which is case sensitive.
        	CALLSTRINTGETINTI findStartOfFileDirective = new CALLSTRINTGETINTI() {
        		public int Callback(String argStr, int argInt) {
        			return argStr.indexOf(DIRECTIVE_FILE, argInt);
        		}
        	};
        	
        	// Returns the index just past the file argument, or -1 when '#file' is not followed by
        	// '=', which stops the replacement.
        	CALLSTRINTGETINTI findEndOfFileName = new CALLSTRINTGETINTI() {
        		public int Callback(String argStr, int argInt) {
        			int endIdx;
        			int equalsIdx = argInt + DIRECTIVE_FILE.length();
        			int fileArgIdx = equalsIdx + 1;
        			char equalsChar = argStr.charAt(equalsIdx);
        			if(equalsChar == '=') {
        				//next char MAY be a doublequote
        				if(argStr.charAt(fileArgIdx) == '"') {
        					// For a quoted name the match ends just after the closing quote, so
        					// '#file="a b.txt" x' replaces '#file="a b.txt"' and keeps ' x'.
        					endIdx = argStr.indexOf('"', fileArgIdx + 1);
        					if(endIdx > 0)
        						endIdx++;//get the char of doubleuotes as well
        				}
        				else {
        					//no double quotes, the file portion extends to the first blank or the end
        					//of the string.
        					endIdx = argStr.indexOf(' ', equalsIdx);
        					if(endIdx < 0)
        						endIdx = argStr.length();
        				}
        			}
        			else
        				//not a file directive, return <0 to get out of loop
        				endIdx = -1;
                    
                    return endIdx;
                }
        	};
            
            CALLSTRGETSTRI fileReader = new CALLSTRGETSTRI() {
            	public String Callback(String arg) {
            		String filename;
                    // Skips '#file=' and then strips the surrounding quotes when the argument
                    // starts with one.
                    String fileArg = arg.substring(DIRECTIVE_FILE.length() + 1);
                    if(fileArg.startsWith("\"")) {
                        //eat the quotes
                        filename = fileArg.substring(1, fileArg.length() - 1);
                    }
                    else
                        filename = fileArg;

                    // Marks that this command had text spliced in, which later turns off argument
                    // directive processing for it.
                    CommandStringContainedFileDirectivesThatWereReplaced = true;

                    return GetDataFile(filename);
            	}
            };
        	
            // STRUTIL.ReplaceAll is driven by the three callbacks: find a start, find the end of
            // the match, and map the matched text to the file contents that replace it.
            return STRUTIL.ReplaceAll(rawCommandString, findStartOfFileDirective, findEndOfFileName, fileReader);
        }
    }
}
