package companyserver;

import java.util.Map;

/** Company access and Home (jobs A and B): login, the setups loaded at login, branches, years. */
final class Access {
    private Access() {
    }

    static void register(Map<String, Procedure> m) {
    }
}
