package unnamed;

import com.talvitec.model.core.TalvitecDocument;

public final class NailElement extends DocumentElement {
   public NailElement(TalvitecDocument document) {
	   super(document, "nail");
   }
         
    final public void accept(ElementVisitor visitor) throws Exception {
	   visitor.visitNail(this);
   }

   // The only nail of a self-loop cannot be selected.
   final public boolean isSelectable()   {
	   Transition transition =(Transition)getParentElement();
		// Only a parent transition with this nail alone and equal source and target makes this
		// unselectable.
		if (transition.getElementsByTagName("nail").getLength() == 1 && transition.getSource() == transition.getTarget()) {
			return false;
		} else {
			return true;
		}
	}
}
