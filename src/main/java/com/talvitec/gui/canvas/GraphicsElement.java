/*
 * Holds the drawing settings shared by canvas elements as public static fields: sizes in screen
 * coordinates, colors, fonts and grid constants. Most of them are non-final, so they can be
 * reassigned at run time. The static initializer passes this class to ClassSettings.load under the
 * name "graphics" once the defaults are assigned, and saveSettings passes it to ClassSettings.save
 * under the same name. A ClassNotFoundException from the class lookup is ignored in saveSettings
 * and only printed during loading.
 */
package com.talvitec.gui.canvas;

import java.awt.Color;
import java.awt.Font;

import unnamed.CanvasElement;
import unnamed.ClassSettings;

/**
 * Abstract base class for all graphics element classes.
 */
public abstract class GraphicsElement
        implements CanvasElement {

    public static final void saveSettings() {
        try {
            // Looks up this class by its full name; if the lookup fails, the exception is
            // swallowed and nothing is saved.
            ClassSettings.save(Class.forName("com.talvitec.gui.canvas.GraphicsElement"), "graphics");
        } catch (ClassNotFoundException e) {
        }
    }

    /*
    * Graphics elements
    */
    public static int STATE_RADIUS = 12;    // In screen coords
    public static int STATE_COMMIT_RADIUS = 5;
    public static int STATE_URGENT_RADIUS = 5;
    public static int STATE_INIT_RADIUS = 8;

    public static int ARROW_LENGTH = 10;    // Screen coords
    /**
     * Pi/12 radians is 15 degrees on each side of the arrow shaft.
     */
    public static double ARROW_ANGLE = Math.PI / 12;    // Radians

    public static int TRANS_TOUCH_DISTANCE = 3;    // Screen coords
    public static int NAIL_RADIUS = 5;

    /*
    * Colors, etc.
    */
    public static Color PROCESS_OUTLINE_COL = new Color(100, 100, 100);
    public static Color PROCESS_FILL_COL = new Color(255, 255, 255);
    public static Color STATE_OUTLINE_COL = Color.black;
    public static Color STATE_INIT_OUTLINE_COL = Color.black;
    public static Color STATE_FILL_COL = new Color(165, 175, 205);  // blue + gray
    public static Color TRANS_COL = Color.black;
    public static Color NAIL_FILL_COL = new Color(165, 175, 205);    // blue + gray
    public static Color NAIL_COL = Color.black;
    public static Color AREA_SELECT_COL = Color.green;
    public static Color PROCESS_LABEL_COL = new Color(49, 101, 255);
    public static Color STATE_LABEL_COL = new Color(49, 101, 140);
    public static Color INVARIANT_COL = new Color(49, 101, 140);
    public static Color LABEL_COL = new Color(140, 56, 99);    // red
    /**
     * ASSIGN_COL, SYNC_COL and GUARD_COL start out as the same Color object as LABEL_COL, and
     * reassigning LABEL_COL later does not change them.
     */
    public static Color ASSIGN_COL = LABEL_COL;
    public static Color SYNC_COL = LABEL_COL;
    public static Color GUARD_COL = LABEL_COL;
    public static Color MOUSE_OVER_COL = new Color(200, 200, 50);
    public static Color MOUSE_OVER_REL_COL = new Color(196, 0, 0);
    public static Color SELECTED_COL = new Color(50, 200, 50);
    public static Color EMPH_COL = new Color(255, 0, 0);

    public static Color GLOBAL_DECL_COL = new Color(49, 101, 140);
    public static Color GLOBAL_PROCESSASSIGN_COL = new Color(49, 101, 140);
    public static Color GLOBAL_SYSTEM_COL = new Color(49, 101, 140);
    public static Color TEMPLATE_NAME_COL = new Color(49, 101, 140);
    public static Color TEMPLATE_PARAMLIST_COL = new Color(49, 101, 140);

    public static String FONTNAME = "Dialog";
    public static String BIGFONTNAME = "Dialog";

    /**
     * Each Font is built once from its name field when the class is initialized, so assigning
     * FONTNAME or BIGFONTNAME afterwards does not change FONT or BIGFONT.
     */
    public static Font FONT = new Font(FONTNAME, Font.PLAIN, 14);			    // Normal text
    public static Font BIGFONT = new Font(BIGFONTNAME, Font.BOLD, 18);			// Normal text (+)

    /**
     * These three are final, so unlike the fields above they are compile-time constants.
     */
    public static final int GRIDCHANGE = 32;
    public static final int GRIDMIN = 32;
    public static final int SNAP_PER_GRID = 4;

    // Runs after the field defaults above have been assigned
    static {
        try {
            // Runs on first use of the class, so any code reading these fields sees whatever this
            // load call leaves in them.
            ClassSettings.load(Class.forName("com.talvitec.gui.canvas.GraphicsElement"), "graphics");
        } catch (ClassNotFoundException e) {
            System.err.println("Do not obfuscate com.talvitec.gui.canvas.GraphicsElement");
        }
    }

}
