// Stand-in: the library's XML parser is not to be had here. This one hands on to the JDK's DOM
// parser, with only the members ChartImage calls.
package oracle.xdo.parser.v2;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class DOMParser {

    private boolean mPreserveWhitespace = true;
    private XMLDocument mDocument;

    public void setPreserveWhitespace(boolean flag) {
        mPreserveWhitespace = flag;
    }

    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setIgnoringElementContentWhitespace(!mPreserveWhitespace);
        mDocument = new XMLDocument(factory.newDocumentBuilder().parse(in));
    }

    public XMLDocument getDocument() {
        return mDocument;
    }
}
