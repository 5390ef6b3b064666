package stubs;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import javax.jms.JMSContext;
import javax.jms.Message;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.ocsp.*;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in du back office, un autre programme: broker ActiveMQ et service PILOTE. OCSP: reponse signee,
 * good pour chaque certificat; autre requete: renvoyee dans svc-response; requete illisible: rien.
 */
public class BackOffice {

    public static void main(String[] args) throws Exception {
        demarrer();
        Thread.currentThread().join();
    } // fin du main

    public static void demarrer() throws Exception {
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.addConnector("tcp://localhost:61616");
        broker.start();
        KeyPair cles = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        JMSContext contexte = new ActiveMQConnectionFactory("vm://localhost").createContext();
        contexte.createConsumer(contexte.createQueue("PILOTE")).setMessageListener(m -> {
            try {
                contexte.createProducer().send(m.getJMSReplyTo(), repondre(m, cles));
            } catch (Exception illisible) {
            }
        });
    } // fin du demarrer

    private static byte[] repondre(Message m, KeyPair cles) throws Exception {
        byte[] requete = m.getBody(byte[].class);
        if (!"application/ocsp-request".equals(m.getStringProperty("type"))) {
            return ("<svc-response>" + new String(requete, ISO_8859_1) + "</svc-response>").getBytes(ISO_8859_1);
        }
        BasicOCSPRespBuilder reponse = new BasicOCSPRespBuilder(new RespID(new X500Name("CN=BackOffice")));
        for (Req r : new OCSPReq(requete).getRequestList()) {
            reponse.addResponse(r.getCertID(), CertificateStatus.GOOD);
        }
        return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
                reponse.build(new JcaContentSignerBuilder("SHA256withRSA").build(cles.getPrivate()), null, new Date()))
                .getEncoded();
    } // fin du repondre
} // fin de la classe BackOffice
