/*
 * Checks SignUtil.sign against a SHA-1 computed here. The expected input is the non-empty fields
 * other than sign, written as key=value, sorted and joined with &, then followed by key= and
 * SignUtil.appKey. The digest is compared as upper-case hex.
 */
package app.pay.core;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUtilTest {

    static String sha1(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        // %040X pads the unsigned digest to 40 upper-case hex digits, so leading zero bytes are
        // kept.
        return String.format("%040X", new BigInteger(1, digest));
    }

    @Test
    public void signsSortedNonEmptyValuesWithTheKey() throws Exception {
        SignUtil.appKey = "k";
        // The sorted entries are a0=1, a1=x, a=y, because 0 and 1 sort before =. b is dropped for
        // its empty value and sign for its name.
        JSONObject req = new JSONObject().put("a1", "x").put("b", "").put("a0", 1).put("sign", "old").put("a", "y");
        assertEquals(sha1("a0=1&a1=x&a=y&key=k"), SignUtil.sign(req));
    }

    @Test
    public void nothingToSignGivesEmpty() throws Exception {
        SignUtil.appKey = "k";
        assertEquals("", SignUtil.sign(new JSONObject()));
        // When nothing is left after dropping sign and empty values, the result is an empty
        // string, not a digest of key=k alone.
        assertEquals("", SignUtil.sign(new JSONObject().put("sign", "x").put("a", "")));
    }
}
