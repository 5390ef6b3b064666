package svc.common.log;

import java.net.URL;
import java.util.Objects;

import org.apache.log4j.PropertyConfigurator;

public class Loginitializer {

    public static void init(String nom) {
        URL url = Loginitializer.class.getResource("/" + nom + "-log4j.properties");
        PropertyConfigurator.configure(Objects.requireNonNull(url, nom + "-log4j.properties absent"));
    } // fin du init
} // fin de la classe Loginitializer
