package com.talvitec.gui.simulator;

import java.awt.Font;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import unnamed.BinaryInput;
import unnamed.ClassSettings;
import unnamed.ObservableHolder;
import unnamed.SequenceChartPanel;
import unnamed.SequenceHeader;
import unnamed.TraceModel;

/**
 * Top-level component for the MSC log.
 */
 public class JMSCLog extends JScrollPane implements ListDataListener, ListSelectionListener {

    // Fonts
    public static String headerFontName=
        /*[CONST JMSCLog headerFontName]*/"SansSerif"/*[CONST]*/;
    public static int headerFontStyle=
        /*[CONST JMSCLog headerFontStyle]*/Font.BOLD/*[CONST]*/;
    public static int headerFontSize=
        /*[CONST JMSCLog headerFontSize]*/12/*[CONST]*/;

    public static int headerHeight=
        /*[CONST JMSCLog headerHeight]*/18/*[CONST]*/;

    public static String timeLineFontName=
        /*[CONST JMSCLog timeLineFontName]*/"SansSerif"/*[CONST]*/;
    public static int timeLineFontSize=
        /*[CONST JMSCLog timeLineFontSize]*/9/*[CONST]*/;
    public static int timeLineWidth=
        /*[CONST JMSCLog timeLineWidth]*/16/*[CONST]*/;

    public static String logStateFontName=
        /*[CONST JMSCLog logStateFontName]*/"SansSerif"/*[CONST]*/;
    public static int logStateFontStyle=
        /*[CONST JMSCLog logStateFontStyle]*/Font.PLAIN/*[CONST]*/;
    public static int logStateFontSize=
        /*[CONST JMSCLog logStateFontSize]*/12/*[CONST]*/;

    public static String logMessageFontName=
        /*[CONST JMSCLog logMessageFontName]*/"SansSerif"/*[CONST]*/;
    public static int logMessageFontStyle=
        /*[CONST JMSCLog logMessageFontStyle]*/Font.PLAIN/*[CONST]*/;
    public static int logMessageFontSize=
        /*[CONST JMSCLog logMessageFontSize]*/10/*[CONST]*/;

    public static int logEventHeight=
        /*[CONST JMSCLog logEventHeight]*/30/*[CONST]*/;
    public static int logEventMargin=
        /*[CONST JMSCLog logEventMargin]*/5/*[CONST]*/;
    public static int logRoundCorner=
        /*[CONST JMSCLog logRoundCorner]*/5/*[CONST]*/;
    public static int logTopMargin=
        /*[CONST JMSCLog logTopMargin]*/10/*[CONST]*/;
    public static int logLeftMargin=
        /*[CONST JMSCLog logLeftMargin]*/10/*[CONST]*/;
    public static int logEventHorizontalSpacing=
        /*[CONST JMSCLog logEventHorizontalSpacing]*/10/*[CONST]*/;
    /**
     * Static fields initialise in textual order, so this must stay below logRoundCorner; with the
     * defaults it is 2 * 5 = 10. Reassigning logRoundCorner later does not update it.
     */
    public static int logArrowLength=
        /*[CONST JMSCLog logArrowLength]*/2 * logRoundCorner/*[CONST]*/;
    /**
     * Integer division: 10 / 3 = 3 with the defaults.
     */
    public static int logArrowWidth=
        /*[CONST JMSCLog logArrowWidth]*/logArrowLength / 3/*[CONST]*/;

    /**
     * The trace component.
     */
    public SequenceChartPanel chart;

    /**
     * The header component.
     */
    public SequenceHeader header;

    private TraceModel traceModel;
    public ListModel listModel;
    public ListSelectionModel selectionModel;

    private ObservableHolder systemHolder;

    /**
     * The trace model serves as both traceModel and listModel, so data events and cursor
     * checks come from the same object.
     */
    public JMSCLog(ObservableHolder systemHolder, TraceModel traceModel,
                   ListSelectionModel selectionModel) {
        this.systemHolder = systemHolder;
        this.traceModel = traceModel;
        this.listModel = traceModel;
        this.selectionModel = selectionModel;
        chart = new SequenceChartPanel(this);
        header = new SequenceHeader(this);
        setViewportView(chart);
        setColumnHeaderView(header);
        listModel.addListDataListener(this);
        this.selectionModel.addListSelectionListener(this);
        // Any change to the state holder marks the chart's columns as stale; nothing is repainted
        // here.
        systemHolder.addObserver(new Observer() {
            public final void update(Observable o, Object arg) {
                chart.columnsComputed = false;
            }
        });
    }

    public final boolean isAtOrAfterCursor(int n) {
        // n counts messages (message n is list item 2n+1); true for every message from the list
        // cursor onward.
        return 2 * n + 1 >= traceModel.cursor;
    }

    public final BinaryInput getInput() {
        // The holder's value must be a BinaryInput, or this cast throws ClassCastException.
        return (BinaryInput)systemHolder.value;
    }

    public final void intervalAdded(ListDataEvent e) {
        chart.columnsComputed = false;
        chart.repaint();
        header.repaint();
    }

    public final void intervalRemoved(ListDataEvent e) {
        chart.columnsComputed = false;
        chart.repaint();
        header.repaint();
    }

    public final void contentsChanged(ListDataEvent e) {
        chart.columnsComputed = false;
        chart.repaint();
        header.repaint();
    }

    /**
     * With multiple selection, only the lowest selected index is shown; an empty selection clears
     * the chart row with -1.
     */
    public final void valueChanged(ListSelectionEvent e) {
        if (selectionModel.isSelectionEmpty()) {
            chart.setSelectedRow(-1);
        }
        else {
            chart.setSelectedRow(selectionModel.getMinSelectionIndex());
            chart.ensureSelectedVisible();
        }
    }

    static {
        // load the settings of this class stored under the "msc" key
        try {
            // Runs once when the class is loaded. The class is found by its string name, so
            // renaming the class or package means updating this string and the one in saveSettings.
            ClassSettings.load(Class.forName("com.talvitec.gui.simulator.JMSCLog"),
                      "msc");
        }
        catch (ClassNotFoundException e) {
            System.err.println("Do not obfuscate " +
                               "com.talvitec.gui.simulator.JMSCLog");
        }
    }

    // save the settings of this class under the "msc" key
    public static final void saveSettings() {
        try {
            // Uses the same class name and "msc" key as the static load; a lookup failure
            // is silently ignored.
            ClassSettings.save(Class.forName("com.talvitec.gui.simulator.JMSCLog"),
                      "msc");
        }
        catch (ClassNotFoundException e) {
            // ignore it
        }
    }

}
