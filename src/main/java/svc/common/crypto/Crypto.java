package svc.common.crypto;

import java.security.KeyStore;
import java.util.Objects;
import java.util.Properties;

import org.apache.log4j.Logger;

// certificat et cle du serveur; getInstance donne null, la raison loggee, s'il en manque un
public class Crypto {

    private static final Logger logger = Logger.getLogger(Crypto.class);

    private final KeyStore.PrivateKeyEntry certificatEtCle;

    private Crypto(KeyStore.PrivateKeyEntry certificatEtCle) {
        this.certificatEtCle = certificatEtCle;
    } // fin du constructeur

    public static Crypto getInstance() {
        try {
            Properties p = new Properties();
            p.load(Crypto.class.getResourceAsStream("/svc-crypto.properties"));
            char[] mdp = p.getProperty("keystore.password").toCharArray();
            KeyStore ks = KeyStore.getInstance(p.getProperty("keystore.type"));
            ks.load(Crypto.class.getResourceAsStream("/" + p.getProperty("keystore.file")), mdp);
            return new Crypto((KeyStore.PrivateKeyEntry) Objects.requireNonNull(ks.getEntry(
                    p.getProperty("keystore.alias"), new KeyStore.PasswordProtection(mdp)), "certificat et cle absents"));
        } catch (Exception e) {
            logger.error("lecture de svc-crypto.properties ou du keystore impossible", e);
            return null;
        }
    } // fin du getInstance
} // fin de la classe Crypto
