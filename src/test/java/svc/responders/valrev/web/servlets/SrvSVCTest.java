/*
 * Drives the SrvSVC servlet through Spring mock requests, while a UDP socket on port 1162 collects
 * the traps the servlet sends. The class setup initialises the servlet before the back office
 * starts, so it captures the traps of a failed start. It then starts the back office, so the tests
 * and a second init run against a working broker. Traps are matched by substring on each raw
 * datagram read as ISO-8859-1.
 */
package svc.responders.valrev.web.servlets;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;

import java.net.*;
import java.util.*;

import org.bouncycastle.cert.ocsp.*;
import org.junit.*;
import org.springframework.mock.web.*;

import stubs.BackOffice;

public class SrvSVCTest {

    private static final SrvSVC servlet = new SrvSVC();

    private static DatagramSocket manager;

    private static List<String> trapsSansBackOffice;

    @BeforeClass
    public static void demarrer() throws Exception {
        manager = new DatagramSocket(1162);
        // Each receive waits at most 300 ms, so initialiser stops collecting after 300 ms with no
        // datagram.
        manager.setSoTimeout(300);
        // This order matters: this init runs before BackOffice.demarrer, so these traps report the
        // failed connections.
        trapsSansBackOffice = initialiser();
        BackOffice.demarrer();
    }

    private static List<String> initialiser() throws Exception {
        servlet.init(new MockServletConfig());
        List<String> traps = new ArrayList<>();
        DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
        try {
            while (true) {
                manager.receive(p);
                // Only the first getLength bytes belong to this datagram. ISO-8859-1 maps each
                // byte to one char, so ASCII names inside the payload stay readable.
                traps.add(new String(p.getData(), 0, p.getLength(), ISO_8859_1));
            }
        } catch (SocketTimeoutException fin) {
            // The timeout is the normal exit and returns whatever was gathered.
            return traps;
        }
    }

    private static void assertTrap(List<String> traps, String objet, String message) {
        // A trap matches only when a single datagram contains both strings. The concatenation
        // serves as the failure message.
        assertTrue(objet + message, traps.stream().anyMatch(t -> t.contains(objet) && t.contains(message)));
    }

    private static MockHttpServletResponse poster(String type, String corps) throws Exception {
        MockHttpServletRequest requete = new MockHttpServletRequest("POST", "/");
        requete.setContentType(type);
        requete.setContent(corps.getBytes(ISO_8859_1));
        MockHttpServletResponse reponse = new MockHttpServletResponse();
        servlet.service(requete, reponse);
        return reponse;
    }

    @Test
    public void initSignaleChaqueServiceParTrap() throws Exception {
        for (String objet : List.of("VALREV", "VERCAC", "VERCER")) {
            assertTrap(trapsSansBackOffice, objet, "connexion" + objet.toLowerCase());
        }
        assertTrap(trapsSansBackOffice, "SVCResponder", "init");
        List<String> traps = initialiser();
        for (String objet : List.of("PILOTE", "VALREV", "VERCAC", "VERCER", "BDfrontoffice", "SVCResponder")) {
            assertTrap(traps, objet, objet + "OK");
        }
    }

    @Test
    public void ocspBonPourChaqueCertificat() throws Exception {
        byte[] der = getClass().getResourceAsStream("/ocsp-req.der").readAllBytes();
        // Reading the DER as ISO-8859-1 and having poster re-encode it the same way gives back the
        // original bytes, since that charset maps all 256 byte values.
        MockHttpServletResponse reponse = poster("application/ocsp-request", new String(der, ISO_8859_1));
        assertEquals("application/ocsp-response", reponse.getContentType());
        OCSPResp ocsp = new OCSPResp(reponse.getContentAsByteArray());
        assertEquals(OCSPResp.SUCCESSFUL, ocsp.getStatus());
        // Expecting 2 relies on ocsp-req.der holding two certificate requests, each answered by
        // the back office.
        assertEquals(2, ((BasicOCSPResp) ocsp.getResponseObject()).getResponses().length);
    }

    @Test
    public void svcRenvoieLaRequete() throws Exception {
        MockHttpServletResponse reponse = poster("application/svc-request", "<svc/>");
        assertEquals("application/svc-response", reponse.getContentType());
        assertEquals("<svc-response><svc/></svc-response>", reponse.getContentAsString());
    }

    @Test
    public void corpsVideTypeInconnuOuSansReponse() throws Exception {
        // Expected codes: an empty body gives 411 and an unknown content type gives 406. An
        // unreadable OCSP body gives 500, because the back office sends no answer and the wait
        // ends empty.
        assertEquals(411, poster("application/ocsp-request", "").getStatus());
        assertEquals(406, poster("text/xml", "<a/>").getStatus());
        assertEquals(500, poster("application/ocsp-request", "illisible").getStatus());
    }
}
