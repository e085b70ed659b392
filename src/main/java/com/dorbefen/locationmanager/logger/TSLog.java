package com.dorbefen.locationmanager.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TSLog {
    public static final Logger logger = LoggerFactory.getLogger(TSLog.class);

    /**
     * These only build the text. The caller passes it to logger at whatever level it wants.
     */
    public static String error(String message) {
        return "[ERROR] " + message;
    }

    public static String warn(String message) {
        return "[WARN] " + message;
    }

    public static String info(String message) {
        return "[INFO] " + message;
    }

    public static String notice(String message) {
        return "[NOTICE] " + message;
    }

    public static String header(String message) {
        return "=== " + message + " ===";
    }
}
