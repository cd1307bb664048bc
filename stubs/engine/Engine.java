/*
 * Engine -- a plain stand-in for the verification engine.
 *
 * The real engine cannot be had here, so this one file takes its place. It computes every answer
 * from the model it was sent, and only the discrete part of it: locations and int/bool variables.
 * Clocks are named but never constrained beyond being non-negative, and guards are not evaluated.
 * Nothing is canned.
 *
 * It speaks the line protocol of the program (see the ProtocolClient subclasses) on stdin/stdout,
 * or with "--port N" on a TCP socket at localhost:N, one connection at a time.
 *
 * Run: java Engine.java [--port N]
 */

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.*;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class Engine {
    static final int BOUND = 100000;  // states a model check may visit before it answers M
    static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /** A template of the model. */
    static class Template {
        String name;
        Element element;
        List<String> params = new ArrayList<>();
        List<String[]> decls = new ArrayList<>();    // {kind, name, init} with kind int or clock
        List<String> locations = new ArrayList<>(); // location names ("" when unnamed)
        int init = -1;
        List<Edge> edges = new ArrayList<>();
    }

    static class Edge {
        int source = -1, target = -1;
        String sync = "", update = "";
    }

    /** A process of the system: an instance of a template with its arguments. */
    static class Process {
        String name;
        Template template;
        List<String> args = new ArrayList<>();
        Map<String, String> binding = new HashMap<>();
        String[] syncs;      // per edge: channel plus ! or ?, parameters substituted; "" if none
        int[][][] updates;   // per edge: {variable, value} pairs
    }

    /** The loaded system. A state is an int[]: the location of each process, then each variable. */
    static class Model {
        List<Template> templates = new ArrayList<>();
        List<Process> procs = new ArrayList<>();
        List<String> vars = new ArrayList<>();
        List<Integer> inits = new ArrayList<>();
        List<String> clocks = new ArrayList<>(List.of("t(0)"));
    }

    Model model;
    Map<String, String> options = new HashMap<>();
    BufferedReader in;

    public static void main(String[] args) throws IOException {
        if (args.length == 2 && args[0].equals("--port")) {
            try (ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 1,
                    InetAddress.getLoopbackAddress())) {
                while (true) {
                    try (Socket socket = server.accept()) {
                        new Engine().serve(socket.getInputStream(), socket.getOutputStream());
                    } catch (IOException e) {
                        System.err.println("connection: " + e.getMessage());
                    }
                }
            }
        }
        new Engine().serve(System.in, System.out);
    }

    // ---------------------------------------------------------------- protocol

    void serve(InputStream input, OutputStream output) throws IOException {
        in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        Writer out = new BufferedWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
        String command;
        while ((command = in.readLine()) != null) {
            command = command.trim();
            if (command.isEmpty())
                continue;
            if (command.equals("quit"))
                System.exit(0);
            String reply;
            try {
                reply = "ok\n" + handle(command);
            } catch (Exception e) {
                String message = e.getMessage() == null ? e.toString() : e.getMessage();
                reply = "error\n" + message.replace('\n', ' ') + "\n.\n";
            }
            out.write(reply);
            out.flush();
        }
    }

    /** Reads the rest of the request, then returns the reply body that follows "ok". */
    String handle(String command) throws Exception {
        switch (command) {
        case "syntaxCheck":
        case "newXMLSystem2": {
            StringBuilder xml = new StringBuilder();
            for (String line; (line = in.readLine()) != null && !line.trim().equals("."); )
                xml.append(line).append('\n');
            // syntaxCheck here reports only unbalanced brackets, unknown templates, a missing
            // system line, missing initial locations and unused templates. A verification engine
            // would also parse and type-check the declarations and labels, which this stub reads
            // only with loose patterns.
            return load(xml.toString());
        }
        case "getInitialState":
            return model == null ? ".\n" : formatState(initial(), true);
        case "getTransitions": {
            int[] state = fit(readState());
            StringBuilder reply = new StringBuilder();
            for (int[][] event : enabled(state))
                reply.append(formatEvent(event)).append(formatState(apply(state, event), false));
            return reply.append(".\n").toString();
        }
        case "successor": {
            int[] state = readState();
            List<String> lines = readBlock();
            fit(state);
            int[][] event = new int[lines.size()][];
            for (int i = 0; i < event.length; i++) {
                String[] pair = lines.get(i).split("\\s+");
                int p = Integer.parseInt(pair[0]), e = Integer.parseInt(pair[1]) - 1;
                if (p < 0 || p >= model.procs.size() || e < 0 || e >= model.procs.get(p).syncs.length)
                    throw new Exception("no such transition: " + lines.get(i));
                event[i] = new int[] { p, e };
            }
            return formatState(apply(state, event), false);
        }
        case "modelCheck":
            return modelCheck(String.join(" ", readBlock()));
        case "setOptions":
            for (String line : readBlock()) {
                String[] kv = line.trim().split("\\s+", 2);
                options.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            return ".\n";
        default:
            throw new Exception("unknown command " + command);
        }
    }

    /** The non-empty lines up to a line holding only ".". */
    List<String> readBlock() throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line; (line = in.readLine()) != null && !line.trim().equals("."); )
            if (!line.trim().isEmpty())
                lines.add(line.trim());
        return lines;
    }

    /** Reads a state as SavedState.format writes it; the clock constraints are read and dropped. */
    int[] readState() throws Exception {
        List<String> locations = readBlock();
        while (!readBlock().isEmpty())
            ;  // each constraint is i, j, bound, "." ; an empty block ends the list
        List<String> values = readBlock();
        if (model == null || locations.size() != model.procs.size() || values.size() != model.vars.size())
            return null;  // the caller fails once the whole request is read
        int procs = model.procs.size();
        int[] state = new int[procs + values.size()];
        for (int i = 0; i < state.length; i++)
            state[i] = Integer.parseInt(i < procs ? locations.get(i) : values.get(i - procs));
        return state;
    }

    int[] fit(int[] state) throws Exception {
        if (state == null)
            throw new Exception(model == null ? "no system loaded" : "state does not fit the system");
        return state;
    }

    /** Locations, clock constraints (wire bound 0 is "<= 0"), variable values; each part ends in ".". */
    String formatState(int[] state, boolean initial) {
        StringBuilder s = new StringBuilder();
        int procs = model.procs.size();
        for (int p = 0; p < procs; p++)
            s.append(state[p]).append('\n');
        s.append(".\n");
        for (int c = 1; c < model.clocks.size(); c++) {
            if (initial)
                s.append(c).append("\n0\n0\n.\n");
            s.append("0\n").append(c).append("\n0\n.\n");
        }
        s.append(".\n");
        for (int i = procs; i < state.length; i++)
            s.append(state[i]).append('\n');
        return s.append(".\n").toString();
    }

    /** One "process edge" line per moving process, edge 1-based; then ".". */
    static String formatEvent(int[][] event) {
        StringBuilder s = new StringBuilder();
        for (int[] pair : event)
            s.append(pair[0]).append(' ').append(pair[1] + 1).append('\n');
        return s.append(".\n").toString();
    }

    // ---------------------------------------------------------------- semantics

    int[] initial() {
        int procs = model.procs.size();
        int[] state = new int[procs + model.vars.size()];
        for (int p = 0; p < procs; p++)
            state[p] = model.procs.get(p).template.init;
        for (int v = 0; v < model.vars.size(); v++)
            state[procs + v] = model.inits.get(v);
        return state;
    }

    /** Unsynchronised edges, and c! / c? pairs of two processes (sender first). Guards are not read. */
    List<int[][]> enabled(int[] state) {
        // Committed and urgent locations and invariants are not read either. So here a process in
        // a committed location does not stop the others from moving, unlike the committed
        // semantics of a timed-automata engine.
        List<int[][]> events = new ArrayList<>();
        List<Process> procs = model.procs;
        for (int p = 0; p < procs.size(); p++) {
            Process P = procs.get(p);
            for (int e = 0; e < P.syncs.length; e++) {
                if (P.template.edges.get(e).source != state[p])
                    continue;
                String sync = P.syncs[e];
                if (sync.isEmpty())
                    events.add(new int[][] { { p, e } });
                else if (sync.endsWith("!")) {
                    String receive = sync.substring(0, sync.length() - 1) + "?";
                    for (int q = 0; q < procs.size(); q++) {
                        Process Q = procs.get(q);
                        for (int f = 0; q != p && f < Q.syncs.length; f++)
                            if (Q.template.edges.get(f).source == state[q] && Q.syncs[f].equals(receive))
                                events.add(new int[][] { { p, e }, { q, f } });
                    }
                }
            }
        }
        return events;
    }

    int[] apply(int[] state, int[][] event) {
        int[] next = state.clone();
        int procs = model.procs.size();
        for (int[] pair : event) {
            Process P = model.procs.get(pair[0]);
            next[pair[0]] = P.template.edges.get(pair[1]).target;
            for (int[] update : P.updates[pair[1]])
                next[procs + update[0]] = update[1];
        }
        return next;
    }

    // ---------------------------------------------------------------- model checking

    String modelCheck(String query) {
        query = query.trim();
        boolean exists = query.startsWith("E<>");
        // Only E<> and A[] queries are evaluated, built from Process.location atoms, deadlock,
        // true, false, not, and, or and parentheses. Any other query, such as one that compares
        // variables, gets M here instead of a verdict.
        if (model == null || !exists && !query.startsWith("A[]"))
            return "M\n.\n";
        Predicate<int[]> formula;
        try {
            List<String> tokens = new ArrayList<>();
            Matcher m = Pattern.compile("\\s*(&&|\\|\\||!|\\(|\\)|[A-Za-z_][A-Za-z0-9_.]*)").matcher(query);
            int at = 3;
            while (m.find(at) && m.start() == at) {
                tokens.add(m.group(1));
                at = m.end();
            }
            if (!query.substring(at).trim().isEmpty())
                return "M\n.\n";
            int[] pos = { 0 };
            formula = parseOr(tokens, pos);
            if (pos[0] != tokens.size())
                return "M\n.\n";
        } catch (IllegalArgumentException e) {
            return "M\n.\n";
        }
        // Breadth-first search for a state where the formula holds (E<>) or fails (A[]).
        Map<String, Object[]> parent = new HashMap<>();  // state -> {previous state, event}
        Deque<int[]> queue = new ArrayDeque<>();
        int[] start = initial(), found = null;
        parent.put(Arrays.toString(start), null);
        queue.add(start);
        while (!queue.isEmpty() && found == null) {
            int[] state = queue.poll();
            List<int[][]> events = enabled(state);
            deadlock = events.isEmpty();
            if (formula.test(state) == exists) {
                found = state;
                break;
            }
            for (int[][] event : events) {
                int[] next = apply(state, event);
                if (parent.containsKey(Arrays.toString(next)))
                    continue;
                if (parent.size() >= BOUND)
                    return "M\n.\n";
                parent.put(Arrays.toString(next), new Object[] { state, event });
                queue.add(next);
            }
        }
        String answer = (found != null) == exists ? "T\n" : "F\n";
        if (found == null || "0".equals(options.get("trace")))
            return answer + ".\n";
        LinkedList<String> entries = new LinkedList<>();
        for (Object[] step; (step = parent.get(Arrays.toString(found))) != null; found = (int[]) step[0])
            entries.addFirst(formatEvent((int[][]) step[1]) + formatState(found, false));
        return answer + entries.size() + "\n0\n" + String.join("", entries) + ".\n";
    }

    boolean deadlock;  // whether the state being tested has no enabled transition

    Predicate<int[]> parseOr(List<String> t, int[] pos) {
        Predicate<int[]> left = parseAnd(t, pos);
        while (pos[0] < t.size() && (t.get(pos[0]).equals("or") || t.get(pos[0]).equals("||"))) {
            pos[0]++;
            left = left.or(parseAnd(t, pos));
        }
        return left;
    }

    Predicate<int[]> parseAnd(List<String> t, int[] pos) {
        Predicate<int[]> left = parseNot(t, pos);
        while (pos[0] < t.size() && (t.get(pos[0]).equals("and") || t.get(pos[0]).equals("&&"))) {
            pos[0]++;
            left = left.and(parseNot(t, pos));
        }
        return left;
    }

    Predicate<int[]> parseNot(List<String> t, int[] pos) {
        if (pos[0] >= t.size())
            throw new IllegalArgumentException("formula ends early");
        String token = t.get(pos[0]++);
        if (token.equals("not") || token.equals("!"))
            return parseNot(t, pos).negate();
        if (token.equals("(")) {
            Predicate<int[]> inner = parseOr(t, pos);
            if (pos[0] >= t.size() || !t.get(pos[0]++).equals(")"))
                throw new IllegalArgumentException("missing )");
            return inner;
        }
        if (token.equals("deadlock"))
            return s -> deadlock;
        if (token.equals("true") || token.equals("false")) {
            boolean value = token.equals("true");
            return s -> value;
        }
        String[] parts = token.split("\\.");
        for (int p = 0; parts.length == 2 && p < model.procs.size(); p++) {
            int process = p, location = model.procs.get(p).template.locations.indexOf(parts[1]);
            if (model.procs.get(p).name.equals(parts[0]) && location >= 0)
                return s -> s[process] == location;
        }
        throw new IllegalArgumentException("unknown atom " + token);
    }

    // ---------------------------------------------------------------- loading and checking the model

    StringBuilder problems;
    boolean failed;

    /** Parses the document; returns problems, ".", then the system data or "." when not loadable. */
    String load(String xml) throws Exception {
        model = null;
        problems = new StringBuilder();
        failed = false;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler());  // fail with the message, print nothing
        Element nta = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
        Model m = new Model();
        List<String[]> globals = new ArrayList<>();
        for (Element d : children(nta, "declaration"))
            globals.addAll(declarations(checked(d)));
        for (Element t : children(nta, "template"))
            m.templates.add(readTemplate(t));

        // Process assignments, in the instantiation or before "system" in the system text.
        Map<String, String> assignedTemplate = new HashMap<>();
        Map<String, List<String>> assignedArgs = new HashMap<>();
        List<Element> sources = children(nta, "instantiation");
        Element system = children(nta, "system").isEmpty() ? null : children(nta, "system").get(0);
        if (system != null)
            sources.add(system);
        Matcher list = null;
        for (Element source : sources) {
            String text = checked(source);
            int end = text.length();
            if (source == system) {
                list = Pattern.compile("\\bsystem\\b([^;]*)").matcher(text);
                if (list.find())
                    end = list.start();
                else
                    list = null;
            }
            Matcher a = Pattern.compile("([A-Za-z_]\\w*)\\s*:?=\\s*([A-Za-z_]\\w*)\\s*\\(([^;]*)\\)\\s*;")
                    .matcher(text).region(0, end);
            while (a.find()) {
                if (template(m, a.group(2)) == null)
                    problem("error", source, a.start(2), a.end(2), "Unknown template " + a.group(2));
                assignedTemplate.put(a.group(1), a.group(2));
                assignedArgs.put(a.group(1), split(a.group(3), ','));
            }
        }
        if (list == null)
            problem("error", system == null ? nta : system, 0, 0, "No system definition");
        else {
            Matcher name = NAME.matcher(list.group(1));
            while (name.find()) {
                Process P = new Process();
                P.name = name.group();
                String assigned = assignedTemplate.get(P.name);
                P.template = template(m, assigned == null ? P.name : assigned);
                if (P.template == null) {
                    if (assigned == null)
                        problem("error", system, list.start(1) + name.start(), list.start(1) + name.end(),
                                P.name + " is neither a template nor a process assignment");
                    continue;
                }
                if (assigned != null)
                    for (String arg : assignedArgs.get(P.name))
                        P.args.add(arg.trim());
                m.procs.add(P);
            }
        }

        // Templates without an initial location, templates not used.
        for (Template t : m.templates) {
            Element where = children(t.element, "name").isEmpty() ? t.element : children(t.element, "name").get(0);
            boolean used = m.procs.stream().anyMatch(P -> P.template == t);
            if (used && t.init < 0)
                problem("error", where, 0, text(where).length(), "Template " + t.name + " has no initial location");
            if (!used)
                problem("warning", where, 0, text(where).length(), "Template " + t.name + " is not used in the system");
        }
        if (failed)
            return problems + ".\n.\n";

        // Variables and clocks: global ones, then each process's own named Instance.name.
        for (String[] d : globals)
            declare(m, d, "");
        for (Process P : m.procs)
            for (String[] d : P.template.decls)
                declare(m, d, P.name + ".");
        StringBuilder data = new StringBuilder();
        data.append(String.join(" ", m.vars)).append('\n').append(String.join(" ", m.clocks)).append('\n');
        for (Process P : m.procs) {
            data.append(P.name).append('\n').append(P.template.name).append('\n');
            for (int i = 0; i < P.template.params.size() && i < P.args.size(); i++) {
                P.binding.put(P.template.params.get(i), P.args.get(i));
                data.append(P.template.params.get(i)).append('\n').append(P.args.get(i)).append('\n');
            }
            data.append(".\n");
            prepare(m, P);
        }
        model = m;
        return problems + ".\n" + data + ".\n";
    }

    Template readTemplate(Element element) {
        Template t = new Template();
        t.element = element;
        t.name = children(element, "name").isEmpty() ? "" : text(children(element, "name").get(0)).trim();
        for (Element p : children(element, "parameter"))
            for (String param : split(checked(p), ',')) {
                Matcher n = NAME.matcher(param.replaceAll("\\[[^\\]]*\\]", ""));
                String last = null;
                while (n.find())
                    last = n.group();
                if (last != null)
                    t.params.add(last);
            }
        for (Element d : children(element, "declaration"))
            t.decls.addAll(declarations(checked(d)));
        List<String> ids = new ArrayList<>();
        for (Element l : children(element, "location")) {
            ids.add(l.getAttribute("id"));
            t.locations.add(children(l, "name").isEmpty() ? "" : text(children(l, "name").get(0)).trim());
            for (Element label : children(l, "label"))
                checked(label);
        }
        for (Element i : children(element, "init"))
            t.init = ids.indexOf(i.getAttribute("ref"));
        for (Element r : children(element, "transition")) {
            Edge e = new Edge();
            for (Element s : children(r, "source"))
                e.source = ids.indexOf(s.getAttribute("ref"));
            for (Element s : children(r, "target"))
                e.target = ids.indexOf(s.getAttribute("ref"));
            for (Element label : children(r, "label")) {
                String text = checked(label);
                if (label.getAttribute("kind").equals("synchronisation"))
                    e.sync = text;
                if (label.getAttribute("kind").equals("assignment"))
                    e.update = text;
            }
            if (e.target < 0)
                e.source = -1;  // an edge going nowhere is never enabled
            t.edges.add(e);
        }
        return t;
    }

    /** The int, bool and clock declarations of a text, each {kind, name, initial value}. */
    static List<String[]> declarations(String text) {
        List<String[]> result = new ArrayList<>();
        for (String statement : split(text, ';')) {
            String s = statement.trim().replaceAll("\\s+", " ").replaceFirst("^((meta|urgent|broadcast) )+", "");
            Matcher m = Pattern.compile("^(int|bool|clock)\\b\\s*(\\[[^\\]]*\\])?(.*)$").matcher(s);
            if (s.contains("(") || s.contains("{") || !m.matches())
                continue;
            for (String item : split(m.group(3), ',')) {
                Matcher n = Pattern.compile("\\s*([A-Za-z_]\\w*)\\s*(=\\s*(.*?))?\\s*").matcher(item);
                if (!n.matches())
                    continue;  // arrays and anything else are not variables
                String init = n.group(3) == null ? "0" : n.group(3);
                // An initialiser other than a plain integer or true becomes 0, and array
                // declarations are skipped. A verification engine would evaluate the initial
                // value.
                init = init.equals("true") ? "1" : init.matches("-?\\d+") ? init : "0";
                result.add(new String[] { m.group(1).equals("clock") ? "clock" : "int", n.group(1), init });
            }
        }
        return result;
    }

    static void declare(Model m, String[] d, String prefix) {
        if (d[0].equals("clock"))
            m.clocks.add(prefix + d[1]);
        else {
            m.vars.add(prefix + d[1]);
            m.inits.add(Integer.parseInt(d[2]));
        }
    }

    /** Works out each edge's channel (parameters substituted) and its literal updates. */
    static void prepare(Model m, Process P) {
        int edges = P.template.edges.size();
        P.syncs = new String[edges];
        P.updates = new int[edges][][];
        for (int e = 0; e < edges; e++) {
            Edge edge = P.template.edges.get(e);
            StringBuilder sync = new StringBuilder();
            Matcher n = NAME.matcher(edge.sync);
            int at = 0;
            while (n.find()) {
                sync.append(edge.sync, at, n.start()).append(P.binding.getOrDefault(n.group(), n.group()));
                at = n.end();
            }
            P.syncs[e] = sync.append(edge.sync.substring(at)).toString().replaceAll("\\s+", "");
            List<int[]> updates = new ArrayList<>();
            for (String part : split(edge.update, ',')) {
                // Only an update that sets a variable to a literal integer, true or false is
                // applied. An update computed from an expression such as n = n + 1, and any clock
                // reset, is dropped here, while a verification engine evaluates it.
                Matcher u = Pattern.compile("\\s*([A-Za-z_]\\w*)\\s*:?=\\s*(-?\\d+|true|false)\\s*").matcher(part);
                if (!u.matches())
                    continue;
                String v = u.group(1);
                int index = m.vars.indexOf(P.name + "." + v);
                if (index < 0)
                    index = m.vars.indexOf(P.binding.getOrDefault(v, v));
                String value = u.group(2);
                if (index >= 0)
                    updates.add(new int[] { index, value.equals("true") ? 1 : value.equals("false") ? 0 : Integer.parseInt(value) });
            }
            P.updates[e] = updates.toArray(new int[0][]);
        }
    }

    static Template template(Model m, String name) {
        for (Template t : m.templates)
            if (t.name.equals(name))
                return t;
        return null;
    }

    /**
     * The element's text with comments blanked out (offsets kept), after checking that its
     * brackets balance; an unbalanced bracket is an error spanning that bracket.
     */
    String checked(Element element) {
        char[] c = text(element).toCharArray();
        for (int i = 0; i + 1 < c.length; i++) {
            String end = c[i] == '/' && c[i + 1] == '/' ? "\n" : c[i] == '/' && c[i + 1] == '*' ? "*/" : null;
            if (end == null)
                continue;
            int stop = new String(c).indexOf(end, i + 2);
            stop = stop < 0 ? c.length : end.equals("\n") ? stop : stop + 2;
            for (; i < stop; i++)
                if (c[i] != '\n')
                    c[i] = ' ';
        }
        Deque<Integer> open = new ArrayDeque<>();
        for (int i = 0; i < c.length; i++) {
            int kind = "([{".indexOf(c[i]);
            if (kind >= 0)
                open.push(i);
            else if ((kind = ")]}".indexOf(c[i])) >= 0) {
                if (open.isEmpty() || "([{".indexOf(c[open.peek()]) != kind) {
                    problem("error", element, i, i + 1, "Unbalanced '" + c[i] + "'");
                    return new String(c);
                }
                open.pop();
            }
        }
        if (!open.isEmpty())
            problem("error", element, open.peek(), open.peek() + 1, "Unbalanced '" + c[open.peek()] + "'");
        return new String(c);
    }

    /** Adds a problem: kind, XPath, 1-based start and end line/column within the text, message, ".". */
    void problem(String kind, Element element, int from, int to, String message) {
        String text = text(element);
        problems.append(kind).append('\n').append(xpath(element)).append('\n')
                .append(lineColumn(text, from)).append(' ').append(lineColumn(text, to)).append('\n')
                .append(message).append("\n.\n");
        failed |= kind.equals("error");
    }

    static String lineColumn(String text, int offset) {
        int line = 1, column = 1;
        for (int i = 0; i < offset && i < text.length(); i++, column++)
            if (text.charAt(i) == '\n') {
                line++;
                column = 0;
            }
        return line + " " + column;
    }

    /** A positional path such as /nta/template[2]/transition[3]/label[1]. */
    static String xpath(Element element) {
        if (!(element.getParentNode() instanceof Element))
            return "/" + element.getTagName();
        Element parent = (Element) element.getParentNode();
        List<Element> siblings = children(parent, element.getTagName());
        String tag = element.getTagName();
        boolean numbered = siblings.size() > 1 || List.of("template", "location", "transition", "label").contains(tag);
        return xpath(parent) + "/" + tag + (numbered ? "[" + (siblings.indexOf(element) + 1) + "]" : "");
    }

    static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(tag))
                result.add((Element) n);
        return result;
    }

    static String text(Element element) {
        return element.getTextContent();
    }

    /** Splits at the separator where no bracket is open; ';' also splits after a closing '}'. */
    static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        int depth = 0, start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            depth += "([{".indexOf(c) >= 0 ? 1 : ")]}".indexOf(c) >= 0 ? -1 : 0;
            if (depth == 0 && (c == separator || separator == ';' && c == '}')) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        if (!text.substring(start).trim().isEmpty())
            parts.add(text.substring(start));
        return parts;
    }
}
