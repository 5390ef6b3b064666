/*
 * Sends requests over JMS to the PILOTE queue on the broker at jms.url and waits for the answer on
 * a temporary queue. Each request opens and closes its own context. The constructor opens and
 * closes one, so creating the service throws when the broker can't be reached, and ValrevService,
 * VercacService and VercerService make the same check through connecter.
 */
package svc.responders.ejbservice;

import java.io.IOException;
import java.io.InputStream;

import javax.jms.JMSContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TemporaryQueue;

import org.apache.activemq.ActiveMQConnectionFactory;

import svc.common.environment.Environment;
import svc.responders.objects.PiloteResponse;

public class PiloteService {

    public PiloteService() {
        connecter().close();
    } // fin du constructeur

    static JMSContext connecter() {
        return new ActiveMQConnectionFactory(Environment.getInstance().getProperty("jms.url")).createContext();
    } // fin du connecter

    public PiloteResponse ocspRequest(InputStream is, String type, int taille, String dc) throws IOException {
        return envoyer(is, type, dc, "application/ocsp-response");
    } // fin du ocspRequest

    public PiloteResponse xmlRequest(InputStream is, String type, int taille) throws IOException {
        return envoyer(is, type, null, "application/svc-response");
    } // fin du xmlRequest

    /** envoie la requete a la file PILOTE; null sans reponse en jms.timeout ms */
    private PiloteResponse envoyer(InputStream is, String type, String dc, String typeReponse) throws IOException {
        // Closing the context at the end of the block also removes the temporary queue, so an
        // answer that arrives after the wait has nowhere to land.
        try (JMSContext contexte = connecter()) {
            TemporaryQueue retour = contexte.createTemporaryQueue();
            // The reply-to header tells the PILOTE consumer where to answer, and the type property
            // carries the content type given by the caller.
            contexte.createProducer().setProperty("type", type).setProperty("dc", dc).setJMSReplyTo(retour)
                    .send(contexte.createQueue("PILOTE"), is.readAllBytes());
            long delai = Long.parseLong(Environment.getInstance().getProperty("jms.timeout"));
            // receive waits at most jms.timeout milliseconds and gives null when nothing came, and
            // envoyer returns that null as is. By JMS rules, a value of 0 would wait without
            // limit.
            Message reponse = contexte.createConsumer(retour).receive(delai);
            return reponse == null ? null : new PiloteResponse(typeReponse, reponse.getBody(byte[].class));
        } catch (JMSException e) {
            // Only the checked JMSException is wrapped here. The unchecked JMSRuntimeException
            // thrown by the JMSContext calls passes through unwrapped.
            throw new IOException(e);
        }
    } // fin du envoyer
} // fin de la classe PiloteService
