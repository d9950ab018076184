// Stand-in: the library's FO processor is not to be had here. This one applies the stylesheet to
// the data with the JDK's javax.xml.transform and returns the result as UTF-8 bytes.
package oracle.xdo.template.fo.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class FOUtility {

    public static InputStream createFOWithThrowsException(String dataFile, String xslFile) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new File(xslFile)));
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new StreamSource(new File(dataFile)), new StreamResult(out));
        return new ByteArrayInputStream(out.toByteArray());
    }
}
