/*
 * Plain holder for one list row made of string fields, each with its own getter and setter and no
 * other logic. toString returns reporterName, so any code that turns a row into text, such as an
 * ArrayAdapter, shows that field.
 */
package com.mellevel.www.mellevel;

public class ListItem {
    /**
     * Every field starts null; there is no constructor, so values come only from the setters.
     */
    private String url;
    private String headline;
    private String reporterName;
    private String date;
    private String pseudo;
    private String age;
    /**
     * val3 to val9, va20 and va21 carry no meaning in this class beyond being stored and returned.
     */
    private String val3, val4, val5, val7, val8, val9;
    private String va20, va21;
    private String sexe;
    private String couleurhomme, couleurfemme, couleuramis, dateorigine, nouvsortie, numsortie, dateinscr, numdiscussion;

    /**
     * getVa21 and setVal8 are public while most val and va accessors are package-private, so code
     * outside this package can read va21 and write val8 but not the reverse.
     */
    public String getVa21() {
        return va21;
    }

    void setVa21(String _va21) {
        this.va21 = _va21;
    }

    String getVa20() {
        return va20;
    }

    void setVa20(String _va20) {
        this.va20 = _va20;
    }

    String getVal9() {
        return val9;
    }

    void setVal9(String _val9) {
        this.val9 = _val9;
    }

    String getVal8() {
        return val8;
    }

    public void setVal8(String _val8) {
        this.val8 = _val8;
    }

    String getVal7() {
        return val7;
    }

    void setVal7(String _val7) {
        this.val7 = _val7;
    }

    String getVal5() {
        return val5;
    }

    void setVal5(String _val5) {
        this.val5 = _val5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getReporterName() {
        return reporterName;
    }

    public void setReporterName(String reporterName) {
        this.reporterName = reporterName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPseudo() {
        return pseudo;
    }

    public void setPseudo(String _pseudo) {
        this.pseudo = _pseudo;
    }

    /**
     * Numbered accessors map to fields by hand: get1/set1 use age, get2/set2 use sexe, get3/set3
     * use val3 and get4/set4 use val4.
     */
    public String get1() {
        return age;
    }

    public String get3() {
        return val3;
    }

    public String get4() {
        return val4;
    }

    public void set1(String _age) {
        this.age = _age;
    }

    public void set3(String _val3) {
        this.val3 = _val3;
    }

    public void set4(String _val4) {
        this.val4 = _val4;
    }

    public String get2() {
        return sexe;
    }

    public void set2(String _sexe) {
        this.sexe = _sexe;
    }


    public String getcouleurhomme() {
        return couleurhomme;
    }

    public void setcouleurhomme(String _couleurhomme) {
        this.couleurhomme = _couleurhomme;
    }

    public String getcouleurfemme() {
        return couleurfemme;
    }

    public void setcouleurfemme(String _couleurfemme) {
        this.couleurfemme = _couleurfemme;
    }

    public String getcouleuramis() {
        return couleuramis;
    }

    /**
     * dateorigine, nouvsortie, numsortie, dateinscr and numdiscussion are read here and written by
     * the setters further down.
     */
    public String getdateorigine() {
        return dateorigine;
    }

    public String getNouvsortie() {
        return nouvsortie;
    }

    public String getNumsortie() {
        return numsortie;
    }

    public String getDateinscr() {
        return dateinscr;
    }

    public String getNumdiscussion() {
        return numdiscussion;
    }

    public void setcouleuramis(String _couleuramis) {
        this.couleuramis = _couleuramis;
    }

    public void setDateorigine(String _dateorigine) {
        this.dateorigine = _dateorigine;
    }

    public void setNouvsortie(String _nouvsortie) {
        this.nouvsortie = _nouvsortie;
    }

    public void setNumsortie(String _numsortie) {
        this.numsortie = _numsortie;
    }

    public void setDateinscr(String _dateinscr) {
        this.dateinscr = _dateinscr;
    }

    public void setNumdiscussion(String _numdiscussion) {
        this.numdiscussion = _numdiscussion;
    }

    /**
     * A row whose reporterName was never set returns null here.
     */
    @Override
    public String toString() {
        return reporterName;
    }

}
