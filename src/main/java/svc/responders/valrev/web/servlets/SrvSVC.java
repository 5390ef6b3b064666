package svc.responders.valrev.web.servlets;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import svc.common.crypto.Crypto;
import svc.common.environment.Environment;
import svc.common.log.Loginitializer;
import svc.common.snmp.SnmpTrapper;
import svc.common.tools.DBSource;
import svc.responders.ejbservice.PiloteService;
import svc.responders.ejbservice.ValrevService;
import svc.responders.ejbservice.VercacService;
import svc.responders.ejbservice.VercerService;
import svc.responders.objects.PiloteResponse;

public class SrvSVC extends HttpServlet {

    private static Logger logger;

    private static boolean DEBUG = false;

    private static boolean INFO = false;

    private Properties properties = null;

    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        Exception ex_log4j = null;
        try {
            Loginitializer.init("svc-responders");
        } catch (Exception e) {
            ex_log4j = e;
        } // fin du bloc try-catch
        logger = Logger.getLogger( SrvSVC.class );
        if (ex_log4j != null && logger != null) {
            logger.error("log4j init failure", ex_log4j);
        } // fin du bloc if
        // Both flags are read once here and kept in statics, so a log level changed at run time is
        // not picked up until the next init.
        DEBUG = logger.isDebugEnabled();
        INFO =logger.isInfoEnabled();
        if (ex_log4j != null && logger != null) {
            logger.error("log4j init failure", ex_log4j);
        } // fin du bloc if

        // initialisation de l'environnement du serveur
        boolean flagInitInvalide = false;
        properties = new Properties();
        Enumeration e = config.getInitParameterNames();
        // creation de la liste des parametres de la servlet
        while (e.hasMoreElements()) {
            String parametre = (String)e.nextElement();
            properties.setProperty(parametre,
                                   config.getInitParameter(parametre));
        } // fin du while
        // initialisation interne
        // 1) environnement
        try {
            Environment.getInstance();
        } catch (MissingResourceException ex_env) {
            logger.fatal("impossible d'initialiser l'environnement, v\u00e9rifier svc.properties");
            flagInitInvalide = true;
        }
        // 2) cryptographie
        Crypto crypto = Crypto.getInstance();
        // When Crypto cannot be built, the database and the four services are not probed; the
        // overall SVCResponder trap still goes out.
        if (crypto == null) {
            logger.fatal("impossible d'instancier au demarrage l'objet Crypto: v\u00e9rifier svc-crypto.properties, certificats serveur, les librairies.");
            // The flag only selects which SNMP traps go out; init still returns normally and the
            // servlet stays in service.
            flagInitInvalide = true;
            (new SnmpTrapper()).trap("SIGREP","connexionsigrep",2);
        } else {
            // 3) Connexion base front office
            (new SnmpTrapper()).trap("SIGREP","SIGREPOK",0);
            // The connection is opened only to prove the front office base is reachable, then
            // closed at once.
            Connection con = DBSource.getFrontOfficeConnection();
	        if (con != null) {
                (new SnmpTrapper()).trap("BDfrontoffice","BDfrontofficeOK",0);
                DBSource.close(con);
                con = null;
            } else {
                flagInitInvalide = true;
            } // fin du if (con != null)
            // connexion pilote
            try {
                // The instance is discarded; constructing it only checks that the service can be
                // reached.
                new PiloteService();
                (new SnmpTrapper()).trap("PILOTE","PILOTEOK",0);
            } catch (Exception ex_jms) {
                flagInitInvalide = true;
                (new SnmpTrapper()).trap("PILOTE","connexionpilote",2);
            }
            // connexion valrev
            try {
                new ValrevService();
                (new SnmpTrapper()).trap("VALREV","VALREVOK",0);
            } catch (Exception ex_jms) {
                flagInitInvalide = true;
                (new SnmpTrapper()).trap("VALREV","connexionvalrev",2);
            }
            // connexion vercac
            try {
                new VercacService();
                (new SnmpTrapper()).trap("VERCAC","VERCACOK",0);
            } catch (Exception ex_jms) {
                flagInitInvalide = true;
                (new SnmpTrapper()).trap("VERCAC","connexionvercac",2);
            }
            // connexion vercer
            try {
                new VercerService();
                (new SnmpTrapper()).trap("VERCER","VERCEROK",0);
            } catch (Exception ex_jms) {
                flagInitInvalide = true;
                (new SnmpTrapper()).trap("VERCER","connexionvercer",2);
            }
        }  // fin du if (crypto == null)
        // saisie globale du statut d'initialisation du servlet
        if(flagInitInvalide) {
           (new SnmpTrapper()).trap("SVCResponder","init",2);
        } else {
           (new SnmpTrapper()).trap("SVCResponder","SVCResponderOK",0);
        }
    } // fin du init

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
        pilote (request,response);
    } // fin du doPost

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
        pilote (request,response);
    } // fin du doGet

    private void pilote(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {
        // lecture du header
        String type = request.getContentType();
        // The value is -1 when the length is unknown; only an explicit 0 is rejected below.
        int taille = request.getContentLength();
        ServletInputStream sis = request.getInputStream();
        // A new PiloteService is built for every request, not shared from init.
        PiloteService pilote = new PiloteService();
        PiloteResponse sortie = null;
        long stop = 0;
        long start = 0;
        // The start time is taken only when info logging is on, since the elapsed time is logged
        // only then.
        if(INFO){
            start = System.currentTimeMillis();
        }
        if (taille == 0) { // verifie si une requete a ete envoyee
            response.sendError(HttpServletResponse.SC_LENGTH_REQUIRED,
                               "Requete de taille nulle (HTTP 411) ");
            return;
        } // fin si le formulaire est vide -> erreur 411 411 = s_length_required
        // The whole header is compared, ignoring case, so a type carrying parameters such as a
        // charset gets the 406 answer.
        if (type != null && type.equalsIgnoreCase("application/ocsp-request")) {
            // The "dc" query parameter goes only to OCSP requests and may be null when absent.
            sortie = pilote.ocspRequest(sis, type, taille,
                                        request.getParameter("dc"));
        } else if (type != null && type.equalsIgnoreCase("application/svc-request")) {
            sortie = pilote.xmlRequest(sis, type, taille);
        } else {
            // erreur si le type de contenu n'est pas le bon
            response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
                               "Mauvais Type de contenu  (HTTP 406)");
            return;
        } // fin si type != ocsp-request OU type != xml
        // analyse du "self frame" resultat.
        if (sortie != null) {
            String rpType = sortie.getContentType();
            int rpTaille = sortie.getContentLength();

            byte[] rpData = sortie.getRp();

            OutputStream os = response.getOutputStream();

            // Headers are set before the body is written, because writing may commit the response.
            response.setContentType(rpType);
            // The declared length comes from the response object, so it has to match the size of
            // the byte array.
            response.setContentLength(rpTaille);
            os.write(rpData);
            os.flush();
        } else {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                               "Erreur interne du serveur (HTTP 500)");
        } // fin du bloc if-else pour la sortie
        if(INFO){
            stop = System.currentTimeMillis();
            long elapsed = stop - start;
            // Elapsed time in milliseconds, covering both the service call and the write of the
            // answer.
            logger.info(new Long(elapsed));
        }
    } // la reponse a ete envoyee ...fin de la fonction ...
} // fin de la classe SrvSVC
