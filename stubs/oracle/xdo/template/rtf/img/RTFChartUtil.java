// Stand-in: the library's chart renderer is not to be had here. This plain one reads the numbers
// of the Cell elements of the chart XML and draws them without text: a chart as one bar per value,
// a gauge as a half-circle dial with a needle at the first value on a 0-100 scale.
package oracle.xdo.template.rtf.img;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Base64;
import java.util.Locale;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RTFChartUtil {

    public static String generateChartAsBase64(String xml, int width, int height, boolean unused,
            String mimeType, String format, Properties props, Locale locale) throws Exception {
        return draw(xml, width, height, mimeType, false);
    }

    public static String generateGaugeAsBase64(String xml, int width, int height, boolean unused,
            String mimeType, String format, Properties props, Locale locale) throws Exception {
        return draw(xml, width, height, mimeType, true);
    }

    private static String draw(String xml, int width, int height, String mimeType, boolean gauge) throws Exception {
        NodeList cells = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName("Cell");
        double[] values = new double[cells.getLength()];
        double max = 0;
        for (int i = 0; i < values.length; i++) {
            values[i] = Double.parseDouble(cells.item(i).getTextContent().trim());
            max = Math.max(max, values[i]);
        }

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLUE);
        g.setStroke(new BasicStroke(3));
        if (gauge) {
            int r = Math.min(width / 2, height) - 10;
            int cx = width / 2;
            int cy = (height + r) / 2;
            g.drawArc(cx - r, cy - r, 2 * r, 2 * r, 0, 180);
            double angle = Math.PI * (1 - (values.length > 0 ? values[0] : 0) / 100);
            g.drawLine(cx, cy, cx + (int) (r * Math.cos(angle)), cy - (int) (r * Math.sin(angle)));
        } else {
            double slot = (double) width / values.length;
            for (int i = 0; i < values.length; i++) {
                int barHeight = (int) (values[i] / max * (height - 10));
                g.fillRect((int) (i * slot + slot / 4), height - barHeight, (int) (slot / 2), barHeight);
            }
        }
        g.dispose();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, mimeType.substring(mimeType.indexOf('/') + 1), out)) {
            throw new IllegalArgumentException("No image writer for " + mimeType);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
