package com.mellevel.www.mellevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * Starts the stand-in back end (stubs/server) once for the whole test JVM, as a child process;
 * what it prints, such as the mails it would send, goes to target/serveur.log.
 */
final class ServeurDeTest {
    static final File JOURNAL = new File("target/serveur.log");

    private ServeurDeTest() {
    }

    static synchronized void demarrer() throws Exception {
        if (System.getProperty("serveur.demarre") != null) return;
        Process serveur = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StandInServer.java",
                "stubs/server/donnees.txt", "target/tls/serveur.p12", "changeit").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(serveur::destroy));
        BufferedReader sortie = new BufferedReader(new InputStreamReader(serveur.getInputStream()));
        PrintWriter journal = new PrintWriter(new FileWriter(JOURNAL), true);
        String ligne;
        while ((ligne = sortie.readLine()) != null && !ligne.contains("ready")) journal.println(ligne);
        if (ligne == null) throw new IllegalStateException("the stand-in server did not start, see " + JOURNAL);
        Thread suite = new Thread(() -> sortie.lines().forEach(journal::println));
        suite.setDaemon(true);
        suite.start();
        System.setProperty("serveur.demarre", "1");
    }

    // Changes a member's setting on the stand-in, as if he had changed it elsewhere
    static void reglage(String pseudo, String cle, String valeur) throws Exception {
        java.net.HttpURLConnection requete = (java.net.HttpURLConnection) new java.net.URL(
                "https://www.app.example/reglage?pseudo=" + pseudo + "&cle=" + cle + "&valeur=" + valeur).openConnection();
        if (requete.getResponseCode() != 200) throw new IllegalStateException("setting refused");
    }
}
