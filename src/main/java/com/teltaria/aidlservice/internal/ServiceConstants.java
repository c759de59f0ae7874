/*
 * Holds shared constants for a network client: an address-list URL and host names, header names,
 * content encodings, buffer and timeout sizes, a key file name and length, and integer result and
 * error codes. All members are static; the two address fields are not final, so they can be
 * reassigned at run time, while the rest are compile-time constants.
 */
package com.teltaria.aidlservice.internal;

public class ServiceConstants {
    public static String IP_LIST_URL = "http://203.0.113.10:18080/v2/ip_list";

    /**
     * Because the field is public and not final, callers can replace the array or overwrite its
     * elements.
     */
    public static String[] IP_LIST_HOSTS = {
            "server1.example",
            "server2.example",
            "server3.example",
            "server4.example",
    };

    public static final int PROTOCOL_V2 = 0x2;
    public static final String VALIDATE_PATH = "/validate";
    /**
     * HTTP treats header names case-insensitively, so the spelling here only fixes what is sent.
     */
    public static final String HEADER_ID = "X-Droi-ID";

    public static final int FLAG_ONE = 1;
    /**
     * The cast is needed because 0xA2 is 162, which is above byte's maximum of 127, so the stored
     * value is -94.
     */
    public static final byte MAGIC_BYTE = (byte) 0xA2;
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    public static final String HEADER_STATUS = "X-Droi-Status";
    public static final String HEADER_OTP = "X-Droi-Otp";
    public static final String HEADER_TIMESTAMP = "X-Droi-TS";
    public static final String HEADER_ZC = "X-Droi-ZC";
    public static final String HEADER_API_KEY = "X-Droi-Api-Key";
    public static final String DRID_NAME = "Drid";


    public static final int LEVEL_ONE = 1;
    /**
     * Timing values are whole milliseconds: 1000 is one second and 5000 is five seconds.
     */
    public static final int RETRY_DELAY_MS = 1000;
    public static final int READ_TIMEOUT_MS = 5000;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;
    public static final int KIND_FOUR = 4;

    public static final String KEY_FILE_NAME = "droi.key";
    public static final int KEY_LENGTH = 16;
    public static final int INT_SIZE = 4;

    /**
     * 400 * 1024 is evaluated at compile time to 409,600 bytes.
     */
    public static final int MAX_BUFFER_SIZE = 400 * 1024;
    public static final int BUFFER_SIZE = 1024;
    public static final String ENCODING_GZIP = "gzip";
    public static final String ENCODING_CUSTOM = "Droi";
    public static final String ENCODING_CUSTOM_GZIP = "Droi-gzip";


    /**
     * The -100xx codes never overlap the -10xx codes below, so one int can carry a code from
     * either group without ambiguity.
     */
    public static final int ERR_UNKNOWN = -10000;
    public static final int ERR_NETWORK = -10001;
    public static final int ERR_TIMEOUT = -10002;

    /**
     * ERR_SERVER_ALT shares this value, so a switch cannot list both as case labels, because a
     * duplicate label fails to compile.
     */
    public static final int ERR_SERVER = -10004;
    public static final int ERR_SERVER_ALT = -10004;     // same value as ERR_SERVER
    public static final int ERR_PARSE = -10006;
    public static final int ERR_IO = -10007;


    /**
     * This group runs consecutively from -1001 to -1019, and nothing here checks a new value for
     * clashes with the other groups.
     */
    public static final int ERR_INVALID_ARG = -1001;
    public static final int ERR_AUTH = -1002;
    public static final int ERR_FORBIDDEN = -1003;
    public static final int ERR_NOT_FOUND = -1004;
    public static final int ERR_CONFLICT = -1005;
    public static final int ERR_RATE_LIMIT = -1006;
    public static final int ERR_QUOTA = -1007;
    public static final int ERR_EXPIRED = -1008;
    public static final int ERR_REVOKED = -1009;
    public static final int ERR_BAD_SIGNATURE = -1010;
    public static final int ERR_BAD_TIMESTAMP = -1011;
    public static final int ERR_BAD_OTP = -1012;
    public static final int ERR_BAD_KEY = -1013;
    public static final int ERR_BAD_ID = -1014;
    public static final int ERR_BAD_ZC = -1015;
    public static final int ERR_BAD_ENCODING = -1016;
    public static final int ERR_BAD_STATUS = -1017;
    public static final int ERR_BAD_RESPONSE = -1018;
    public static final int ERR_BAD_REQUEST = -1019;

    public static final int ERR_SERVICE_BUSY = -1030;
    public static final int ERR_GENERIC = -1099;
    public static final int ERR_LEGACY = -1100;

    public static final int ERR_CACHE_READ = -10201;
    public static final int ERR_CACHE_WRITE = -10202;
    public static final int ERR_CACHE_MISS = -10203;

    public static final int ERR_LOCAL_KEY = -10211;
    public static final int ERR_LOCAL_SAVE = -10212;

    /**
     * RESULT_OK, STATE_NONE and TYPE_NONE all equal 0, so a bare int cannot tell them apart
     * without knowing which group it came from.
     */
    public static final int RESULT_OK = 0;

    public static final int STATE_ACTIVE = 1;
    public static final int STATE_INACTIVE = 2;
    public static final int STATE_NONE = 0;
    /**
     * Each CODE_MINUS constant equals the number in its name, and the run skips -16 to -20 and -24
     * to -98.
     */
    public static final int CODE_MINUS_ONE = -1;
    public static final int CODE_MINUS_TWO = -2;
    public static final int CODE_MINUS_THREE = -3;
    public static final int CODE_MINUS_FOUR = -4;
    public static final int CODE_MINUS_FIVE = -5;
    public static final int CODE_MINUS_SIX = -6;
    public static final int CODE_MINUS_SEVEN = -7;
    public static final int CODE_MINUS_EIGHT = -8;
    public static final int CODE_MINUS_NINE = -9;
    public static final int CODE_MINUS_TEN = -10;
    public static final int CODE_MINUS_ELEVEN = -11;
    public static final int CODE_MINUS_TWELVE = -12;
    public static final int CODE_MINUS_THIRTEEN = -13;
    public static final int CODE_MINUS_FOURTEEN = -14;
    public static final int CODE_MINUS_FIFTEEN = -15;
    public static final int CODE_MINUS_TWENTY_ONE = -21;
    public static final int CODE_MINUS_TWENTY_TWO = -22;
    public static final int CODE_MINUS_TWENTY_THREE = -23;
    public static final int CODE_MINUS_NINETY_NINE = -99;
}
