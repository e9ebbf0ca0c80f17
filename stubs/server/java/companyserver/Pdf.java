package companyserver;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** The PDFs the replacement prints (made with Apache PDFBox): lines of text on A4 pages, in the reply form the app reads. */
final class Pdf {
    private static final float SIZE = 8, LEADING = 11, MARGIN = 36;

    private Pdf() {
    }

    /** {@code [{"ColumnData":"<the PDF in Base64>"}]}, as PrintView_Activity and Zooming read it. */
    static String reply(List<String> lines) throws IOException {
        return Json.write(List.of(Map.of("ColumnData", Base64.getEncoder().encodeToString(make(lines)))));
    }

    static byte[] make(List<String> lines) throws IOException {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.COURIER);
            PDPageContentStream text = null;
            float y = 0;
            for (String line : lines) {
                if (text == null || y < MARGIN) {
                    if (text != null) {
                        text.endText();
                        text.close();
                    }
                    PDPage page = new PDPage(PDRectangle.A4);
                    doc.addPage(page);
                    text = new PDPageContentStream(doc, page);
                    text.beginText();
                    text.setFont(font, SIZE);
                    text.setLeading(LEADING);
                    y = page.getMediaBox().getHeight() - MARGIN;
                    text.newLineAtOffset(MARGIN, y);
                }
                text.showText(line.replaceAll("[^\\x20-\\x7e]", "?"));
                text.newLine();
                y -= LEADING;
            }
            if (text != null) {
                text.endText();
                text.close();
            }
            doc.save(out);
            return out.toByteArray();
        }
    }
}
