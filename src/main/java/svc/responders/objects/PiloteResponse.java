package svc.responders.objects;

public class PiloteResponse {

    private final String contentType;

    private final byte[] rp;

    public PiloteResponse(String contentType, byte[] rp) {
        this.contentType = contentType;
        this.rp = rp;
    } // fin du constructeur

    public String getContentType() {
        return contentType;
    } // fin du getContentType

    public byte[] getRp() {
        return rp;
    } // fin du getRp

    public int getContentLength() {
        return rp.length;
    } // fin du getContentLength
} // fin de la classe PiloteResponse
