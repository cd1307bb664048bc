/*
 * Document element with the fixed tag name "system", listed as "System definition", which sends
 * visitors to visitSystem and cannot be removed.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

public final class SystemElement extends DocumentElement {
  public SystemElement(TalvitecDocument document) {
    super(document, "system");
  }

  public final void accept(ElementVisitor visitor) throws Exception {
    visitor.visitSystem(this);
  }

  public final boolean isRemovable() {
    return false;
  }

  public final String getDisplayName() {
    return "System definition";
  }
}
