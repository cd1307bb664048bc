package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * FlowLayout whose preferred size wraps rows to the width of the widest visible component.
 */
public final class WrapFlowLayout extends FlowLayout {

    public WrapFlowLayout(int align, int hgap, int vgap) {
	    super(align, hgap, vgap);
	}
	
	public final Dimension preferredLayoutSize(Container target) {
		synchronized (target.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			int nmembers = target.getComponentCount();
 
			// width is the widest visible component
			for (int i = 0; i < nmembers; i++) {
				Component m = target.getComponent(i); 

				if (m.isVisible()) {
					Dimension d = m.getPreferredSize();
					dim.width = Math.max(dim.width, d.width);
					 
				}
			}
 
		    int twidth = 0;
		    int tlheight = 0;   // height of the current row
		    
			for (int i = 0; i < nmembers; i++) { 
				Component m = target.getComponent(i);

				if (m.isVisible()) {
					Dimension d = m.getPreferredSize(); 
					// start a new row when the component does not fit
					if (twidth + d.width  > dim.width) {
						dim.height += tlheight + getVgap();
						tlheight = 0;
						twidth = 0;
 			        }

					tlheight = Math.max(tlheight, d.height);
                    // FlowLayout puts a gap between components in a row
                    twidth = twidth + (twidth > 0 ? getHgap() : 0) + d.width;
				}  
			}

			dim.height += tlheight;

			Insets insets = target.getInsets();
			// Insets plus one gap on each side are added to both dimensions.
			dim.width +=  insets.left + insets.right + getHgap() * 2;
			dim.height += insets.top + insets.bottom + getVgap() * 2;

			return dim;
		}
	}
}
