/*
 * Checks that SDP JSON bodies become the sdk's exceptions or objects. An error envelope fills an
 * exception's code, message and additional map. An EPG list body that carries an error must throw
 * rather than yield an empty list. A paged list fills EPG objects and the parser's total count.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.SdpHttpUnauthorizedException;
import tv.caldalin.android.sdk.sdp.internal.parsers.ParserException;
import tv.caldalin.android.sdk.sdp.objects.EPG;

public class JacksonParsersTest {

    /**
     * Wraps the text as a UTF-8 byte stream, the input that both the exception constructor and the
     * parsers read.
     */
    private static InputStream json(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void errorEnvelopeBecomesTheClientsException() throws Exception {
        // The additional map holds strings, so the retry value is compared with "1", not with the
        // number 1.
        String body = "{\"error\":{\"code\":101,\"message\":\"Session expired\",\"additional\":{\"retry\":\"1\"}}}";
        try {
            // Building the exception from the body is expected to throw a filled instance of its
            // own type; reaching fail means the constructor returned normally.
            new SdpHttpUnauthorizedException(json(body));
            fail("no exception");
        } catch (SdpHttpUnauthorizedException e) {
            assertEquals(Integer.valueOf(101), e.getCode());
            assertEquals("Session expired", e.getMessage());
            assertEquals("1", e.getAdditional().get("retry"));
        }
        // A list request answered with an error is an error, not an empty list.
        try {
            new JacksonEPGParser().parse(json(body));
            fail("no exception");
        } catch (SdpException expected) {
        }
    }

    @Test
    public void listErrorEnvelopeKeepsTheServersCodeAndMessage() throws Exception {
        try {
            // The code and message appear both at the top level and inside error; the thrown
            // exception must carry 404 and the server's text either way.
            new JacksonEPGParser().parse(json("{\"code\":404,\"message\":\"No such channel\","
                    + "\"error\":{\"code\":404,\"message\":\"No such channel\"}}"));
            fail("no exception");
        } catch (SdpException e) {
            assertEquals(Integer.valueOf(404), e.getCode());
            assertEquals("No such channel", e.getMessage());
        }
    }

    @Test
    public void pagedListEnvelopeBecomesObjects() throws Exception {
        JacksonEPGParser parser = new JacksonEPGParser();
        // The body also has fields the parser must tolerate: a skip object, an extra top-level
        // array and a null list entry. Only the one real entry may come back.
        List<EPG> epgs = parser.parse(json("{\"result\":{\"totalCount\":12,\"skip\":{\"a\":[1]},\"list\":["
                + "{\"id\":7,\"name\":\"News\",\"chId\":3,\"sdate\":1700000000,\"fdate\":1700003600,"
                + "\"recordable\":1,\"blackOut\":0},null]},\"other\":[1,2]}"));

        assertEquals(12, parser.getTotalCount());
        assertEquals(1, epgs.size());
        EPG epg = epgs.get(0);
        assertEquals(Long.valueOf(7), epg.getId());
        assertEquals(Long.valueOf(3), epg.getChannelId());
        // sdate is in seconds and the date in milliseconds: 1700000000 × 1000 = 1700000000000.
        assertEquals(1700000000000L, epg.getStartDate().getTime());
        assertEquals(1700003600000L, epg.getEndDate().getTime());
        // recordable 1 becomes TRUE and blackOut 0 becomes FALSE.
        assertEquals(Boolean.TRUE, epg.getRecordable());
        assertEquals(Boolean.FALSE, epg.getBlackOutEnabled());

        try {
            // A list given as an object instead of an array must fail with ParserException.
            new JacksonEPGParser().parse(json("{\"result\":{\"list\":{\"id\":7}}}"));
            fail("no exception");
        } catch (ParserException expected) {
        }
    }
}
