package svc.responders.ejbservice;

public class VercacService {

    public VercacService() {
        PiloteService.connecter().close();
    } // fin du constructeur
} // fin de la classe VercacService
