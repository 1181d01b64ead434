/* Stand-in for the platform's manufacturing extension helper: the BOM-expand-time parameter. */
package kd.bos.ext.mmc.business.query.helper;

public class MmcCommonHelper {

    /**
     * Whether BOM expansion keys by the exact time rather than the day: off unless system property "mmc.bomexpandtime" is "true".
     */
    public static boolean IsBomExpandTime() {
        return Boolean.getBoolean("mmc.bomexpandtime");
    }
}
