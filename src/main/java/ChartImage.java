/*
 * Reads a parameter XML file naming a template, a data file, an output name, a temp directory, a
 * locale, a font home, a size and a type, then produces a PNG chart or gauge from them. main calls
 * readXML first, because the logger needs the tmppath it reads. generate then renders the template
 * with XPathRender, writes it to a temp stylesheet, applies that stylesheet to the data with
 * FOUtility, and hands the resulting XML text to RTFChartUtil. The returned Base64 image is
 * decoded and written to the temp directory under the out name; any failure ends the process with
 * status 1, success with 0.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.Properties;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.parser.v2.DOMParser;
import oracle.xdo.parser.v2.XMLDocument;
import oracle.xdo.template.fo.util.FOUtility;
import oracle.xdo.template.rtf.img.RTFChartUtil;
import oracle.xdo.template.rtf.util.XPathRender;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Generates a chart or gauge PNG image from a template and XML data described in a parameter file.
 */
public class ChartImage {

    // Instance variables
    private String mTemplate;
    private String mData; // XML data file
    /**
     * Directory that receives the temp stylesheet, the output image and the log folder.
     */
    private String mTmpPath;
    private String mOutFile;
    private String mRetFile;
    private String mLocale;
    /**
     * Pixel size passed to the chart or gauge generator, parsed from the width and height
     * elements.
     */
    private int mWidth;
    private int mHeight;
    protected TBLogger mLg;
    private String mTBHome;
    /**
     * Set only when the type element is exactly "gauge"; any other value yields a chart.
     */
    private boolean mIsGauge = false;
    private String mTypeStr = "";

    /**
     * The main method. Create a ChartImage object and call the method <code>generate</code>.
     * 
     * @param args
     */
    public static void main(String[] args) {
        try {
            ChartImage ci = new ChartImage();
            // args[0] must be the parameter file path; with no argument the index throws and the
            // catch exits with 1. readXML reports its own failures to stderr, since the log is not
            // open yet.
            if (!ci.readXML(args[0])) {
                // Error
                System.exit(1);
            }
            // The log lives under tmppath, so it can only be created after readXML has set
            // mTmpPath; the constructor removes an old log and setLogs opens a fresh one.
            ci.mLg = new TBLogger(ci.mTmpPath);
            ci.mLg.setLogs();

            if (!ci.generate()) {
                // Error, written to the log by generate
                System.exit(1);
            }
        } catch (Exception e) {
            // Error
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    /**
     * Generate an image and write it to the output file
     * @return true if successful, otherwise false
     */
    private boolean generate() {
       
        try {
            // Parsed first, so a locale without a separator fails before any file is written.
            String[] localeStr = getLanguageLocale();

            String fontDir = mTBHome + "\\fonts";
            // Fonts come from the fonts folder under tbhome, joined with a backslash and set as a
            // system property before any rendering call.
            System.setProperty("XDO_FONT_DIR", fontDir);
            mLg.println("Font Dir: " + fontDir);
            mLg.println("mTemplate: " + mTemplate);
            FileInputStream fis = new FileInputStream(mTemplate);
            BufferedReader brd = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            String xslSource = "";
            String line = "";
            // readLine drops line terminators, so the template is joined into one line with no
            // newlines between the original lines.
            while ((line = brd.readLine()) != null) {
                xslSource += line;
            }
            brd.close();
            fis.close();

            // Render the template once and use the rendered copy as the stylesheet
            String renderedXsl = XPathRender.processXMLStr(xslSource);

            // The rendered stylesheet goes to a fixed name in tmppath, replacing any earlier copy,
            // since the next call is given a file path.
            File tmpTmplateFile = new File(mTmpPath, "charttmpxsl.xml");
            FileOutputStream tmpTemplateStream = new FileOutputStream(tmpTmplateFile);
            OutputStreamWriter osw = new OutputStreamWriter(tmpTemplateStream, "UTF-8");
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(renderedXsl);
            bw.close();
            osw.close();
            tmpTemplateStream.close();
            
            mLg.println("tmpTmplateFile: " + tmpTmplateFile.getAbsolutePath());
            
            // Applies the temp stylesheet to the data file; the result is read as UTF-8 and again
            // joined without line breaks into xmlStr.
            InputStream foStream = FOUtility.createFOWithThrowsException(mData, tmpTmplateFile.getAbsolutePath());
            FileOutputStream outFileStream = new FileOutputStream(new File(mTmpPath, mOutFile));
            BufferedReader br = new BufferedReader(new InputStreamReader(foStream, "UTF-8"));

            String xmlStr = "";
            String tmpStr;
            while ((tmpStr = br.readLine()) != null) {
                xmlStr += tmpStr;
            }

            mLg.println("Language: " + localeStr[0]);
            mLg.println("Country: " + localeStr[1]);
            String imageStr = "";

            mLg.println("Type: " + mTypeStr);
            // Both branches request a PNG of mWidth by mHeight with empty Properties and the
            // parsed locale; only the generator method differs.
            if (mIsGauge == true) {
                mLg.println("Type Gauge");
                imageStr = RTFChartUtil
                        .generateGaugeAsBase64(xmlStr, mWidth, mHeight, false, "image/png", "html", new Properties(),
                                new Locale(localeStr[0], localeStr[1]));
            } else {
                mLg.println("Type Chart");
                imageStr = RTFChartUtil
                        .generateChartAsBase64(xmlStr, mWidth, mHeight, false, "image/png", "html", new Properties(),
                                new Locale(localeStr[0], localeStr[1]));
            }

            // The generator returns Base64 text; decoding it gives the PNG bytes written to
            // tmppath/out.
            outFileStream.write(Base64Util.decode(imageStr));
            foStream.close();
            outFileStream.close();
            return true;

        } catch (IOException e) {
            mLg.putTimeStamp();
            e.printStackTrace(mLg.getLogWriter());
            return false;
        } catch (Exception e) {
            mLg.putTimeStamp();
            e.printStackTrace(mLg.getLogWriter());
            return false;
        }
    }

    /**
     * read file paramFile.
     * 
     * @param pParamFile
     * @return true if successful, otherwise false.
     */
    private boolean readXML(final String pParamFile) throws Exception {        
        try {
            DOMParser domParser = new DOMParser();
            domParser.setPreserveWhitespace(true);            
            FileInputStream fis = new FileInputStream(pParamFile);
            domParser.parse(fis);            
            XMLDocument xmlDocument = domParser.getDocument();            
            fis.close();

            Element root = xmlDocument.getDocumentElement();
            
            // Each setting is the text of the first element with that tag anywhere under the root;
            // if the tag is missing or empty, item(0) or getFirstChild is null, and the resulting
            // exception makes readXML return false.
            NodeList list = root.getElementsByTagName("template");
            Element el = (Element)list.item(0);
            mTemplate = el.getFirstChild().getNodeValue();
            
            list = root.getElementsByTagName("data");
            el = (Element)list.item(0);
            mData = el.getFirstChild().getNodeValue();

            list = root.getElementsByTagName("out");
            el = (Element)list.item(0);
            mOutFile = el.getFirstChild().getNodeValue();

            list = root.getElementsByTagName("return");
            el = (Element)list.item(0);
            mRetFile = el.getFirstChild().getNodeValue();

            list = root.getElementsByTagName("tmppath");
            el = (Element)list.item(0);
            mTmpPath = el.getFirstChild().getNodeValue();            

            list = root.getElementsByTagName("locale");
            el = (Element)list.item(0);
            mLocale = el.getFirstChild().getNodeValue();

            list = root.getElementsByTagName("tbhome");
            el = (Element)list.item(0);
            mTBHome = el.getFirstChild().getNodeValue();
            
            list = root.getElementsByTagName("width");
            el = (Element)list.item(0);
            // A non-numeric width or height throws NumberFormatException, which is also caught
            // below.
            mWidth = Integer.parseInt(el.getFirstChild().getNodeValue());            

            list = root.getElementsByTagName("height");
            el = (Element)list.item(0);
            mHeight = Integer.parseInt(el.getFirstChild().getNodeValue());

            list = root.getElementsByTagName("type");
            el = (Element)list.item(0);
            mTypeStr = el.getFirstChild().getNodeValue();
            // The comparison is exact and case-sensitive, so "Gauge" produces a chart.
            if (mTypeStr.equals("gauge") == true) { // If it is not gauge, it should be chart
                mIsGauge = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Analyze the string <code>mLocale</code> and return an array of 2 strings, the language and country code:
     * 0:language code e.g. ja, 1:country code e.g. JP (for Japanese)
     * 
     * @return an array containing 2 strings
     */
    private String[] getLanguageLocale() {
        // An underscore is looked for first, a dash second: "en_US" gives pos 2 and the parts "en"
        // and "US"; "ja-JP" finds no underscore, then a dash at pos 2, giving "ja" and "JP".
        String localeStr = mLocale.trim(); // "ja-JP"; "en_US";
        int pos = localeStr.indexOf("_");
        if (pos < 0) {
            // assume "-" is used as a separator
            pos = localeStr.indexOf("-");
        }
        String[] localeParts = new String[2];
        // With neither separator, pos is -1 and substring throws, which generate catches and logs.
        // The country part is everything after the first separator, so "zh_Hant_TW" yields
        // "Hant_TW".
        localeParts[0] = localeStr.substring(0, pos);  // Language code
        localeParts[1] = localeStr.substring(pos + 1); // Country code
        return localeParts;
    }
}
