// Stand-in: the library's template renderer is not to be had here. This one turns a template
// into an XSLT 1.0 stylesheet: a stylesheet comes back unchanged, any other template becomes the
// body of a stylesheet with one template matching "/", so its xsl: elements act on the data.
package oracle.xdo.template.rtf.util;

public class XPathRender {

    public static String processXMLStr(String template) {
        String body = template.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
        if (body.trim().matches("(?s)<xsl:(stylesheet|transform)\\b.*")) {
            return template;
        }
        return "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:template match=\"/\">" + body + "</xsl:template></xsl:stylesheet>";
    }
}
