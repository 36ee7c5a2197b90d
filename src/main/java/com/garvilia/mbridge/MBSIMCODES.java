/*
 * Defines char codes for administrative requests and their sub-operations, and maps a code to
 * display text. MgrCode passes a code and the MgrCodes table to BASUTIL.GetCodeString under the
 * label "MBAdmin". Each table entry is a single code character followed by its description, built
 * by char-plus-String concatenation. Values repeat across the constant groups: MODIFY and
 * MODIFY_REMOVE are both 4, and ADMIN_CFG, REORDER_SUB_ELEMENTS and UPGRADE_TO_CFG are all 5. A
 * code alone therefore does not say which constant produced it. The table lists only some of the
 * constants, so codes such as GET_CJIS_LOGS or GET_TP_NAMES have no entry.
 */
package com.garvilia.mbridge;

import com.garvilia.ctcbridge.SIMCODES;
import com.garvilia.util.BASUTIL;

public class MBSIMCODES extends SIMCODES {
    /**
     * ADMIN_ values are odd numbers from 1 to 7; the same values reappear in other groups, for
     * example MODIFY_ADD is also 1.
     */
    public static final char ADMIN_ALL = 7;
    public static final char ADMIN_CFG = 5;
    public static final char ADMIN_CTRL = 3;
    public static final char ADMIN_INQ = 1;
    public static final char ACT_USER_LIST = 23;
    public static final char AUTHENTICATED_SERVICE_LIST = 22;
    /**
     * Some codes are written as character literals, and several go above 127 (128 to 194); each is
     * still one char in the MgrCodes strings.
     */
    public static final char DISABLE_ALL = 'P';
    public static final char DISCONNECT_STATION = '@';
    public static final char DOWNGRADE_CFG = 6;
    public static final char ENABLE_ALL = 'R';
    public static final char GET_CJIS_LOGS = 176;
    public static final char GET_CJIS_LOGS_MORE = 177;
    public static final char GET_CJIS_MESSAGE = 178;
    public static final char GET_LEIN_LOGS = 128;
    public static final char GET_LEIN_LOGS_MORE = 129;
    public static final char GET_LEIN_MESSAGE = 130;
    public static final char GET_MAIL_LOGS = 136;
    public static final char GET_MAIL_LOGS_MORE = 137;
    public static final char GET_MAIL_MESSAGE = 138;
    public static final char GET_TP_LOGS = 193;
    public static final char GET_TP_LOGS_MORE = 194;
    public static final char GET_TP_NAMES = 192;
    public static final char GET_TRACE_INFO = 36;
    public static final char GET_UPDATE_VER_INFO = 26;
    public static final char INHIBIT_ALL = 'Q';
    public static final char LEADSQ_DEL_ALL_MSGS = 154;
    public static final char LEADSQ_DEL_MSG = 153;
    public static final char LEADSQ_GET_MSG = 152;
    public static final char LEADSQ_GET_MSG_HEADERS = 151;
    public static final char LEADSQ_GET_USERS = 150;
    public static final char LEINQ_DEL_ALL_MSGS = 149;
    public static final char LEINQ_DEL_MSG = 148;
    public static final char LEINQ_GET_MSG = 147;
    public static final char LEINQ_GET_MSG_HEADERS = 146;
    public static final char LEINQ_GET_USERS = 145;
    /**
     * MODIFY is a request code, while MODIFY_ADD to MODIFY_REMOVE (1 to 4) are sub-codes; MODIFY
     * and MODIFY_REMOVE share the value 4.
     */
    public static final char MODIFY = 4;
    public static final char MODIFY_ADD = 1;
    public static final char MODIFY_CHANGE = 2;
    public static final char MODIFY_CLEAR_CHILD_ATTR = 3;
    public static final char MODIFY_REMOVE = 4;
    public static final char PERFORMANCE_INQ = 41;
    public static final char PORT_INFO = 24;
    public static final char PRIV_TUNNEL_INQ = 39;
    public static final char PUB_TUNNEL_IP_LIST = 'A';
    public static final char QUEUE_SIM_MSG = 33;
    public static final char QUEUE_SIM_MSG_OP = 35;
    /**
     * QUEUE_SIM_MSG_OP_LIST and QUEUE_SIM_MSG_OP_DELETE are sub-codes for QUEUE_SIM_MSG_OP, with
     * values 1 and 2 that overlap other groups.
     */
    public static final char QUEUE_SIM_MSG_OP_DELETE = 2;
    public static final char QUEUE_SIM_MSG_OP_LIST = 1;
    public static final char REDIR_INQ = 20;
    public static final char REORDER_SUB_ELEMENTS = 5;
    public static final char REPORT_CLIENT_APP = 25;
    public static final char REQUEST_MONITOR = 32;
    public static final char RESET_LICENSES = '3';
    public static final char RESET_STATS = '0';
    public static final char SCRIPT_OP = 37;
    /**
     * SCRIPT_OP_LIST and SCRIPT_OP_RUN (170, 171) go with SCRIPT_OP; unlike most sub-codes, they
     * don't reuse the small values.
     */
    public static final char SCRIPT_OP_LIST = 170;
    public static final char SCRIPT_OP_RUN = 171;
    public static final char SHELL_CMD = 38;
    public static final char SHUT_DOWN_CANCEL = 'V';
    public static final char SHUT_DOWN_IDLE = 'T';
    public static final char SHUT_DOWN_NOW = 'S';
    public static final char STATIONS_INQ = 18;
    public static final char STATIONS_INQ_DETAIL = 19;
    public static final char STATION_GROUPS_INQ = 21;
    public static final char STATS_INQ = 17;
    public static final char TALONPOINT_STATS_INQ = 40;
    public static final char TRACE_OFF = 16;
    public static final char TRACE_ON = 9;
    public static final char UPGRADE_TO_CFG = 5;
    public static final char WORKS_MGR_OP = 160;

    private void _MainCodes() {
    }

    private void _SubCodes() {
    }

    /**
     * Looks up the code in MgrCodes, where, for example, the entry for STATS_INQ is the char with
     * value 17 followed by "Statistics Inq". The single MgrCodes entry for value 5 belongs to
     * UPGRADE_TO_CFG, so ADMIN_CFG and REORDER_SUB_ELEMENTS hit that same entry.
     */
    public static String MgrCode(char code) {
        return BASUTIL.GetCodeString("MBAdmin", code, MgrCodes);
    }

    // Each entry starts with its code character, followed by the display text.
    static final String[] MgrCodes = new String[]{AUTHENTICATED_SERVICE_LIST + "Get Service list", DISABLE_ALL + "Disable All", DISCONNECT_STATION + "Disconnect Station", DOWNGRADE_CFG + "Downgrade from CFG", ENABLE_ALL + "Enable All", GET_LEIN_LOGS + "Get LEIN Logs", GET_LEIN_LOGS_MORE + "Get LEIN Logs More", GET_TRACE_INFO + "Get Trace Info", GET_UPDATE_VER_INFO + "Get Update Info", INHIBIT_ALL + "Inhibit All", LEADSQ_GET_USERS + "Leads Queue - Get Users", LEADSQ_GET_MSG_HEADERS + "Leads Queue - Get Message Headers", LEADSQ_GET_MSG + "Leads Queue - Get Message", LEADSQ_DEL_MSG + "Leads Queue - Delete Message", LEADSQ_DEL_ALL_MSGS + "Leads Queue - Delete All Messages", LEINQ_GET_USERS + "Lein Queue - Get Users", LEINQ_GET_MSG_HEADERS + "Lein Queue - Get Message Headers", LEINQ_GET_MSG + "Lein Queue - Get Message", LEINQ_DEL_MSG + "Lein Queue - Delete Message", LEINQ_DEL_ALL_MSGS + "Lein Queue - Delete All Messages", MODIFY + "Modify", PORT_INFO + "Active port info", QUEUE_SIM_MSG + "Queue SIM Message", QUEUE_SIM_MSG_OP + "SIM Message Queue operation", REDIR_INQ + "Redirector stats inq", REPORT_CLIENT_APP + "Report Client App Info", REQUEST_MONITOR + "Request Activity Monitor", RESET_LICENSES + "Reset licenses", RESET_STATS + "Reset Stats", SCRIPT_OP + "Script Op", SHELL_CMD + "Run shell command", SHUT_DOWN_CANCEL + "Cancel shut sown", SHUT_DOWN_IDLE + "Shut down when idle", SHUT_DOWN_NOW + "Shut down now", STATION_GROUPS_INQ + "Station Groups Inq.", STATIONS_INQ + "Stations Inq", STATIONS_INQ_DETAIL + "Stations Inq w/Details", STATS_INQ + "Statistics Inq", TRACE_ON + "Trace On", TRACE_OFF + "Trace Off", UPGRADE_TO_CFG + "Upgrade To CFG", WORKS_MGR_OP + "Works Op", ACT_USER_LIST + "Active User List"};
}
