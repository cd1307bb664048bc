/*
 * Builds the template editing panel, with a navigation tree as its main content and, as the extra
 * component, a vertical split that holds the editor area on top and an error table below. Two
 * observable holders drive the panel. A document change sends an unload event to the previous
 * document and later selects the first template. A selection change swaps in the canvas or the
 * ErrorPane, and refreshes the name and parameter fields. The four tool actions and the canvas
 * tool holder keep each other in step. The other public methods forward to the canvas, add, delete
 * or export templates as Postscript, and map problem reports onto element text.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core.TalvitecDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumnModel;
import javax.xml.transform.TransformerException;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;

/**
 * This final class represents an editor component for a
 * template.
 */

public final class TemplateEditor extends DetachablePanel {
	// TemplateEditor fields.

	private LabelField parameterField;
	private LabelField nameField;
	/**
	 * Shows a selected element that is not a template; it is wrapped in diagramScroll, which
	 * selectionChanged swaps into the layout.
	 */
	private ErrorPane diagram =
			new ErrorPane();
	private JScrollPane diagramScroll;
	private FileModel fileDialog;
	private ObservableHolder documentHolder;
	private ObservableHolder selectionHolder;
	private ObservableHolder fileHolder;
	/**
	 * Holds the name and parameter row at the top and, in the center, either the canvas or
	 * diagramScroll.
	 */
	private JPanel editorPanel;
	private JSplitPane mainSplit;
	private ErrorTableModel tableModel;
	private JTable table;
	private TemplateCanvas canvas;
	/**
	 * These four actions are returned by getActions, and their selected state follows the canvas
	 * tool holder.
	 */
	private ToolAction selectAction;
	private ToolAction locationAction;
	private ToolAction transitionAction;
	private ToolAction nailAction;

	// TemplateEditor constructors.

	public TemplateEditor(JFrame parent, ObservableHolder dHolder,
				   ObservableHolder sHolder, ObservableHolder fHolder) {
		fileHolder = fHolder;
		selectionHolder = sHolder;
		documentHolder = dHolder;
		diagramScroll = new JScrollPane(diagram);

		// Add observer to document model.
		documentHolder.addObserver(new Observer() {
			// The object passed with the notification is treated as the previous document and gets
			// an unload event; the current document is read from the holder.
			public final void update(Observable observable, Object obj) {
				documentChanged((TalvitecDocument) obj);
			}
		});

		// Add observer to diagram element model.
		selectionHolder.addObserver(new Observer() {
			public final void update(Observable observable, Object obj) {
				selectionChanged((DocumentElement) obj);
			}
		});

		// Initialise file dialog filters.
		fileDialog = new FileModel(parent, "Encapsulated Postscript File");
		fileDialog.addFilter(new ExtensionFileFilter("eps", "Encapsulated PS File"));

		// Initialise actions.
		selectAction = new ToolAction() {
			// Each tool action refers to canvas only when it fires, so it can be created before
			// canvas is assigned below.
			public final void actionPerformed(ActionEvent event) {
				canvas.setTool("select-select-tool", true);
			}
		};
		transitionAction = new ToolAction() {
			public final void actionPerformed(ActionEvent event) {
				canvas.setTool("select-transition-tool", true);
			}
		};
		locationAction = new ToolAction() {
			public final void actionPerformed(ActionEvent event) {
				canvas.setTool("select-location-tool", true);
			}
		};
		nailAction = new ToolAction() {
			public final void actionPerformed(ActionEvent event) {
				canvas.setTool("select-nail-tool", true);
			}
		};

		// Create the main components.
		canvas = new TemplateCanvas();

		// Add observer to diagram tool model.
		canvas.toolHolder.addObserver(new Observer() {
			public final void update(Observable observable, Object obj) {
				// Marks the action that matches the canvas tool as selected; a tool name outside
				// these four leaves every action unchanged.
				String currentTool = canvas.currentTool();

				if ("select-select-tool".equals(currentTool))
					selectAction.setSelected(true);
				else if ("select-location-tool".
						equals(currentTool))
					locationAction.setSelected(true);
				else if ("select-transition-tool".
						equals(currentTool))
					transitionAction.setSelected(true);
				else if ("select-nail-tool".equals(currentTool))
					nailAction.setSelected(true);
			}
		});

		// Setup model tree.
		ModelTree tree =
			new ModelTree(documentHolder, selectionHolder, fileHolder);
		JScrollPane treeScroll =
		new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
						JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Fixes the preferred width at 180 pixels and leaves the height to the enclosing layout.
		treeScroll.setPreferredSize(new Dimension(180, 0));

		// Add the tree to this panel.
		setContent(treeScroll, "Navigation Tree");

		// Setup canvas and syntax editors inside canvas panel.
		FlowLayout flowLayout = new FlowLayout();

		flowLayout.setVgap(0);
		editorPanel = new JPanel(new BorderLayout());

		JPanel fieldPanel = new JPanel(flowLayout);
		JPanel parPanel = new JPanel(new BorderLayout());
		JPanel folding = new JPanel(new BorderLayout());

		nameField = new LabelField(10);
		parameterField = new LabelField(15);

		fieldPanel.add(new JLabel("Name:", SwingConstants.LEFT));
		fieldPanel.add(nameField);
		fieldPanel.add(new JLabel("Parameters:", SwingConstants.LEFT));
		parPanel.add(parameterField);

		folding.setBorder(new EmptyBorder(2, 0, 2, 0));
		folding.add(fieldPanel, BorderLayout.WEST);
		folding.add(parPanel, BorderLayout.CENTER);

		editorPanel.add(folding, BorderLayout.NORTH);
		editorPanel.add(canvas);

		// Setup table.
		tableModel = new ErrorTableModel();
		table =
			new JTable(tableModel) {
				// Overwrite the getPreferredScrollableViewportSize method
				// to set the size of the viewport to the size of the
				// data area when the table is used as the viewport
				// component in a scroll pane.

				public final Dimension getPreferredScrollableViewportSize() {
					return getPreferredSize();
				}
			};

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setCellSelectionEnabled(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setRequestFocusEnabled(false);

		TableColumnModel columnModel = table.getColumnModel();

		// Set table column renderers.
		columnModel.getColumn(0).setCellRenderer(new ColoredTableCellRenderer());
		// Columns 0 and 1 get their own renderers, so the error table model must supply at least
		// two columns.
		columnModel.getColumn(1).setCellRenderer(new HighlightedCellRenderer());

		JScrollPane scrollPane1 = new JScrollPane(table);

		// Setup split pane.
		mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
								   editorPanel, scrollPane1);

		mainSplit.setOneTouchExpandable(true);
		// A resize weight of 1 gives all extra height to the editor area, so the error table keeps
		// its size when the panel grows.
		mainSplit.setResizeWeight(1);
		setExtra(mainSplit);
	}

	private void addAction(Collection actions, String key, Action anAction) {
		anAction.putValue(Action.ACTION_COMMAND_KEY, key);
		actions.add(anAction);
	}

	/**
	 * Builds a new list on each call and tags every action with its command key, in the order
	 * select, transition, location, nail.
	 */
	public final Collection getActions() {
		ArrayList actions = new ArrayList();

		addAction(actions, "selectToolAction", selectAction);
		addAction(actions, "transitionToolAction", transitionAction);
		addAction(actions, "locationToolAction", locationAction);
		addAction(actions, "nailToolAction", nailAction);

		return actions;
	}

	// TemplateEditor methods.

	public final void refreshCanvas() {
		canvas.refresh();
	}

	public final void zoomIn() {
		canvas.zoomIn();
	}

	public final void zoomOut() {
		canvas.zoomOut();
	}

	public final void setZoom(float factor) {
		canvas.setZoom(factor);
	}

	public final void resetZoom() {
		canvas.resetZoom();
	}

	/** Zooms so that the whole diagram fits the canvas. */
	public final void zoomToFit() {
		Rectangle2D bounds = canvas.getDiagramBounds();
		// Zero-sized bounds skip zooming and so avoid dividing by zero. The smaller of the two
		// ratios keeps the whole diagram visible; for example, an 800 by 600 canvas with 400 by
		// 100 bounds gives min(2, 6) = 2.
		if (bounds.getWidth() > 0 && bounds.getHeight() > 0)
			setZoom((float) Math.min(canvas.getWidth() / bounds.getWidth(), canvas.getHeight() / bounds.getHeight()));
	}

	public final void exportSelectedTemplate() {
		DocumentElement selection = (DocumentElement) selectionHolder.value;

		if (selection != null) {
			// A selected system declaration stands for its parent template, and any other
			// selection that is not a template is ignored; deleteSelected uses the same rule.
			if (selection instanceof SystemDeclaration)
				selection = selection.getParentElement();

			if (selection instanceof Template)
				exportTemplate((Template) selection);
		}
	}

	public final void exportTemplate(Template template) {
		// Writes only if a file was chosen and that file is either new or the user confirms the
		// overwrite. The writer is closed even when the visitor fails, and any exception is shown
		// as a message instead of propagating.
		if (fileDialog.chooseFile("Save Postscript") &&
			(!fileDialog.exists() ||
			 Main.choiceError.confirm("Overwrite " + fileDialog.getFileName() + "?"))) {
			try {
				Rectangle2D bounds = canvas.getDiagramBounds();
				Writer writer = new OutputStreamWriter(fileDialog.openOutputStream());
				try {
					PostscriptWriter visitor =
						new PostscriptWriter(writer, getModelFileName(), bounds);

					template.accept(visitor);
				} finally {
					writer.close();
				}
			} catch (Exception error) {
				Main.infoError.showMessage("Error Saving Templates as Postscript: " +
								error.getMessage());
			}
		}
	}

	private String nextTemplateId() {
		int index = 0;
		String id;
		NtaElement system =
			(NtaElement)
				getDocument().getDocumentElement();

		// Tries P0, P1 and so on, and returns the first name that findTemplate does not find; if
		// P0 and P1 are taken, the result is P2.
		do {
			id = "P" + String.valueOf(index);
			index++;
		} while (system.findTemplate(id) != null);

		return id;
	}

	public final void addTemplate() {
		String id = nextTemplateId();
		// If the system has no instantiation child, the reference node below is null, and DOM
		// insertBefore then appends the template at the end.
		NtaElement system = (NtaElement) getDocument().getDocumentElement();
		Template template =
			(Template)
				getDocument().createElement("template");

		// Set template name.
		template.setName(id);

		// Initialise the template with an initial location.
		Location initial = (Location) getDocument().createElement("location");
		initial.setAttribute("id", getDocument().nextFreeId());
		template.appendChild(initial);
		// Missing child elements are added before the location is marked initial, and layout runs
		// last over the structure the adder produced.
		template.traverse(new MissingElementAdder());
		initial.setInitial(true);
		template.traverse(new LayoutVisitor());

		// Insert template before the instantiation.
		system.insertBefore(template, system.getChildElement("instantiation"));

		// Display the new template.
		selectionHolder.setValue(template);
	}

	public final void deleteSelected() {
		DocumentElement selection = (DocumentElement) selectionHolder.value;

		if (selection != null) {
			if (selection instanceof SystemDeclaration)
				selection = selection.getParentElement();

			if (selection instanceof Template)
				deleteTemplate((Template) selection);
		}
	}

	public final void deleteTemplate(Template template) {
		// The check is made before removal. If the deleted template was selected, the first
		// remaining template is selected, and that is null when no template is left.
		boolean selected = (selectionHolder.value == template);

		// Delete the template.
		template.remove();

		// Select new template.
		if (selected) {
			NtaElement system =
				(NtaElement)
					getDocument().getDocumentElement();

			selectionHolder.setValue(system.getChildElement("template"));
		}
	}

	private void documentChanged(TalvitecDocument oldDocument) {
		if (oldDocument != null) {
			Event unload = oldDocument.createEvent("Event");

			// The unload event neither bubbles nor can be cancelled, and it is dispatched only to
			// the old document.
			unload.initEvent("unload", false, false);
			oldDocument.dispatchEvent(unload);
		}

		// Select the first template of the document.
		SwingUtilities.invokeLater(new Runnable() {
			// Runs later on the Swing event thread. A proportional divider location of 1.0 moves
			// the divider to the bottom, which hides the error table until showErrors opens it.
			public final void run() {
				DocumentElement system =
					(DocumentElement)
						getDocument().getDocumentElement();
				Template template = (Template) system.getChildElement("template");

				selectionHolder.setValue(template);
				mainSplit.setDividerLocation((double) 1);

				refreshCanvas();
			}
		});
	}

	private String getModelFileName() {
		return (String)fileHolder.value;
	}

	private void selectionChanged(DocumentElement oldSelection) {
		Object selection = selectionHolder.value;

		// With no selection, only the canvas template is cleared; the panels and fields keep their
		// previous content.
		if (selection == null) {
			canvas.setTemplate(null);

			return;
		}

		// Save old divider location.
		int oldLocation = mainSplit.getDividerLocation();

		// Changing the top component can move the divider, so its location is saved first and
		// restored afterwards. Both possible center components are removed, and removing one that
		// is not present has no effect.
		editorPanel.remove(canvas);
		editorPanel.remove(diagramScroll);

		Template node;

		if (selection instanceof Template) {
			editorPanel.add(canvas);
			node = (Template) selection;
			canvas.setTemplate(node);
		} else {
			diagram.setElement((DocumentElement) selection);

			// An element whose parent is not a template replaces the whole editor area, without
			// the name and parameter fields. Otherwise the element editor sits below its
			// template's fields.
			Node parentNode = ((Node) selection).getParentNode();

			if (!(parentNode instanceof Template)) {
				mainSplit.setTopComponent(diagramScroll);
				mainSplit.setDividerLocation(oldLocation);

				return;
			}

			editorPanel.add(diagramScroll);
			node = (Template) ((Node) selection).getParentNode();
		}

		mainSplit.setTopComponent(editorPanel);
		mainSplit.setDividerLocation(oldLocation);
		// The fields show the selected template itself or the template that contains the selected
		// element.
		nameField.setText(node.getChildElement("name"));
		parameterField.setText(node.getChildElement("parameter"));
	}

	private TalvitecDocument getDocument() {
		return (TalvitecDocument) documentHolder.value;
	}

	public final void setCanvasEditable(boolean allowed) {
		canvas.setEditable(allowed);
	}

	public final void setGridVisible(boolean visible) {
		canvas.gridVisible = visible;
	}

	public final void undo() {
		canvas.undo();
	}

	public final void redo() {
		canvas.redo();
	}

	public final void copy() {
		canvas.copy();
	}

	public final void clearAll() {
		// Commits the pending text of the element editor and of the name and parameter fields.
		diagram.commitText();
		nameField.commit();
		parameterField.commit();
	}

	private int offsetOf(String text, int line, int column) {
		int length = text.length();

		for (int i = 0; i < length; i++) {
			if (line == 1) {
				// Stop at the column or at the end of the line.
				if (column == 1 || text.charAt(i) == '\n')
					return i;

				column--;
			} else if (text.charAt(i) == '\n')
				line--;
		}

		return length;
	}

	public final void showErrors(Vector messages) {
		int last = messages.size();

		// Clear any previous errors.
		getDocument().acceptRootOrReport(new RefreshVisitor());

		CachedXPathAPI api = new CachedXPathAPI();
		TalvitecDocument diagramDocument = getDocument();

		// Display the errors.
		for (int i = 0; i < last; i++) {
			try {
				// Each report's message field is evaluated as an XPath expression against the
				// document to find the element whose text has the problem; a path that fails to
				// evaluate skips only that report.
				DocumentElement element =
					(DocumentElement)
						api.selectSingleNode(diagramDocument, ((ProblemReport)messages.get(i)).message);
				ProblemReport report = (ProblemReport) messages.get(i);

				if (report.title == "error" && element != null) {
					String text = element.getText();
					// The start and end line and column pairs become offsets into the element's
					// text, and the ParseError marks the range between them.
					int start =
						offsetOf(text, report.startLine, report.startColumn);
					int end = offsetOf(text, report.endLine, report.endColumn);

					element.addError(new ParseError(start, end, report.details));
				}
			} catch (TransformerException error) {}
		}

		// Update error message list.
		tableModel.setErrors(messages, getDocument());

		if (last > 0) {
			// Compute maximum divider location and try
			// to adjust the error message area.
			if (mainSplit.getDividerLocation() >=
				mainSplit.getMaximumDividerLocation()) {
				// Runs only when the divider is at its maximum, that is, when the table is
				// collapsed. It opens the table to show last + 1 rows, at most 7. For example, 3
				// messages, a height of 600, a divider of 10 and rows of 16 plus a margin of 1
				// give 590 - 4 * 17 - 1 = 521.
				int maximumSize = mainSplit.getHeight() - mainSplit.getDividerSize();
				int fullRows = (Math.min(last + 1, 7));

				mainSplit.setDividerLocation(maximumSize -
											 fullRows * (table.getRowHeight() +
														 table.getRowMargin()) - 1);
			}
		}
	}
}
