package com.ss.android.common.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for EventUtils of the Toutiao (ByteDance) app-log SDK (com.ss.android.common.lib),
 * which no registry serves. It records each register event it is given; nothing is sent.
 */
public class EventUtils {

    public static final List<String> registers = new ArrayList<String>();

    public static void setRegister(String method, boolean success) {
        registers.add(method + ":" + success);
    }
}
