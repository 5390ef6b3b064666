package svc.responders.ejbservice;

public class ValrevService {

    public ValrevService() {
        PiloteService.connecter().close();
    } // fin du constructeur
} // fin de la classe ValrevService
