package unnamed;

import com.talvitec.model.core.TalvitecDocument;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Dangling references are a common problem when parsing incorrect models,
 * especially when it comes to location references. For instance, parsing
 * this
 *
 * <pre>
 *  <location id="id5"/>
 *  <location id="id6"/>
 *  ...
 *  <transition>
 *     <source ref="id900"/>
 *     <target ref="id5"/>
 *  </transition>
 *  </pre>
 *
 *  would yield a dangling reference to id900. Hence, we provide this visitor
 *  for removing dangling references and other illegal content.
 */
public final class ReferenceChecker extends NodeVisitor {

	/**
	 * True only when the document can find an element whose id equals the ref attribute.
	 */
	private boolean referenceExists(DocumentElement el) {
		TalvitecDocument doc = el.getDocument();
		String idref = el.getAttribute("ref");
		if (doc.getElementById(idref) != null) {
			return true;
		} else
			return false;
	}

	public final void visitInit(InitElement el) {
		TalvitecDocument doc = el.getDocument();
		String idref = el.getAttribute("ref");
		// Elements without a ref are left alone; only a ref naming no element is dropped.
		if (idref != null) {
			if (doc.getElementById(idref) == null) {
				el.removeAttribute("ref");
			}
		}
	}




	public final void visitLocation(Location el) {
		Vector toremove = new Vector();

		// keep only the first urgent or committed mark, remove the others
		boolean seenFirst = false;
		for (Enumeration children = el.getChildren("urgent"); children
				.hasMoreElements();) {
			if (!seenFirst) {
				seenFirst = true;
				children.nextElement();
				continue;
			}
			toremove.addElement(children.nextElement());
		}
		// seenFirst carries over from the urgent loop, so when any urgent mark exists every
		// committed mark is removed as well.
		for (Enumeration children = el.getChildren("committed"); children
				.hasMoreElements();) {
			if (!seenFirst) {
				seenFirst = true;
				children.nextElement();
				continue;
			}
			toremove.addElement(children.nextElement());
		}

		// Removal waits until both enumerations are done, so no child list changes while it is
		// being walked.
		for (int i = 0; i < toremove.size(); ++i) {
			DocumentElement lab = (DocumentElement) toremove.elementAt(i);
			lab.remove();
		}
	}

	/**
	 * Removes invalid transitions. This should be applied to all transitions
	 * when parsing a file.
	 */
	public final void visitTransition(Transition arc) {
		SourceElement src = (SourceElement) arc.getChildElement("source");
		TargetElement dst = (TargetElement) arc.getChildElement("target");
		// The transition is removed when either end names an id the document does not contain.
		if (!referenceExists(src) || !referenceExists(dst)) {
			arc.remove();
		}
	}
}
