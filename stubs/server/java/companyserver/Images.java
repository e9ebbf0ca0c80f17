package companyserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

/** The images the app uploads (SOAP "IS" and the image API), kept in the database and served by path. */
final class Images {
    private Images() {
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
