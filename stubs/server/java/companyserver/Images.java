package companyserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Map;
import java.util.Set;

/** The images the app uploads (SOAP "IS" and the image API), kept in the database and served by path. */
final class Images {
    /** The image API's hosts: GetDataFromUrl.uploadImage's, CompanyProfile's logo and URLString.WebURLImage. */
    static final Set<String> API_HOSTS = Set.of("api.ecount.in", "api.company.example", "api.ledgerbooks.example");

    private Images() {
    }

    /**
     * The image API: POST /api/FS/{jpg|png}/{the company's CompanyCode}/true stores the image sent in the body
     * ({"ColumnName":"Image","ColumnData":"<Base64>"}) and answers its path as a JSON string;
     * GET /ERP/{the company password}{path} serves the image stored under that path.
     */
    static void api(Connection db, HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String[] part = path.split("/");
        if (ex.getRequestMethod().equals("POST") && part.length == 6 && part[1].equals("api") && part[2].equals("FS")
                && !Call.rows(db, "SELECT 1 FROM setup WHERE CompanyCode = ?", part[4]).isEmpty()) {
            Map<?, ?> body = (Map<?, ?>) Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String id = "logo-" + part[4] + "-" + Call.rows(db, "SELECT COUNT(*) AS N FROM image").get(0).get("N");
            CompanyServer.reply(ex, 200, "application/json", Json.quote(store(db, id, String.valueOf(body.get("ColumnData")))));
            return;
        }
        if (ex.getRequestMethod().equals("GET") && path.startsWith("/ERP/")) {
            for (Map<String, String> company : Call.rows(db, "SELECT Password FROM company")) {
                String prefix = "/ERP/" + company.get("Password");
                byte[] image = path.startsWith(prefix) ? read(db, path.substring(prefix.length())) : null;
                if (image != null) {
                    CompanyServer.reply(ex, 200, "image/jpeg", image);
                    return;
                }
            }
        }
        CompanyServer.reply(ex, 404, "text/plain", "not found");
    }

    /** Stores a Base64 image under a path made from its id and answers that path. */
    static String store(Connection db, String id, String base64) throws SQLException {
        String path = "/Images/" + id.replaceAll("[^A-Za-z0-9_-]", "") + ".jpg";
        try (PreparedStatement st = db.prepareStatement("MERGE INTO image (Path, Data) KEY (Path) VALUES (?, ?)")) {
            st.setString(1, path);
            st.setBytes(2, Base64.getMimeDecoder().decode(base64));
            st.executeUpdate();
        }
        return path;
    }

    static byte[] read(Connection db, String path) throws SQLException {
        try (PreparedStatement st = db.prepareStatement("SELECT Data FROM image WHERE Path = ?")) {
            st.setString(1, path);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getBytes(1) : null;
            }
        }
    }
}
