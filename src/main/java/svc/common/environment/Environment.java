package svc.common.environment;

import java.util.ResourceBundle;

public class Environment {

    private static Environment instance = null;

    private final ResourceBundle proprietes = ResourceBundle.getBundle("svc");

    public static synchronized Environment getInstance() {
        if (instance == null) {
            instance = new Environment();
        }
        return instance;
    } // fin du getInstance

    public String getProperty(String cle) {
        return proprietes.getString(cle);
    } // fin du getProperty
} // fin de la classe Environment
