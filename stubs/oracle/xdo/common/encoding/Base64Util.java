// Stand-in: the library's Base64 codec is not to be had here. This one hands on to java.util.Base64.
package oracle.xdo.common.encoding;

import java.util.Base64;

public class Base64Util {

    public static byte[] decode(String str) {
        return Base64.getDecoder().decode(str);
    }
}
