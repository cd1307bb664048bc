package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.Vector;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * Supports rendering a simple text element with an attributed string
 * representation.
 */
abstract public class TextRenderer extends ElementController {
	private EventListener errorListener = new EventListener() {
		public final void handleEvent(Event e) {
			onErrorsChanged(e);
		}
	};
	private EventListener textListener = new EventListener() {
		public final void handleEvent(Event e) {
			onTextChanged(e);
		}
	};

	/**
	 * Constructs a renderer for a particular TALVITEC element.
	 *
	 * @param priority the priority given to the elements it inserts.
	 */
	public TextRenderer(int priority) {
		super(priority);
	}

	public final FontMetrics fontMetricsFor(DocumentElement elem) {
		return canvas.getGraphics().getFontMetrics(fontFor(elem));
	}

	/**
	 * Implement to return the font used by the particular element.
	 */
	abstract public Font fontFor(DocumentElement el);

	/**
	 * Implement to return the color used by the particular element.
	 */
	abstract public Color colorFor(DocumentElement elem);

	/**
	 * Implement to return the position of the specified element.
	 * @return <code>Point2D</code> of the {@link DocumentElement}
	 */
	abstract public Point2D positionFor(DocumentElement el);

	/**
	 * Implement to return the text of a particular element.
	 */
	abstract public String textFor(DocumentElement el);

	/**
	 * Implement to return the error spans of the specified element.
	 */
	abstract public Vector spansFor(DocumentElement el);

	/**
	 * Optionally implement to return where in the document element the text
	 * starts.
	 */
	public int textOffsetFor(DocumentElement el) {
		return 0;
	}

	public final void attach(LayoutContext ctx, Object template) {
		super.attach(ctx, template);
		Template doc = (Template) template;
		// Registered on the template for the bubbling phase, so changes on any of its elements
		// reach these listeners.
		doc.addEventListener("TALVITECErrorsChanged", errorListener, false);
		doc.addEventListener("TALVITECTextChanged", textListener, false);
	}

	/**
	 * {@inheritDoc}
	 */
	public final void updateBounds(LayoutContext ctx, DocumentElement elem, int index) {
		String text = textFor(elem);

		// do the multi-line layout (mostly selfish code duplication)
		FontMetrics metrics = fontMetricsFor(elem);
		int ll = metrics.getAscent();
		double maxw = 0.0, maxh = 0.0;

		Graphics g = canvas.getGraphics();

		int start = 0;
		// Lines split on '\n' only; text ending in a newline gets an empty last line.
		int i = text.indexOf('\n');
		while(i > -1) {
			Rectangle2D r = metrics.getStringBounds(text, start, i, g);
			maxw = Math.max(maxw, r.getWidth());
			// Each line before a newline adds one ascent; the last line adds its full bounds
			// height. Two lines with ascent 12 and last-line height 15 give 27.
			maxh = maxh + (double)ll;
			start = i + 1;
			i = text.indexOf('\n', start);
		}
		Rectangle2D r = metrics.getStringBounds(text, start, text.length(), g);
		maxw = Math.max(maxw, r.getWidth());

		// Width gets 3% slack: a 100-pixel widest line gives a 103-pixel box.
		double correct = 1.03;
		double width = maxw*correct;
		double height = maxh + r.getHeight();

		// set the resulting boundary
		Point2D pos = positionFor(elem);
		ctx.setBounds(index, pos.getX(), pos.getY(), pos.getX()+width, pos.getY()+height);
	}

	/**
	 * {@inheritDoc}
	 */
	public int insertElement(LayoutContext ctx, DocumentElement el) {
		FontMetrics metrics = fontMetricsFor(el);
		int ll = metrics.getAscent();
		String text = textFor(el);
		// Empty text is never inserted and yields -1; inserted text is pinned.
		if(text.length() > 0) {
			int ndx = super.insertElement(ctx, el);
			ctx.setPinned(ndx, true);
			return ndx;
		} else {
			return -1;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final void paint(LayoutContext ctx, int index, Graphics2D g) {
		DocumentElement elem = (DocumentElement) ctx.getObject(index);
		Vector spans = spansFor(elem);
		String text = textFor(elem);
		Point2D position = positionFor(elem);
		// A null span vector counts as no errors.
		int nspans = spans == null ? 0 : spans.size();
		Font font = fontFor(elem);
		Color color = pickColor(ctx, index, colorFor(elem));
		FontMetrics metrics = fontMetricsFor(elem);
		int ll = metrics.getAscent();
		
		if (nspans > 0) {
			// mark each error span in red and underlined
			int offset = textOffsetFor(elem);
			AttributedString styler = new AttributedString(text);
			styler.addAttribute(TextAttribute.FOREGROUND, color);
			styler.addAttribute(TextAttribute.FONT, font);

			for (int i = 0; i < nspans; ++i) {
				ParseError pe = (ParseError) spans.get(i);
				// Span positions are relative to the element's text and are shifted by
				// textOffsetFor.
				int start = offset + pe.start, end = offset + pe.end;
				// A span starting at the very end would be empty, so it is moved to the start; a
				// zero-width span is widened to one character. Example: text "abc" with span (3,3)
				// marks 0 to 3, the whole text.
				if (start == text.length()) {
					start = 0;
				} else if (start == end) {
					++end;
				}
				styler.addAttribute(TextAttribute.FOREGROUND, Color.red, start, end);
				styler.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL, start, end);
			}
		
			// do the multi-line layout (mostly selfish code duplication)
			
			int start = 0, height = 0;
			// The position is the text's top-left corner; each line is drawn at its baseline, one
			// ascent below the line's top.
			int starty = (int) position.getY(), px = (int) position.getX();
			int i = text.indexOf('\n');
			while(i > -1) {
				// Empty lines are not drawn, since Java2D rejects an empty attributed iterator,
				// but they still advance the height.
				if(i > start) {
					g.drawString(
						styler.getIterator(null, start, i),
						px, starty+height+ll
					);
				}
				start = i + 1;
				height += ll;
				i = text.indexOf('\n', start);
			}
			if(text.length() > start) {
				g.drawString(
					styler.getIterator(null, start, text.length()),
					px, starty+height+ll
				);
			}
		} else {
			// multi-line layout without any attributions
			g.setFont(font);
			g.setColor(color);
			int start = 0, height = 0;
			int starty = (int) position.getY(), px = (int) position.getX();
			int i = text.indexOf('\n');
			while(i > -1) {
				g.drawString(text.substring(start, i), px, starty+height+ll);
				start = i + 1;
				height += ll;
				i = text.indexOf('\n', start);
			}
			// With no newline, the whole text is drawn without taking a substring.
			g.drawString(
				start > 0 ? text.substring(start) : text, px, starty+height+ll
			);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean hitTest(LayoutContext ctx, int index, double x, double y) {
		DocumentElement elem = (DocumentElement) ctx.getObject(index);
		
		// do the multi-line layout & hittest (mostly selfish code duplication)
		String text = textFor(elem);
		int i = text.indexOf('\n');
		// Single-line text is reported as a hit for any point passed in; no geometry is checked.
		if (i == -1) {
			return true;
		} else {		
			FontMetrics metrics = fontMetricsFor(elem);
			int ll = metrics.getAscent();
			double maxw = 0.0, maxh = 0.0;
	
			Graphics g = canvas.getGraphics();
	
			int start = 0;
		
			Point2D pos = positionFor(elem);
			// Coordinates become relative to the text's top-left corner.
			x = x-pos.getX();
			y = y-pos.getY();
	
			do {
				Rectangle2D r = metrics.getStringBounds(text, start, i, g);
				// Each earlier line is a band one ascent tall; y is reduced by that after every
				// line.
				if(y <= ll && x <= r.getWidth()) {
					return true;
				}
				y = y - ll;
				start = i + 1;
				i = text.indexOf('\n', start);
			} while(i > -1);

			Rectangle2D r = metrics.getStringBounds(text, start, text.length(), g);
			// The last line is matched on width only, with no height limit.
			if(x < r.getWidth()) {
				return true;
			}		
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSelected(LayoutContext ctx, int index, boolean select) {
		// Selecting only sets the hover flag and repaints that element.
		ctx.setHovered(index, select);
		canvas.repaintElement(index);
	}

	public final void onTextChanged(Event e) {
		// currentTarget is the template holding the listener; target is the element whose text
		// changed.
		Template doc = (Template) e.getCurrentTarget();
		LayoutContext store = getStore(doc);
		DocumentElement elem = (DocumentElement) e.getTarget();
		// An element left out while its text was empty is laid out once it gets text.
		if (store.indexOf(elem, kind) < 0 && canvas.isShowing())
			canvas.repaintElement(insertElement(store, elem));
		else
			refreshElement(store, elem);
	}

	public final void onErrorsChanged(Event e) {
		Template doc = (Template) e.getCurrentTarget();
		LayoutContext store = getStore(doc);
		// Errors on elements with no entry of this kind in the store are ignored.
		int ndx = store.indexOf(e.getTarget(), kind);
		if(ndx > -1) {
			canvas.repaintElement(ndx);
		}
	}
}
