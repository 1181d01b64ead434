/*
 * Helpers for the engineering change platform.
 */
package kd.mmc.pdm.common.bom.ecoplatform;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class PlatformUtils {

    /**
     * The exception's stack trace as text, for error answers.
     */
    public static String getExceptionString(Throwable e) {
        return ExceptionUtils.getStackTrace(e);
    }
}
