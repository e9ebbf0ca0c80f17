package companyserver;

import java.util.Map;

/** Reports (jobs F1-F7): summary, ledgers and books, receivable and payable, stock, menu reports, print view, company profile. */
final class Reports {
    private Reports() {
    }

    static void register(Map<String, Procedure> m) {
    }
}
