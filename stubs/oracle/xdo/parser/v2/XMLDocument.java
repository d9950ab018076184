// Stand-in: the parsed document of the DOMParser stand-in, wrapping the JDK's DOM document.
package oracle.xdo.parser.v2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLDocument {

    private final Document mDocument;

    XMLDocument(Document document) {
        mDocument = document;
    }

    public Element getDocumentElement() {
        return mDocument.getDocumentElement();
    }
}
