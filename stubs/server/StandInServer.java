/*
 * Stand-in for the app's back end, which cannot be had: a small HTTPS server (JDK only) that
 * answers the https://...example/...php addresses and the photo addresses the app names. Every
 * answer is computed from the seed data file and from the requests (registration, profile edits,
 * sent messages, deletions, circle changes are kept in memory). The hosts file stubs/hosts points
 * the app's host names at this machine.
 *
 *   java stubs/server/StandInServer.java stubs/server/donnees.txt <keystore.p12> <password> [port]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static final ZoneId PARIS = ZoneId.of("Europe/Paris");
    static final DateTimeFormatter JOUR = DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.FRENCH);
    static final DateTimeFormatter COURT = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.FRENCH);
    static final DateTimeFormatter HEURE = DateTimeFormatter.ofPattern("HH:mm");
    static final String NO_MORE_DATA = "2121329528";
    static final int PAGE = 4;
    static final String TRANSPARENT = "00FFFFFF";
    static final String[] ALERT_KEYS = alertKeys();

    static class Zone { String code, name, city; }

    static class Member {
        String zone, pseudo, password, firstName, sex, birth, email, photo, presentation, interests, limits, availability;
        LocalDateTime registered, lastVisit;
        boolean online, contact;
        Set<String> friends = new HashSet<>(), enemies = new HashSet<>();
        List<String> cities = new ArrayList<>();
        Map<String, String> settings = new HashMap<>();
    }

    static class Outing {
        String number, zone, title, organiser, time, place, description;
        LocalDateTime date, created;
        int km;
        Map<String, Integer> participants = new LinkedHashMap<>();
        List<String[]> photos = new ArrayList<>();
    }

    static class Idea {
        String number, zone, title, author, description;
        LocalDateTime start, end, created;
        int km;
        Set<String> followers = new HashSet<>();
    }

    static class Message {
        long id;
        String conversation, from, to, subject, text, alert, target;
        LocalDateTime date;
        boolean read;
        Set<String> hiddenFor = new HashSet<>();
    }

    static class Discussion {
        String number, zone, title, author, theme;
        LocalDateTime date;
    }

    static class Post { String discussion, author, text; LocalDateTime date; }

    static class Circle {
        String id, zone, name, owner;
        LocalDateTime created;
        List<String> members = new ArrayList<>();
    }

    final Map<String, Zone> zones = new LinkedHashMap<>();
    final List<Member> members = new ArrayList<>();
    final Map<String, String> defaults = new HashMap<>();
    final List<Outing> outings = new ArrayList<>();
    final List<Idea> ideas = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Discussion> discussions = new ArrayList<>();
    final List<Post> posts = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    final Map<String, String> smileys = new LinkedHashMap<>();

    final Path photo;

    StandInServer(Path data, Path photo) throws IOException {
        this.photo = photo;
        LocalDate today = LocalDate.now(PARIS);
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "zone": {
                    Zone z = new Zone();
                    z.code = f[1]; z.name = f[2]; z.city = f[3];
                    zones.put(z.code, z);
                    break;
                }
                case "defaut":
                    for (int i = 1; i < f.length; i++) defaults.put(f[i].substring(0, f[i].indexOf('=')), f[i].substring(f[i].indexOf('=') + 1));
                    break;
                case "membre": {
                    Member m = new Member();
                    m.zone = f[1]; m.pseudo = f[2]; m.password = f[3]; m.firstName = f[4]; m.sex = f[5]; m.birth = f[6]; m.email = f[7];
                    m.registered = day(today, f[8], "10:00"); m.lastVisit = day(today, f[9], "10:00"); m.photo = f[10];
                    m.online = f[11].equals("1"); m.contact = f[12].equals("1");
                    m.presentation = f[13]; m.interests = f[14]; m.limits = f[15]; m.availability = f[16];
                    members.add(m);
                    break;
                }
                case "ami": member(f[1]).friends.add(f[2].toLowerCase()); break;
                case "ennemi": member(f[1]).enemies.add(f[2].toLowerCase()); break;
                case "villes": member(f[1]).cities.addAll(Arrays.asList(f[2].split(","))); break;
                case "reglages":
                    for (int i = 2; i < f.length; i++) member(f[1]).settings.put(f[i].substring(0, f[i].indexOf('=')), f[i].substring(f[i].indexOf('=') + 1));
                    break;
                case "sortie": {
                    Outing o = new Outing();
                    o.number = f[1]; o.zone = f[2]; o.title = f[3]; o.organiser = f[4]; o.date = day(today, f[5], f[6]); o.time = f[6];
                    o.place = f[7]; o.km = Integer.parseInt(f[8]); o.created = day(today, f[9], "08:00"); o.description = f[10];
                    for (String p : list(f[11])) o.participants.put(p.split(":")[0], Integer.parseInt(p.split(":")[1]));
                    for (String p : list(f[12])) o.photos.add(p.split(":"));
                    outings.add(o);
                    break;
                }
                case "idee": {
                    Idea i = new Idea();
                    i.number = f[1]; i.zone = f[2]; i.title = f[3]; i.author = f[4]; i.start = day(today, f[5], "10:00"); i.end = day(today, f[6], "22:00");
                    i.km = Integer.parseInt(f[7]); i.created = day(today, f[8], "08:00"); i.description = f[9];
                    i.followers.addAll(list(f[10]));
                    ideas.add(i);
                    break;
                }
                case "message": {
                    Message m = new Message();
                    m.conversation = f[1]; m.from = f[2]; m.to = f[3]; m.date = day(today, f[4], f[5]);
                    m.id = m.date.atZone(PARIS).toEpochSecond();
                    m.subject = f[6]; m.text = f[7]; m.read = f[8].equals("1"); m.alert = f[9]; m.target = f[10];
                    messages.add(m);
                    break;
                }
                case "discussion": {
                    Discussion d = new Discussion();
                    d.number = f[1]; d.zone = f[2]; d.title = f[3]; d.author = f[4]; d.date = day(today, f[5], f[6]); d.theme = f[7];
                    discussions.add(d);
                    break;
                }
                case "post": {
                    Post p = new Post();
                    p.discussion = f[1]; p.author = f[2]; p.date = day(today, f[3], f[4]); p.text = f[5];
                    posts.add(p);
                    break;
                }
                case "cercle": {
                    Circle c = new Circle();
                    c.id = f[1]; c.zone = f[2]; c.name = f[3]; c.owner = f[4]; c.created = day(today, f[5], "10:00");
                    c.members.addAll(list(f[6]));
                    circles.add(c);
                    break;
                }
                case "smiley": smileys.put(f[1], f[2]); break;
                default:
                    throw new IOException("unknown record: " + line);
            }
        }
    }

    static LocalDateTime day(LocalDate today, String offset, String time) {
        return today.plusDays(Integer.parseInt(offset.replace("+", ""))).atTime(LocalTime.parse(time));
    }

    static List<String> list(String field) {
        return field.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(field.split(",")));
    }

    static String[] alertKeys() {
        List<String> keys = new ArrayList<>();
        for (char c = 'i'; c <= 'o'; c++) for (int n = 1; n <= (c == 'o' ? 6 : 9); n++) keys.add(c + "" + n);
        return keys.toArray(new String[0]);
    }

    Member member(String pseudo) {
        for (Member m : members) if (m.pseudo.equalsIgnoreCase(pseudo)) return m;
        return null;
    }

    Member member(String zone, String pseudo) {
        Member m = member(pseudo);
        return m != null && m.zone.equals(zone) ? m : null;
    }

    String setting(Member m, String key) {
        String value = m.settings.get(key);
        if (value != null) return value;
        return defaults.getOrDefault(key, defaults.get(key.substring(0, key.indexOf('.') + 1).replace(".", "")));
    }

    boolean friend(Member me, String other) {
        return me.friends.contains(other.toLowerCase());
    }

    static String seconds(LocalDateTime t) {
        return String.valueOf(t.atZone(PARIS).toEpochSecond());
    }

    static String text(LocalDateTime t) {
        return JOUR.format(t);
    }

    static String textTime(LocalDateTime t) {
        return COURT.format(t) + " " + HEURE.format(t);
    }

    static String photoUrl(Member m) {
        return m.photo.isEmpty() ? "" : "https://www.app-host.example/petitesphotos/" + m.zone + "-actifs-" + m.photo + ".jpg";
    }

    static String age(Member m) {
        return String.valueOf(Period.between(LocalDate.parse(m.birth), LocalDate.now(PARIS)).getYears());
    }

    String sexColour(Member me, Member other) {
        return setting(me, other != null && other.sex.equals("Homme") ? "ch" : "cf");
    }

    String friendColour(Member me, String other) {
        return other != null && friend(me, other) ? setting(me, "ca") : TRANSPARENT;
    }

    static Map<String, String> row(String... keyValues) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) r.put(keyValues[i], keyValues[i + 1]);
        return r;
    }

    static <T> List<T> page(List<T> all, int number) {
        return all.subList(Math.min(all.size(), number * PAGE), Math.min(all.size(), (number + 1) * PAGE));
    }

    boolean past(LocalDateTime t) {
        return t.isBefore(LocalDateTime.now(PARIS));
    }

    // upcoming ones first, soonest first, then the past ones, latest first
    List<Outing> outings(String zone) {
        LocalDateTime now = LocalDateTime.now(PARIS);
        return outings.stream().filter(o -> o.zone.equals(zone))
                .sorted(Comparator.comparing((Outing o) -> o.date.isBefore(now)).thenComparing((a, b) -> a.date.isBefore(now) ? b.date.compareTo(a.date) : a.date.compareTo(b.date)))
                .collect(Collectors.toList());
    }

    List<Idea> ideas(String zone) {
        LocalDateTime now = LocalDateTime.now(PARIS);
        return ideas.stream().filter(i -> i.zone.equals(zone))
                .sorted(Comparator.comparing((Idea i) -> i.end.isBefore(now)).thenComparing(i -> i.start))
                .collect(Collectors.toList());
    }

    Map<String, String> outingRow(Member me, Outing o) {
        Member organiser = member(o.organiser);
        int places = o.participants.values().stream().mapToInt(Integer::intValue).sum();
        boolean mine = o.organiser.equalsIgnoreCase(me.pseudo) || o.participants.containsKey(me.pseudo);
        String im = String.join("*", photoUrl(organiser), o.title, text(o.date), String.valueOf(o.photos.size()), organiser.sex, o.time,
                setting(me, "cf"), setting(me, "ch"), setting(me, "ca"), seconds(o.date), o.created.isAfter(me.lastVisit) ? "1" : "0", o.number,
                mine ? "1" : "0", past(o.date) ? "1" : "0", o.km <= 50 ? "1" : "0", organiser.pseudo, String.valueOf(places),
                friend(me, o.organiser) ? "1" : "0", o.place);
        return row("im", im);
    }

    Map<String, String> ideaRow(Member me, Idea i) {
        Member author = member(i.author);
        return row("im", photoUrl(author), "t", i.title, "d", text(i.start), "po", author.pseudo, "so", author.sex,
                "i", i.followers.contains(me.pseudo) ? "1" : "0", "do", seconds(i.start), "ns", i.created.isAfter(me.lastVisit) ? "1" : "0",
                "num", i.number, "pa", past(i.end) ? "1" : "0", "cinq", i.km <= 50 ? "1" : "0", "aa", text(i.end));
    }

    boolean visible(Message m, Member me) {
        return !m.hiddenFor.contains(me.pseudo) && (me.pseudo.equals(m.to) || me.pseudo.equals(m.from));
    }

    // one row a conversation: its newest message received, newest first
    List<Map<String, String>> received(Member me) {
        Map<String, List<Message>> conversations = new LinkedHashMap<>();
        messages.stream().filter(m -> visible(m, me) && me.pseudo.equals(m.to)).sorted(Comparator.comparing((Message m) -> m.date).reversed())
                .forEach(m -> conversations.computeIfAbsent(m.conversation, k -> new ArrayList<>()).add(m));
        List<Map<String, String>> rows = new ArrayList<>();
        for (List<Message> c : conversations.values()) {
            Message m = c.get(0);
            Member from = member(m.from);
            rows.add(row("i", from == null ? "" : photoUrl(from), "t", m.subject, "d", textTime(m.date), "pm", m.from,
                    "sm", from == null ? "" : from.sex, "ml", c.stream().allMatch(x -> x.read) ? "1" : "0", "dc", m.conversation,
                    "al", m.alert, "a", friend(me, m.from) ? "1" : "0"));
        }
        return rows;
    }

    // a chat bubble: the other's on the left, mine on the right; the badges name the author
    Map<String, String> bubble(Member me, String author, String text, LocalDateTime date, String alert, String target) {
        boolean left = !author.equals(me.pseudo);
        for (Map.Entry<String, String> s : smileys.entrySet()) text = text.replace(" " + s.getKey() + " ", " <img src='" + s.getValue() + "'/> ");
        Member a = member(author);
        return row("left", left ? "1" : "0", "message", text, "dateg", left ? textTime(date) : "", "dated", left ? "" : textTime(date),
                "dategb", author, "datedb", author, "couleursexe", a == null ? setting(me, "ce") : sexColour(me, a),
                "couleurami", friendColour(me, author), "alerte", alert, "codealerte", target);
    }

    Map<String, String> settingsRow(Member me, String prefix, String... keys) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : keys) r.put(k, setting(me, prefix + k));
        return r;
    }

    List<Map<String, String>> answer(String name, Map<String, String> q) {
        List<Map<String, String>> rows = new ArrayList<>();
        switch (name) {
            case "android_index_zone.php":
                for (Zone z : zones.values()) {
                    if (z.city.equalsIgnoreCase(q.getOrDefault("ville", "").trim())) {
                        rows.add(row("p", z.name, "s", z.code, "n", String.valueOf(members.stream().filter(m -> m.zone.equals(z.code)).count())));
                    }
                }
                return rows;
            case "android_login.php": {
                Member m = member(q.get("zone"), q.get("pseudo"));
                if (m != null && m.password.equals(q.get("motdepasse"))) {
                    rows.add(row("pseudo", m.pseudo, "photoperso", m.photo, "prenom", m.firstName, "sexe", m.sex, "datedenaissance", m.birth,
                            "email", m.email, "dateinscription", COURT.format(m.registered), "ch", setting(m, "ch"), "cf", setting(m, "cf"),
                            "ca", setting(m, "ca"), "cf2", setting(m, "cf2"), "ce", setting(m, "ce")));
                } else {
                    rows.add(row("pseudo", "", "photoperso", "", "prenom", "", "sexe", "", "datedenaissance", "", "email", "",
                            "dateinscription", "", "ch", "", "cf", "", "ca", "", "cf2", "", "ce", ""));
                }
                return rows;
            }
            case "android_motdepasseoublie.php": {
                Member m = members.stream().filter(x -> x.email.equalsIgnoreCase(q.getOrDefault("email", ""))).findFirst().orElse(null);
                if (m != null) {
                    String mail = "mail to " + m.email + ": pseudo " + m.pseudo + ", mot de passe " + m.password;
                    System.out.println(mail);
                }
                rows.add(row("ok", m != null ? "1" : "0"));
                return rows;
            }
            case "android_inscription.php": {
                String zone = q.get("ville");
                if (!zones.containsKey(zone) || member(q.get("pseudo")) != null) {
                    rows.add(row("ok", "0"));
                    return rows;
                }
                Member m = new Member();
                m.zone = zone; m.pseudo = q.get("pseudo"); m.password = q.get("motdepasse"); m.email = q.get("email");
                m.firstName = q.get("prenom"); m.sex = q.get("sexe"); m.birth = birth(q.get("datedenaissance"));
                m.registered = m.lastVisit = LocalDateTime.now(PARIS); m.photo = ""; m.contact = true;
                m.presentation = m.interests = m.limits = m.availability = "";
                members.add(m);
                rows.add(row("ok", "1"));
                return rows;
            }
            default:
        }

        Member me = member(q.getOrDefault("ville", q.get("zone")), q.get("pseudo"));
        if (me == null || !me.password.equals(q.get("motdepasse"))) return rows;
        int s = Integer.parseInt(q.getOrDefault("s", "0"));
        switch (name) {
            case "android_villesenregistees.php": {
                Map<String, String> r = new LinkedHashMap<>();
                for (int i = 1; i <= 10; i++) r.put("v" + i, i <= me.cities.size() ? me.cities.get(i - 1) : "");
                for (int i = 1; i <= 10; i++) r.put("w" + i, i <= me.cities.size() ? zones.get(me.cities.get(i - 1)).name : "");
                rows.add(r);
                break;
            }
            case "android_nouvellesortie.php": {
                List<Outing> nouvelles = outings.stream().filter(o -> o.zone.equals(me.zone) && o.created.isAfter(me.lastVisit)).collect(Collectors.toList());
                Outing newest = outings.stream().filter(o -> o.zone.equals(me.zone)).max(Comparator.comparing(o -> o.created)).orElse(null);
                Discussion d = discussions.stream().filter(x -> x.zone.equals(me.zone)).max(Comparator.comparing(x -> x.date)).orElse(null);
                Message unread = messages.stream().filter(m -> visible(m, me) && me.pseudo.equals(m.to) && !m.read).max(Comparator.comparing(m -> m.date)).orElse(null);
                Map<String, String> r = row("ns", String.valueOf(nouvelles.size()), "nums", newest == null ? "0" : newest.number,
                        "dates", newest == null ? "" : text(newest.date) + " " + newest.title,
                        "nd", d != null && d.date.isAfter(me.lastVisit) ? "1" : "0", "numd", d == null ? "0" : d.number, "pseudod", d == null ? "" : d.author,
                        "nm", unread != null ? "1" : "0", "datem", unread == null ? "" : textTime(unread.date), "pseudom", unread == null ? "" : unread.from);
                for (int i = 1; i <= 10; i++) r.put("sw" + i, setting(me, "n.sw" + i));
                rows.add(r);
                break;
            }
            case "android_sortiesprevues.php":
            case "android_sortiesprevuessuite.php": {
                List<Outing> p = page(outings(me.zone), s);
                for (Outing o : p) rows.add(outingRow(me, o));
                if (p.isEmpty()) rows.add(row("im", String.join("*", "-", "-", "-", "0", "Homme", "-", "000000", "000000", "000000", NO_MORE_DATA, "0", "0", "0", "0", "0", "-", "0", "0", "-")));
                break;
            }
            case "android_ideesprevues.php":
            case "android_ideesprevuessuite.php": {
                List<Idea> p = page(ideas(me.zone), s);
                for (Idea i : p) rows.add(ideaRow(me, i));
                if (p.isEmpty()) rows.add(row("im", "-", "t", "-", "d", "-", "po", "-", "so", "Homme", "i", "0", "do", NO_MORE_DATA, "ns", "0", "num", "0", "pa", "0", "cinq", "0", "aa", "-"));
                break;
            }
            case "android_touslesmemmbres.php":
                for (Member m : members) {
                    if (!m.zone.equals(me.zone) || m == me) continue;
                    rows.add(row("p", String.join("*", m.pseudo, m.sex.equals("Homme") ? "H" : "F", m.firstName, age(m), friend(me, m.pseudo) ? "1" : "0",
                            friend(m, me.pseudo) ? "1" : "0", m.online ? "1" : "0")));
                }
                break;
            case "android_touslesmemmbresphotos.php":
                for (Member m : members) {
                    if (!m.zone.equals(me.zone) || m == me || m.photo.isEmpty()) continue;
                    rows.add(row("i", String.join("*", "n" + m.photo, m.pseudo, m.sex.equals("Homme") ? "H" : "F", m.firstName, age(m),
                            friend(me, m.pseudo) ? "1" : "0", m.online ? "1" : "0")));
                }
                break;
            case "android_menagemessagesrecus.php":
                messages.stream().filter(m -> me.pseudo.equals(m.to) && m.read).forEach(m -> m.hiddenFor.add(me.pseudo));
                rows.addAll(received(me));
                break;
            case "android_messagesrecus.php":
                rows.addAll(received(me));
                break;
            case "android_suppmessagerecu.php":
            case "android_suppconversation.php":
                for (Message m : messages) {
                    if (m.conversation.equals(q.get("date")) && (me.pseudo.equals(m.to) || name.equals("android_suppconversation.php") && me.pseudo.equals(m.from))) {
                        m.hiddenFor.add(me.pseudo);
                    }
                }
                rows.add(row("ok", "1"));
                break;
            case "android_detailmessagerecu.php":
                messages.stream().filter(m -> visible(m, me) && m.conversation.equals(q.get("dc"))).sorted(Comparator.comparing(m -> m.date)).forEach(m -> {
                    if (me.pseudo.equals(m.to)) m.read = true;
                    rows.add(bubble(me, m.from, m.text, m.date, m.alert, m.target));
                });
                break;
            case "android_envoimessage.php": {
                Member to = member(me.zone, q.get("membre"));
                if (to == null || !to.contact || to.enemies.contains(me.pseudo.toLowerCase())) {
                    rows.add(row("ok", "0"));
                    break;
                }
                Message m = new Message();
                m.date = LocalDateTime.now(PARIS).withNano(0);
                m.id = m.date.atZone(PARIS).toEpochSecond();
                while (message(m.id) != null) m.id++;
                m.from = me.pseudo; m.to = to.pseudo; m.subject = q.getOrDefault("objet", ""); m.text = q.get("message"); m.alert = ""; m.target = "";
                m.conversation = messages.stream().filter(x -> x.from.equals(me.pseudo) && x.to.equals(to.pseudo) || x.from.equals(to.pseudo) && x.to.equals(me.pseudo))
                        .map(x -> x.conversation).findFirst().orElse("c" + m.id);
                messages.add(m);
                rows.add(row("ok", "1", "d", String.valueOf(m.id)));
                break;
            }
            case "android_detailmessageenvoye.php": {
                Message m = message(Long.parseLong(q.get("date")));
                if (m == null || !m.from.equals(me.pseudo) || m.hiddenFor.contains(me.pseudo)) break;
                Member to = member(m.to);
                rows.add(row("p", m.to, "s", to.sex, "a", friend(me, m.to) ? "1" : "0", "o", m.subject, "m", m.text,
                        "ml", m.hiddenFor.contains(m.to) ? "2" : m.read ? "1" : "0"));
                break;
            }
            case "android_suppmessageenvoye.php": {
                Message m = message(Long.parseLong(q.get("date")));
                if (m != null && m.from.equals(me.pseudo)) m.hiddenFor.add(me.pseudo);
                rows.add(row("ok", "1"));
                break;
            }
            case "android_touteslesdiscussions.php":
                discussions.stream().filter(d -> d.zone.equals(me.zone)).sorted(Comparator.comparing((Discussion d) -> d.date).reversed()).forEach(d -> {
                    Member author = member(d.author);
                    boolean takesPart = posts.stream().anyMatch(p -> p.discussion.equals(d.number) && p.author.equals(me.pseudo));
                    rows.add(row("i", photoUrl(author), "t", d.title, "d", textTime(d.date), "pd", author.pseudo, "sd", author.sex,
                            "pa", takesPart ? "1" : "0", "cf", setting(me, "cf"), "cm", setting(me, "ch"), "nd", d.number, "t2", d.theme,
                            "pl", seconds(d.date), "nd2", d.date.isAfter(me.lastVisit) ? "1" : "0", "aa", friend(me, d.author) ? "1" : "0", "ca", setting(me, "ca")));
                });
                break;
            case "android_detaildiscussion.php":
                if (discussions.stream().noneMatch(d -> d.number.equals(q.get("discussion")) && d.zone.equals(me.zone))) break;
                posts.stream().filter(p -> p.discussion.equals(q.get("discussion"))).sorted(Comparator.comparing(p -> p.date))
                        .forEach(p -> rows.add(bubble(me, p.author, p.text, p.date, "", "")));
                break;
            case "android_touslescercles.php":
                for (Circle c : circles) {
                    if (!c.zone.equals(me.zone)) continue;
                    rows.add(row("i1", c.id, "i2", c.name, "i3", COURT.format(c.created), "i4", String.valueOf(c.members.size()),
                            "i5", c.members.contains(me.pseudo) ? "1" : "0"));
                }
                break;
            case "android_detailcercle.php": {
                Circle c = circle(me, q.get("cercle"));
                if (c == null) break;
                for (String p : c.members) {
                    rows.add(row("p", p, "c", sexColour(me, member(p)), "a", friendColour(me, p),
                            "s", c.owner.equals(me.pseudo) && !p.equals(me.pseudo) ? "1" : "0"));
                }
                break;
            }
            case "android_suppmembrecercle.php": {
                Circle c = circle(me, q.get("cercle"));
                boolean removed = c != null && c.owner.equals(me.pseudo) && !me.pseudo.equalsIgnoreCase(q.get("membre")) && c.members.removeIf(p -> p.equalsIgnoreCase(q.get("membre")));
                rows.add(row("ok", removed ? "1" : "0"));
                break;
            }
            case "android_photosorties.php":
                outings.stream().filter(o -> o.zone.equals(me.zone)).sorted(Comparator.comparing((Outing o) -> o.date).reversed()).forEach(o -> {
                    Map<String, String> albums = new LinkedHashMap<>();
                    for (String[] p : o.photos) albums.putIfAbsent(p[0], p[1]);
                    albums.forEach((photographer, file) -> rows.add(row("i", "https://www.app-server.example/grandesphotossortiesrealisees/" + file,
                            "p", photographer, "n", o.title, "d", text(o.date), "s", member(photographer).sex, "a", friend(me, photographer) ? "1" : "0", "ns", o.number)));
                });
                break;
            case "android_photosalbum.php":
                for (Outing o : outings) {
                    if (!o.zone.equals(me.zone) || !o.number.equals(q.get("sortie"))) continue;
                    for (String[] p : o.photos) if (p[0].equalsIgnoreCase(q.get("photographe"))) rows.add(row("i", p[1]));
                }
                break;
            case "android_detailmembre.php": {
                Member m = member(me.zone, q.get("membre"));
                if (m == null) break;
                rows.add(row("pm", m.firstName, "am", age(m), "sm", m.sex, "dim", COURT.format(m.registered), "ddim", COURT.format(m.lastVisit),
                        "ma", friend(me, m.pseudo) ? "1" : "0", "me", me.enemies.contains(m.pseudo.toLowerCase()) ? "1" : "0", "ca", setting(me, "ca"),
                        "im", photoUrl(m), "ok", m.contact ? "1" : "0", "jse", m.enemies.contains(me.pseudo.toLowerCase()) ? "1" : "0",
                        "i1", m.presentation, "i2", m.interests, "i3", m.limits, "i4", m.availability));
                break;
            }
            case "android_sortiesprevuesmembre.php": {
                Member m = member(me.zone, q.get("membre"));
                if (m == null) break;
                for (Outing o : outings(me.zone)) {
                    boolean organises = o.organiser.equals(m.pseudo);
                    String type = !past(o.date) ? (organises ? "4" : "") : organises ? "6" : o.participants.containsKey(m.pseudo) ? "5" : "";
                    if (!type.isEmpty()) rows.add(row("is", o.title, "ds", text(o.date), "ns", o.number, "t", type));
                }
                break;
            }
            case "android_detailphotomembre.php": {
                Member m = member(me.zone, q.get("membre"));
                if (m != null && !m.photo.isEmpty()) rows.add(row("pm", "https://www.app-server.example/grandesphotos/" + m.zone + "-actifs-" + m.photo + ".jpg"));
                break;
            }
            case "android_modiffiche.php":
                me.presentation = q.getOrDefault("i1", ""); me.interests = q.getOrDefault("i2", "");
                me.limits = q.getOrDefault("i3", ""); me.availability = q.getOrDefault("i4", "");
                rows.add(row("ok", "1"));
                break;
            case "android_detailsortie.php":
                for (Outing o : outings) {
                    if (!o.zone.equals(me.zone) || !o.number.equals(q.get("sortie"))) continue;
                    rows.add(row("t", o.title, "d", text(o.date) + " " + o.time, "po", o.organiser, "de", o.description));
                    o.participants.forEach((p, n) -> rows.add(row("pp", p, "pc", sexColour(me, member(p)), "pa", friendColour(me, p), "pn", String.valueOf(n))));
                }
                break;
            case "android_detailidee.php":
                for (Idea i : ideas) {
                    if (i.zone.equals(me.zone) && i.number.equals(q.get("idee"))) rows.add(row("t", i.title, "d", text(i.start) + " - " + text(i.end), "po", i.author, "de", i.description));
                }
                break;
            case "android_mesalertes.php":
                rows.add(settingsRow(me, "a.", ALERT_KEYS));
                break;
            case "android_jesuisvupar.php":
                rows.add(settingsRow(me, "v.", "i1", "i2", "i3", "i4", "i5"));
                break;
            case "android_contactepar.php":
                rows.add(settingsRow(me, "c.", "i1", "i2", "i3", "i4"));
                break;
            case "android_notifications.php":
                rows.add(settingsRow(me, "n.", "sw1", "sw2"));
                break;
            default:
                System.out.println("unknown page " + name);
        }
        return rows;
    }

    Message message(long id) {
        return messages.stream().filter(m -> m.id == id).findFirst().orElse(null);
    }

    Circle circle(Member me, String id) {
        return circles.stream().filter(c -> c.id.equals(id) && c.zone.equals(me.zone)).findFirst().orElse(null);
    }

    // jj/mm/aaaa as typed in the registration form
    static String birth(String typed) {
        String[] p = typed.split("/");
        return p.length == 3 ? p[2] + "-" + p[1] + "-" + p[0] : typed;
    }

    // the photo addresses this server hands out, and the photos named in messages
    boolean knownPhoto(String path) {
        Matcher m = Pattern.compile("/(petitesphotos|trespetitesphotos|grandesphotos|petitesphotosmessagerie)/(.+)-actifs-(\\d+)\\.jpg").matcher(path);
        if (m.matches()) {
            if (m.group(1).equals("petitesphotosmessagerie")) {
                return messages.stream().anyMatch(x -> x.text.contains("'" + m.group(3) + "'") && member(x.to) != null && member(x.to).zone.equals(m.group(2)));
            }
            return members.stream().anyMatch(x -> x.zone.equals(m.group(2)) && x.photo.equals(m.group(3)));
        }
        String album = "/grandesphotossortiesrealisees/";
        return path.startsWith(album) && outings.stream().anyMatch(o -> o.photos.stream().anyMatch(p -> p[1].equals(path.substring(album.length()))));
    }

    static Map<String, String> parameters(String encoded, java.nio.charset.Charset charset, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return into;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
        }
        return into;
    }

    static String json(List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> r : rows) {
            if (sb.length() > 1) sb.append(',');
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, String> e : r.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(quote(e.getKey())).append(':').append(quote(e.getValue() == null ? "" : e.getValue()));
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            // the access log, as a web server writes it: method and address
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] body;
            int status = 200;
            String type;
            if (path.equals("/reglage")) {
                // not the app's: how a test changes a member's setting meanwhile (pseudo, cle, valeur)
                Map<String, String> q = parameters(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, new HashMap<>());
                synchronized (this) {
                    member(q.get("pseudo")).settings.put(q.get("cle"), q.get("valeur"));
                }
                body = new byte[0];
                type = "text/plain";
            } else if (name.endsWith(".php")) {
                Map<String, String> q = parameters(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, new HashMap<>());
                // the app's forms are URL-encoded in ISO-8859-1 unless their type names UTF-8
                String form = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toUpperCase(Locale.ROOT);
                java.nio.charset.Charset charset = form.contains("CHARSET=UTF-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
                parameters(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset, q);
                synchronized (this) {
                    body = json(answer(name, q)).getBytes(StandardCharsets.UTF_8);
                }
                type = "application/json; charset=utf-8";
            } else {
                boolean known;
                synchronized (this) {
                    known = knownPhoto(path);
                }
                body = known ? Files.readAllBytes(photo) : new byte[0];
                status = known ? 200 : 404;
                type = "image/png";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    public static void main(String[] args) throws Exception {
        Path data = Path.of(args[0]);
        StandInServer server = new StandInServer(data, data.resolveSibling("photo.png"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, args[2].toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, args[2].toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", args.length > 3 ? Integer.parseInt(args[3]) : 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", server::handle);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        System.out.println("stand-in server ready");
    }
}
