/*
 * Swing tests of the template canvas, edit dialogs, template editor, PostScript output and
 * syntax-error display, all built from MODEL or from a string-replaced variant of it. The edt
 * helper runs each body on the event dispatch thread with invokeAndWait and rethrows whatever it
 * threw, so failed assertions reach JUnit. Every frame created is recorded in frames, and
 * closeFrames disposes of them after each test. Mouse input goes through press, which maps model
 * points through the canvas viewTransform, so a canvas must be painted before it is clicked.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.gui.Main;
import com.talvitec.model.core.TalvitecDocument;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EditorTest {
    /**
     * One template P with location a at (100,100), which is initial and named A, location b at
     * (300,100), and one transition a to b guarded by f(x). The second line of the template
     * declaration, "int z = (1;", holds the '(' that the syntax-error test points at.
     */
    private static final String MODEL = "<nta><declaration>int x;</declaration><template>"
        + "<name x='5' y='5'>P</name><declaration>int y;\nint z = (1;</declaration>"
        + "<location id='a' x='100' y='100'><name x='90' y='70'>A</name></location>"
        + "<location id='b' x='300' y='100'/><init ref='a'/>"
        + "<transition><source ref='a'/><target ref='b'/>"
        + "<label kind='guard' x='140' y='70'>f(x)</label></transition></template>"
        + "<system>system P;</system></nta>";

    private final List frames = new ArrayList();

    /**
     * Unlike Runnable, a Body may throw checked exceptions, which edt captures.
     */
    interface Body { void run() throws Exception; }

    private static void edt(Body body) throws Throwable {
        // A one-element array lets the lambda hand the failure back to the calling thread.
        Throwable[] failure = {null};
        SwingUtilities.invokeAndWait(() -> {
            try { body.run(); } catch (Throwable t) { failure[0] = t; }
        });
        if (failure[0] != null) throw failure[0];
    }

    @AfterEach
    void closeFrames() throws Throwable {
        edt(() -> { for (Object f : frames) ((JFrame) f).dispose(); });
    }

    private static TalvitecDocument read(String xml) throws Exception {
        return MainFrame.readDocument(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    private static DocumentElement child(DocumentElement parent, String tag, int index) {
        Enumeration e = parent.getChildren(tag);
        // Skips index children; fewer children than that throws NoSuchElementException.
        for (int i = 0; i < index; i++) e.nextElement();
        return (DocumentElement) e.nextElement();
    }

    private static int count(DocumentElement parent, String tag) {
        int n = 0;
        for (Enumeration e = parent.getChildren(tag); e.hasMoreElements(); e.nextElement()) n++;
        return n;
    }

    private static Template template(TalvitecDocument d) {
        return (Template) child((DocumentElement) d.getDocumentElement(), "template", 0);
    }

    /**
     * Index counts matches in depth-first order of getComponents, so it depends on how the
     * container is laid out.
     */
    private static Component find(Container c, Class type, int index) {
        List found = new ArrayList();
        collect(c, type, found);
        return (Component) found.get(index);
    }

    private static void collect(Container c, Class type, List found) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) found.add(k);
            if (k instanceof Container) collect((Container) k, type, found);
        }
    }

    private static AbstractButton button(Container c, String text) {
        List found = new ArrayList();
        collect(c, AbstractButton.class, found);
        for (Object b : found) if (text.equals(((AbstractButton) b).getText())) return (AbstractButton) b;
        // Failing with the text names the missing button in the test report.
        throw new AssertionError(text);
    }

    private JFrame show(JComponent content) {
        JFrame frame = new JFrame();
        frames.add(frame);
        // A fixed preferred size gives the packed canvas a real width and height for painting and
        // hit tests.
        content.setPreferredSize(new Dimension(600, 400));
        frame.getContentPane().add(content);
        frame.pack();
        frame.setVisible(true);
        return frame;
    }

    private TemplateCanvas canvas(Template t) {
        TemplateCanvas c = new TemplateCanvas();
        show(c);
        c.setTemplate(t);
        paint(c);
        return c;
    }

    /** Paints the whole canvas, which also sets the view transform the mouse events go through. */
    private static void paint(TemplateCanvas c) {
        // The image matches the canvas size; a zero size from an unpacked canvas would make the
        // BufferedImage constructor throw.
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setClip(0, 0, c.getWidth(), c.getHeight());
        c.paint(g);
        g.dispose();
    }

    private static void press(TemplateCanvas c, int x, int y, boolean popup) {
        // Model coordinates become view pixels, truncated to int for the MouseEvent.
        Point2D p = c.viewTransform.transform(new Point2D.Double(x, y), null);
        int button = popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
        int mask = popup ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        // Press carries the button's down mask and the popup flag; the release has neither.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, mask, (int) p.getX(),
                (int) p.getY(), 1, popup, button));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, (int) p.getX(),
                (int) p.getY(), 1, false, button));
    }

    private TemplateEditor editor(TalvitecDocument d, ObservableHolder selection) throws Throwable {
        ObservableHolder document = new ObservableHolder();
        TemplateEditor[] editor = {null};
        edt(() -> {
            JFrame frame = new JFrame();
            frames.add(frame);
            editor[0] = new TemplateEditor(frame, document, selection, new ObservableHolder("m.xml"));
            show(editor[0]);
            // The document is set in the same event-thread turn that builds and shows the editor.
            document.setValue(d);
        });
        // An empty turn lets any events queued during the first turn run before the editor is
        // returned.
        edt(() -> {});
        return editor[0];
    }

    /** The location, transition, nail and select tools edit the template through the canvas's mouse and key handling. */
    @Test
    void toolsEditTheTemplateThroughTheCanvas() throws Throwable {
        TalvitecDocument d = read(MODEL);
        Template t = template(d);
        edt(() -> {
            TemplateCanvas c = canvas(t);
            Location a = (Location) child(t, "location", 0);
            c.setTool("select-location-tool", true);
            // The click at (203,251) adds a third location stored at (200,248), not at the click
            // point, and registered under its id.
            press(c, 203, 251, false);
            Location added = (Location) child(t, "location", 2);
            assertSame(added, d.getElementById(added.getId()));
            assertEquals(new GridPoint(200, 248), added.getPosition());

            c.setTool("select-transition-tool", true);
            // Press on a, then on empty space, then on the new location: the middle press becomes
            // the edge's nail at (152,248), and the last one ends the edge.
            press(c, 100, 100, false);
            press(c, 150, 251, false);
            press(c, 200, 248, false);
            Transition edge = (Transition) child(t, "transition", 1);
            assertSame(a, edge.getSource());
            assertSame(added, edge.getTarget());
            assertEquals(new GridPoint(152, 248), child(edge, "nail", 0).getPosition());

            c.setTool("select-nail-tool", true);
            // A click on the edge's segment adds a second nail, stored at (176,248).
            press(c, 176, 249, false);
            assertEquals(new GridPoint(176, 248), child(edge, "nail", 1).getPosition());

            c.setTool("select-select-tool", true);
            // Selecting the added location and pressing Delete removes it and the edge that ends
            // on it, leaving the original transition.
            press(c, 200, 248, false);
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE,
                    KeyEvent.CHAR_UNDEFINED));
            assertNull(added.getParentNode());
            assertNull(edge.getParentNode());
            assertEquals(1, count(t, "transition"));

            // (200,100) lies on the a to b line, so the right click opens the transition's popup;
            // deleting through it leaves both locations.
            press(c, 200, 100, true);
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            button(menu, "Delete Transition").doClick();
            menu.setVisible(false);
            assertEquals(0, count(t, "transition"));
            assertEquals(2, count(t, "location"));
            // The canvas must still paint after its template has changed under it.
            paint(c);

            // In this variant the first transition gets a nail at (200,160), and a self-loop on b
            // with its own nail is added.
            Template n = template(read(MODEL.replace("<label kind='guard'", "<nail x='200' y='160'/><label kind='guard'")
                .replace("</template>", "<transition><source ref='b'/><target ref='b'/><nail x='350' y='150'/></transition></template>")));
            c = canvas(n);
            // A hit on the nail position resolves to the transition that owns the nail.
            assertSame(child(n, "transition", 0), c.getElementObject(c.findTopElementAt(200, 160)));
            assertFalse(child(child(n, "transition", 1), "nail", 0).isSelectable());

            // Templates are swapped several times before and after the canvas is first shown, and
            // the last one must still be laid out.
            TemplateCanvas hidden = new TemplateCanvas();
            hidden.setTemplate(n);
            hidden.setTemplate(t);
            hidden.setTemplate(n);
            show(hidden);
            hidden.setTemplate(t);
            assertTrue(hidden.getElementCount() > 0);
        });
    }

    /** OK in the location and transition dialogs writes their fields into the document. */
    @Test
    void editDialogsWriteTheirFieldsOnOk() throws Throwable {
        TalvitecDocument d = read(MODEL);
        Template t = template(d);
        edt(() -> {
            Location b = (Location) child(t, "location", 1);
            // The name " B " must come back trimmed as "B".
            LocationEditDialog location = new LocationEditDialog(null, b);
            ((JTextField) find(location.getContentPane(), JTextField.class, 0)).setText(" B ");
            ((JTextArea) find(location.getContentPane(), JTextArea.class, 0)).setText("y <= 3");
            button(location.getContentPane(), "Initial").setSelected(true);
            button(location.getContentPane(), "Urgent").setSelected(true);
            location.onOk();
            assertEquals("B", b.getName());
            LabelElement invariant = (LabelElement) child(b, "label", 0);
            assertEquals("invariant", invariant.getAttribute("kind"));
            assertEquals("y <= 3", invariant.getText());
            // The new invariant label is placed relative to b at (300,100), 10 left and 15 below.
            assertEquals(new GridPoint(290, 115), invariant.getPosition());
            assertTrue(b.isInitial());
            assertTrue(b.isUrgent());

            location = new LocationEditDialog(null, b);
            // Choosing Committed must clear Urgent, which was set in the previous dialog.
            button(location.getContentPane(), "Committed").doClick();
            location.onOk();
            assertTrue(b.isCommitted());
            assertFalse(b.isUrgent());

            location = new LocationEditDialog(null, b);
            // Non-modal, so setVisible returns; Escape must close the dialog without writing "C".
            location.setModal(false);
            location.setVisible(true);
            JTextField name = (JTextField) find(location.getContentPane(), JTextField.class, 0);
            name.setText("C");
            name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
            assertFalse(location.isDisplayable());
            assertEquals("B", b.getName());

            Transition edge = (Transition) child(t, "transition", 0);
            // Text areas 0, 1 and 2 take the guard, the synchronisation and the update.
            TransitionEditDialog transition = new TransitionEditDialog(null, edge);
            ((JTextArea) find(transition.getContentPane(), JTextArea.class, 0)).setText("y > 0");
            ((JTextArea) find(transition.getContentPane(), JTextArea.class, 1)).setText("c!");
            ((JTextArea) find(transition.getContentPane(), JTextArea.class, 2)).setText("y = 1");
            transition.onOk();
            assertEquals(3, count(edge, "label"));
            assertEquals("y > 0", child(edge, "label", 0).getText());
            assertEquals("c!", edge.getSynchronisation());
            LabelElement update = (LabelElement) child(edge, "label", 2);
            assertEquals("assignment", update.getAttribute("kind"));
            assertEquals("y = 1", update.getText());
            // The new assignment label's position is set by the dialog, since it had none in
            // MODEL.
            assertEquals(new GridPoint(140, 100), update.getPosition());
        });
    }

    /** A guard written into a guard label that was empty when the template was shown is laid out on the canvas. */
    @Test
    void textGivenToAnEmptyLabelIsLaidOut() throws Throwable {
        // The guard label exists but is empty when the canvas first lays out the template.
        Template t = template(read(MODEL.replace(">f(x)<", "><")));
        edt(() -> {
            TemplateCanvas c = canvas(t);
            Transition edge = (Transition) child(t, "transition", 0);
            TransitionEditDialog dialog = new TransitionEditDialog(null, edge);
            ((JTextArea) find(dialog.getContentPane(), JTextArea.class, 0)).setText("y > 0");
            dialog.onOk();
            // (145,80) lies in the guard label's box at (140,70), so the label must have been laid
            // out once it got text.
            assertSame(child(edge, "label", 0), c.getElementObject(c.findTopElementAt(145, 80)));
        });
    }

    /** A template renamed in the tree shows the new name in the editor's name field, which keeps it on commit and stays bound. */
    @Test
    void templateRenamedInTheTreeKeepsItsNewName() throws Throwable {
        TalvitecDocument d = read(MODEL);
        Template t = template(d);
        TemplateEditor editor = editor(d, new ObservableHolder());
        edt(() -> {
            LabelField name = (LabelField) find(editor, LabelField.class, 0);
            assertEquals("P", name.getText());
            DocumentTreeModel tree = (DocumentTreeModel) ((ModelTree) find(editor, ModelTree.class, 0)).getModel();
            // Renaming through the tree model must show up in the editor's name field.
            tree.valueForPathChanged(tree.pathTo(t), "Q");
            assertEquals("Q", name.getText());
            // Committing must keep "Q" rather than write back an older field value.
            editor.clearAll();
            assertEquals("Q", t.getName());
            // An edit in the field must be written to the template on commit.
            name.setText("R");
            editor.clearAll();
            assertEquals("R", name.getText());
            assertEquals("R", t.getName());
        });
    }

    /** The PostScript of a template draws its vertices, edges and labels, in colour or in grey. */
    @Test
    void postscriptDrawsVerticesEdgesAndLabels() throws Throwable {
        Template t = template(read(MODEL.replace("<location id='b' x='300' y='100'/>",
                "<location id='b' x='300' y='100'><committed/></location>")));
        StringWriter colour = new StringWriter(), grey = new StringWriter();
        // The same bounds are used for both outputs, so only the colour definitions differ.
        Rectangle2D bounds = new Rectangle2D.Double(80, 60, 240, 60);
        t.accept(new PostscriptWriter(colour, "m.xml", bounds));
        // psOpt is shared static state, so the finally block restores colour for later tests.
        Main.psOpt.colors = false;
        try {
            t.accept(new PostscriptWriter(grey, "m.xml", bounds));
        } finally {
            Main.psOpt.colors = true;
        }
        String ps = colour.toString();
        assertTrue(ps.contains("%%BoundingBox: 0 0 125 35\n"));
        assertTrue(ps.contains("\n-75 125 translate\n"));
        // PostScript y grows upward, so model y 100 is written as -100.
        assertTrue(ps.contains("\n100 -100 vertex\n   100 -100 initial\n   90 -84 moveto state-name-col (A) show\n"));
        assertTrue(ps.contains("\n300 -100 vertex\n   300 -100 commit\n"));
        // The edge runs from 112 to 288, 12 units short of each location centre at 100 and 300.
        assertTrue(ps.contains("   112.0 -100.0   moveto\n   288.0 -100.0   lineto\nstroke\n"));
        // Parentheses inside a PostScript string are escaped with backslashes.
        assertTrue(ps.contains("   140 -84 moveto guard-col (f\\(x\\)) show\n"));
        assertTrue(ps.contains("/vertex-fill-col { 0.647 0.686 0.803 setrgbcolor} def\n"));
        assertTrue(grey.toString().contains("/grey { .8 .8 .8 setrgbcolor } def\n/vertex-fill-col { grey } def\n"));
    }

    /** The errors of a syntax check underline the span of the element their XPath selects until the next check or a new text. */
    @Test
    void syntaxErrorsAreUnderlinedUntilTheNextCheck() throws Throwable {
        TalvitecDocument d = read(MODEL);
        DocumentElement declaration = child(template(d), "declaration", 0);
        ObservableHolder selection = new ObservableHolder();
        TemplateEditor editor = editor(d, selection);
        // A report is the word error, an XPath, a start line and column and an end line and
        // column, a message, and a closing dot.
        TokenReader in = new TokenReader(new ByteArrayInputStream(
                "error\n/nta/template[1]/declaration\n2 9 2 10\nUnbalanced '('\n.\n".getBytes("UTF-8")));
        // The reader is advanced to its first token before ProblemReport reads the rest.
        in.nextToken();
        Vector problems = new Vector();
        problems.add(new ProblemReport(in));
        in = new TokenReader(new ByteArrayInputStream("error\n/nta/template[9]\n1 1 1 2\nGone\n.\n".getBytes("UTF-8")));
        in.nextToken();
        problems.add(0, new ProblemReport(in));
        edt(() -> {
            selection.setValue(declaration);
            editor.showErrors(problems);
            ParseError error = (ParseError) declaration.getParseErrors().get(0);
            assertEquals(15, error.start);
            assertEquals(16, error.end);
            ErrorPane pane = (ErrorPane) find(editor, ErrorPane.class, 0);
            // Only the '(' at offset 15 is underlined, not the space before it.
            assertTrue(StyleConstants.isUnderline(pane.getStyledDocument().getCharacterElement(15).getAttributes()));
            assertFalse(StyleConstants.isUnderline(pane.getStyledDocument().getCharacterElement(14).getAttributes()));

            // A check with no problems clears both the stored errors and the underline.
            editor.showErrors(new Vector());
            assertTrue(declaration.getParseErrors().isEmpty());
            assertFalse(StyleConstants.isUnderline(pane.getStyledDocument().getCharacterElement(15).getAttributes()));

            editor.showErrors(problems);
            // New text for the declaration drops its errors without another check.
            declaration.setText("int x;");
            assertTrue(declaration.getParseErrors().isEmpty());
        });
    }
}
