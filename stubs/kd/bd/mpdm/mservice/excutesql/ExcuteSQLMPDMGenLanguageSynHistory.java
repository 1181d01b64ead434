/* Stand-in for the sibling master-data app's multi-language history sync: nothing to sync here. */
package kd.bd.mpdm.mservice.excutesql;

public class ExcuteSQLMPDMGenLanguageSynHistory {

    /**
     * The sibling app back-fills language rows of its old tables; the in-memory store has none, so this does nothing.
     */
    public static void synHistoryData() {
    }
}
