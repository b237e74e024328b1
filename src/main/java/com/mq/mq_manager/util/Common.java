package com.mq.mq_manager.util;

public class Common {


    // local log key
    public static final String TAG = "hok";

    // region local message type
    public static final int SUCCESS = 1;
    public static final int ERROE = 2;
    public static final int PARTIALREFESH = 101;
    public static final int DROPDOWN = 102;
    public static final int DROPDOWNEMPTY = 103;
    public static final int DOWNPRODUCT = 104;
    // endregion

    // message type
    public static final int MESSAGE_ERROR = 201;
}
