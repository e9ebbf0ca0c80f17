package companyserver;

import java.util.Map;

/** Vouchers, invoices and orders (jobs E1-E4): bank and cash vouchers, fund transfers, sales and purchase invoices, orders and challans. */
final class Vouchers {
    private Vouchers() {
    }

    static void register(Map<String, Procedure> m) {
    }
}
