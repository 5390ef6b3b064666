/*
 * Opens connections to the front office database from the frontoffice.url, user and password
 * entries of the svc bundle, and closes them, logging each failure instead of throwing it.
 */
package svc.common.tools;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.log4j.Logger;

import svc.common.environment.Environment;

public class DBSource {

    private static final Logger logger = Logger.getLogger(DBSource.class);

    /**
     * Gives null on any failure, including a missing property, so callers must test the result.
     */
    public static Connection getFrontOfficeConnection() {
        try {
            Environment env = Environment.getInstance();
            return DriverManager.getConnection(env.getProperty("frontoffice.url"),
                    env.getProperty("frontoffice.user"), env.getProperty("frontoffice.password"));
        } catch (Exception e) {
            logger.error("connexion a la base front office impossible", e);
            return null;
        }
    } // fin du getFrontOfficeConnection

    /**
     * A null connection raises NullPointerException, which is caught and logged like a failed
     * close.
     */
    public static void close(Connection con) {
        try {
            con.close();
        } catch (Exception e) {
            logger.error("fermeture de la connexion impossible", e);
        }
    } // fin du close
} // fin de la classe DBSource
