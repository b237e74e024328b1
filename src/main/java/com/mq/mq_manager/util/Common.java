package com.mq.mq_manager.util;

public class Common {


    // local log key
    public static final String TAG = "hok";

    // region local message type
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;
    /**
     * List codes start at 101, away from SUCCESS, ERROR and MESSAGE_ERROR; keep all values
     * distinct.
     */
    public static final int REFRESH = 101;
    public static final int LOAD_MORE = 102;
    public static final int LOAD_MORE_EMPTY = 103;
    public static final int DOWNPRODUCT = 104;
    // endregion

    // message type
    public static final int MESSAGE_ERROR = 201;
}
