/*
 * Mutable holder for one chat row as ChatArrayAdapter uses it. left picks the bubble side and the
 * tap routing, message is HTML, dateg/dategb and dated/datedb fill the two label pairs, and
 * alerte/codealerte choose a detail screen.
 */
package com.mellevel.www.mellevel;

public class ChatMessage {
    public boolean left;
    public String message;
    public String dateg;
    public String dated;
    public String dategb;
    public String datedb;
    public String couleursexe;
    public String couleurami;
    public String alerte;
    public String codealerte;

    /**
     * All strings should be non-null, because the adapter calls length() on them.
     */
    public ChatMessage(boolean left, String message, String dateg, String dated, String dategb, String datedb,String couleursexe,String couleurami,String alerte,String codealerte) {

        super();
        this.left = left;
        this.message = message;
        this.dateg = dateg;
        this.dated = dated;
        this.dategb = dategb;
        this.datedb = datedb;
        this.couleursexe = couleursexe;
        this.couleurami = couleurami;
        this.alerte = alerte;
        this.codealerte = codealerte;
    }
}
