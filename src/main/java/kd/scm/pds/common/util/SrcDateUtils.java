/*
 * Formats the platform's current time as yyyy-MM-dd HH:mm:ss text.
 */
package kd.scm.pds.common.util;

import java.text.SimpleDateFormat;

import kd.bos.servicehelper.TimeServiceHelper;

public class SrcDateUtils {

    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(TimeServiceHelper.now());
    }
}
