package companyserver;

import java.util.Map;

/**
 * Where the company server's replacement finds its procedures. Each area registers its own under the
 * lower-cased procedure name; a procedure that does several jobs told apart by one parameter (listed in
 * {@link #BY_PARAMETER}) registers each job as "procedure/value", the value lower-cased.
 */
final class Procedures {
    /** The SQL scripts that make the database, in order: the shared tables and data, then each area's. */
    static final String[] SCRIPTS = {"schema", "data", "masters", "loads", "vouchers", "reports"};

    static final Map<String, String> BY_PARAMETER = Map.of(
            "sqlspa_myquery", "QueryName",
            "sqlspa_analysis", "Type",
            "sqlspa_lrtrack", "Type",
            "storeexecutegrid", "PageName",
            "storeexecuterow", "PageName",
            "storedeleteme", "Case",
            "storegetreportsdata", "PageName",
            "sqlspa_getvchno", "Vch_id",
            "sqlspa_getufo", "PageName");

    private Procedures() {
    }

    static void registerAll(Map<String, Procedure> m) {
        Access.register(m);
        Masters.register(m);
        Loads.register(m);
        Vouchers.register(m);
        Reports.register(m);
    }

    /** The procedure that answers this call, or null; one registered under the bare name answers the values none took. */
    static Procedure find(Map<String, Procedure> m, String name, Call c) {
        String key = name.toLowerCase();
        String by = BY_PARAMETER.get(key);
        return by == null ? m.get(key) : m.getOrDefault(key + "/" + c.p(by).trim().toLowerCase(), m.get(key));
    }
}
