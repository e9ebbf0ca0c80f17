package companyserver;

import java.util.Map;

/** Lorry receipts and loads (jobs D1-D6): LR booking and track, memo, delivery, full load. */
final class Loads {
    private Loads() {
    }

    static void register(Map<String, Procedure> m) {
    }
}
