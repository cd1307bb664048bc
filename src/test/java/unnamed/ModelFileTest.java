/*
 * Tests that models survive being loaded and saved. MODEL is parsed by MainFrame.readDocument and
 * written by MainFrame.writeDocument in the XML or text form that the file suffix selects. The
 * results are compared through dump(), a text form of the element tree. Because dump() leaves out
 * id and ref, the tests check references separately, by object identity. The last test feeds the
 * written text form to SymbolLexer and checks the tokens it reads.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.talvitec.model.core.TalvitecDocument;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

class ModelFileTest {
    private static final String MODEL = "<nta><declaration>chan c;</declaration><template>"
        + "<name x='5' y='5'>P</name><parameter x='5' y='20'>int i</parameter><declaration>clock x;</declaration>"
        + "<location id='a' x='10' y='20'><name x='1' y='2'>A</name><label kind='invariant' x='3' y='4'>x&lt;=5</label><urgent/></location>"
        + "<location id='b' x='100' y='20'><name x='90' y='-10'>B</name><committed/></location><init ref='a'/>"
        + "<transition><source ref='a'/><target ref='b'/><label kind='guard' x='6' y='7'>x&gt;2</label>"
        + "<label kind='synchronisation' x='6' y='8'>c!</label><label kind='assignment' x='6' y='9'>x:=0</label>"
        + "<nail x='50' y='60'/></transition></template>"
        + "<instantiation>P1 = P(1); // one</instantiation><system>system P1;</system></nta>";

    private static TalvitecDocument read(String xml) throws DocumentException {
        return MainFrame.readDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** Tags, attributes other than id and ref, and texts, nested in parentheses. */
    private static String dump(Node n) {
        // Example: <name x='5' y='5'>P</name> dumps as name x="5" y="5"(P). n must be an element,
        // because the DOM gives other node types null attributes.
        StringBuilder s = new StringBuilder(n.getNodeName());
        NamedNodeMap attributes = n.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
            if (!attributes.item(i).getNodeName().matches("id|ref")) s.append(' ').append(attributes.item(i));
        // Children are appended in document order, so the dump also fixes the order of a
        // template's children: name, parameter, declaration, locations, init, then transitions.
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
            s.append('(').append(c.getNodeType() == Node.TEXT_NODE ? c.getNodeValue() : dump(c)).append(')');
        return s.toString();
    }

    private static SymbolLexer lexer(String text) {
        return new SymbolLexer(new SourceBuffer(new StringReader(text), 1, 1));
    }

    /** A model saved as XML opens again with the same content and references. */
    @Test
    void savedModelOpensUnchanged(@TempDir File dir) throws Exception {
        TalvitecDocument before = read(MODEL);
        File file = new File(dir, "m.xml");
        // The .xml suffix makes writeDocument use the XML form, while saveAsXtaWritesTextFormat
        // shows an .xta suffix giving text.
        MainFrame.writeDocument(before, file);
        TalvitecDocument after = MainFrame.readDocument(new FileInputStream(file));
        assertEquals(dump(before.getDocumentElement()), dump(after.getDocumentElement()));
        Template template = (Template)((DocumentElement)after.getDocumentElement()).getChildElement("template");
        Enumeration locations = template.getChildren("location");
        Location a = (Location)locations.nextElement(), b = (Location)locations.nextElement();
        assertTrue(a.isInitial());
        assertFalse(b.isInitial());
        Transition transition = (Transition)template.getChildElement("transition");
        // assertSame, not assertEquals: source and target must resolve to the very Location
        // objects of the template, which is what the omitted ref attributes encoded.
        assertSame(a, transition.getSource());
        assertSame(b, transition.getTarget());
        // A shallow clone imported into the same document must get a new id, so that no two
        // locations share one.
        Node copy = after.importNode(a.cloneNode(false), false);
        assertNotEquals(a.getId(), ((Element)copy).getAttribute("id"));
    }

    /** Malformed XML and an unknown tag raise DocumentException, the first with the parser's message. */
    @Test
    void fileThatIsNoModelIsRefused() throws Exception {
        byte[] broken = "<nta><template>".getBytes(StandardCharsets.UTF_8);
        SAXParseException parser = assertThrows(SAXParseException.class,
            () -> DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(broken)));
        // The messages must match exactly, so readDocument passes on the default parser's message
        // unchanged.
        assertEquals(parser.getMessage(), assertThrows(DocumentException.class,
            () -> MainFrame.readDocument(new ByteArrayInputStream(broken))).getMessage());
        assertThrows(DocumentException.class, () -> read("<nta><nonsense/></nta>"));
    }

    /** Loading adds missing children, drops dangling references, keeps one mark and lays out what has no place. */
    @Test
    void loadedModelIsCompleted() throws Exception {
        TalvitecDocument doc = read("<nta><template><name>T</name><location id='a'/>"
            + "<location id='b' x='7' y='8'><urgent/><committed/></location>"
            + "<transition><source ref='gone'/><target ref='a'/></transition>"
            + "<transition><source ref='a'/><target ref='b'/><label kind='guard'>g</label></transition></template>"
            + "<template><name>U</name><location id='c'/><init ref='gone'/></template><system>system T;</system></nta>");
        // Traced from the input: the root gains an empty declaration and an empty instantiation.
        // Each template gains a parameter, a declaration and the name position 5,5. Location a is
        // placed at 40,80, and b keeps urgent but loses committed. T gains an init, the transition
        // from gone is dropped, and the guard label gets a position.
        assertEquals("nta(declaration)(template(name x=\"5\" y=\"5\"(T))(parameter x=\"5\" y=\"20\")(declaration)"
            + "(location x=\"40\" y=\"80\")(location x=\"7\" y=\"8\"(urgent))(init)"
            + "(transition(source)(target)(label kind=\"guard\" x=\"-37\" y=\"14\"(g))))"
            + "(template(name x=\"5\" y=\"5\"(U))(parameter x=\"5\" y=\"20\")(declaration)(location x=\"40\" y=\"80\")(init))"
            + "(instantiation)(system(system T;))", dump(doc.getDocumentElement()));
        // item(1) is U's init, because T's added init comes before it in document order; its
        // dangling ref is removed but the element is kept.
        assertFalse(((Element)doc.getElementsByTagName("init").item(1)).hasAttribute("ref"));
    }

    /** Save As with an ".xta" name writes the text format; a comment closing the process assignments keeps the system line. */
    @Test
    void saveAsXtaWritesTextFormat(@TempDir File dir) throws Exception {
        File file = new File(dir, "m.xta");
        MainFrame.writeDocument(read(MODEL), file);
        // No coordinates or nail appear, locations are written by name, and the invariant follows
        // in braces. A newline follows "// one" so that the line comment does not swallow "system
        // P1;".
        assertEquals("chan c;\nprocess P(int i){\nclock x;\nstate A{x<=5}, B;\ncommit B;\nurgent A;\ninit A;\n"
            + "trans A -> B{guard x>2; sync c!; assign x:=0; };\n}\nP1 = P(1); // one\nsystem P1;",
            new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** The lexer reads written text into keyword, name and punctuation tokens; a character it cannot read comes out alone, with its line and column. */
    @Test
    void lexerReadsTextFormat() {
        SymbolLexer lexer = lexer("process P(int i){\nstate A{x<=5}, B;\ncommit B;\nurgent A;\ninit A;\n"
            + "trans A -> B{guard x>2; sync c!; assign x:=0; };\n}\nsystem P1;\n\t@");
        StringBuilder tokens = new StringBuilder();
        // The loop stops at kind 49, the kind the '@' comes out with, as the assertions after the
        // loop show.
        Token t;
        while ((t = lexer.readToken()).kind != 49) tokens.append(t.image).append(':').append(t.kind).append(' ');
        // x<=5 yields the three tokens x, <= and 5, so two-character operators such as <=, -> and
        // := are each read as one token.
        assertEquals("process:4 P:47 (:25 int:7 i:47 ):26 {:31 state:13 A:47 {:31 x:47 <=:24 5:48 }:32 ,:29 B:47 ;:30 "
            + "commit:15 B:47 ;:30 urgent:11 A:47 ;:30 init:12 A:47 ;:30 trans:14 A:47 ->:41 B:47 {:31 "
            + "guard:16 x:47 >:46 2:48 ;:30 sync:17 c:47 !:28 ;:30 assign:18 x:47 :=:22 0:48 ;:30 }:32 ;:30 }:32 "
            + "system:19 P1:47 ;:30 ", tokens.toString());
        assertEquals("@", t.image);
        // The tab before '@' moves the column from 1 to 9, so the lexer counts this tab as eight
        // columns, not one.
        assertEquals(9, t.line);
        assertEquals(9, t.column);
        assertEquals(0, lexer.readToken().kind);
    }
}
