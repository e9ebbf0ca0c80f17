package companyserver;

import java.util.Map;

/** The masters (jobs C1-C10): cities, centers, drivers, trucks, labour, agents, parties and accounts, packaging, products, transporters, bank/cash and branch accounts. */
final class Masters {
    private Masters() {
    }

    static void register(Map<String, Procedure> m) {
    }
}
