/*
 * Builds request bodies with WebDataObject's static methods, parses each as JSON and checks the
 * act and the wire keys: login's positional arguments land under userid, passwd, join_type, ver,
 * gadid and rooting, and a null uid drops its key.
 */
package welbevik.kr.co.supercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;

/** The request bodies every job sends: the act and the wire keys the server reads. */
public class WebDataObjectTest {

    @Test
    public void loginBodyCarriesActAndWireKeys() throws Exception {
        JSONObject body = new JSONObject(WebDataObject.checkLogin("user1", "pw12", "N", "dev", "1.0",
                "model", "a@b.c", "gad", "serial", "mac", Boolean.FALSE));

        assertEquals("login", body.getString("act"));
        assertEquals("user1", body.getString("userid"));
        assertEquals("pw12", body.getString("passwd"));
        assertEquals("N", body.getString("join_type"));
        assertEquals("1.0", body.getString("ver"));
        assertEquals("gad", body.getString("gadid"));
        assertFalse(body.getBoolean("rooting"));
    }

    @Test
    public void nullArgumentLeavesItsKeyOut() throws Exception {
        JSONObject body = new JSONObject(WebDataObject.customParamsActAndUid("game_list", null));

        assertEquals("game_list", body.getString("act"));
        // org.json's has() is true for a key holding JSONObject.NULL, so this shows the key is
        // left out, not sent as null.
        assertFalse(body.has("uid"));
        assertEquals(WebDataObject.getIntro(), WebDataObject.customParamsAct("intro"));
    }
}
