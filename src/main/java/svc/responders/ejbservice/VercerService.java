package svc.responders.ejbservice;

public class VercerService {

    public VercerService() {
        PiloteService.connecter().close();
    } // fin du constructeur
} // fin de la classe VercerService
