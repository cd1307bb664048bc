/*
 * A document element that passes its document and tag name straight to DocumentElement and adds
 * nothing of its own.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

public class NamedElement extends DocumentElement {
  public NamedElement(TalvitecDocument document, String tagName) {
    super(document, tagName);
  }
}
