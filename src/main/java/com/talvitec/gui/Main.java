/*
 * Starts the desktop application: main checks the Java version, picks an engine binary folder and
 * browser command from the OS name and the install directory found on the class path, parses
 * command-line options into public static fields, loads the localized resource bundle, optionally
 * shows a splash window, and then schedules window creation on the Swing event thread. initWindows
 * builds the main frame and the shared dialog handlers, opens the requested model URL or a new
 * model, and closes the splash. The static fields are global settings read elsewhere, and the
 * dialog handlers stay null until initWindows has run.
 */
package com.talvitec.gui;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import unnamed.DocumentException;
import unnamed.ConfirmDialog;
import unnamed.SplashWindow;
import unnamed.MainFrame;
import unnamed.ErrorDialogHandler;
import unnamed.PsOptions;

/**
 * Main class for TALVITEC GUI.
 */
public class Main {

    public static final String DEFAULT_NEW_SYSTEM = "com/talvitec/resource/default.xml";
    public static final String DEFAULT_OPTIONS = "com/talvitec/resource/options.xml";
    public static String engineName;
    /**
     * Default engine server port, replaced by --serverPort, whose value must parse as an int or
     * the process exits with the usage text.
     */
    public static int serverPort = 2350;
    public static String serverHost = "localhost";
    /**
     * Set in main with a trailing separator for the OS; --enginePath replaces it, and
     * withTrailingSeparator adds the platform separator when it is missing.
     */
    public static String enginePath;
    public static String webBrowser;
    /**
     * Null until initWindows records the working directory from user.dir.
     */
    public static String currentDir = null;
    public static final String VERSION = "TALVITEC 3.4.9, Apr 2005";
    public static boolean serverOnly = false;
    public static boolean nativeOnly = false;
    public static float defaultEditorZoom = 1.0f;
    public static float defaultSimulatorZoom = 0.75f;
    public static PsOptions psOpt = new PsOptions();
    public static boolean demo = false;
    public static boolean showSplash = true;

    /**
     * These four dialog handlers are created in initWindows with the main frame as parent, so they
     * are null until the event thread has run openModel.
     */
    public static ErrorDialogHandler warning;
    public static ConfirmDialog choiceError;
    public static ErrorDialogHandler infoError;
    public static ErrorDialogHandler internalError;

    private static MainFrame mainFrame;
    private static SplashWindow splashScreen;
    public static boolean antialias = true;
    public static final String imageSuffix = "Image";
    public static final String labelSuffix = "Label";
    public static final String actionSuffix = "Action";
    public static final String mnemonicSuffix = "Mnemonic";
    public static final String tipSuffix = "Tip";
    // Strings, images
    private static ResourceBundle resourceBundle;

    /**
     * Entry point for application.  Initializes main GUI and shows splash
     * screen.
     *
     * @param args Command-line options (see system documentation).
     */
    public static void main(String[] args) {
        // Compares the version strings character by character; for example "1.3.1" sorts below
        // "1.4", so such a VM prints the message and exits with status 1.
        if (System.getProperty("java.version").compareTo("1.4") < 0) {
            System.err.println("TALVITEC requires JAVA virtual machine 1.4 or " +
                               "higher! Please upgrade your JAVA installation...");
            System.exit(1);
        }

        // Set engine stuff

        String installDir = getInstallDir();
        String os = System.getProperty("os.name");
        if (os.equals("Linux")) {
            engineName = "server";
            enginePath = installDir + "/bin-Linux/";
            webBrowser = "netscape";
        } else if (os.equals("SunOS") || os.equals("Solaris")) {
            engineName = "server";
            enginePath = installDir + "/bin-SunOS/";
            webBrowser = "netscape";
        } else {
            engineName = "server.exe";
            enginePath = installDir + "\\bin-Win32\\";
            // The browser command is chosen by substring: a name containing "95" gives "start",
            // one containing "NT" gives "iexplore.exe", and anything else gives "explorer.exe".
            if (os.indexOf("95") >= 0) {
                webBrowser = "start";
            } else if (os.indexOf("NT") >= 0) {
                webBrowser = "iexplore.exe";
            } else {
                webBrowser = "explorer.exe";
            }
            try {
                // If the Windows look and feel cannot be loaded, the exception is ignored and
                // Swing keeps its default look.
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } catch (Exception e) {
            }
        }

        // Parse command-line options.

        final URL wantModel = parseArguments(args);

        // Retrieve localized strings.

        try {
            // Options are parsed before this point, so --help or a bad option exits before the
            // bundle is read; a missing bundle ends the process with status 1.
            resourceBundle = ResourceBundle.getBundle("com.talvitec.resource.talvitec", Locale.getDefault());
        } catch (MissingResourceException e1) {
            System.err.println("com/talvitec/resource/talvitec.properties not found");
            System.exit(1);
        }


        // Skipped when --splashScreen off was given.
        if (showSplash) // Display a splash screen
        {
            final Object sync = new Object();

            ImageIcon ii = null;
            URL url;
            // The logo path comes from the bundle key logoImage; if the key or the resource is
            // absent, the splash is built with a null icon.
            if ((url = getResourceUrl("logoImage")) != null) {
                ii = new ImageIcon(url);
            }
            synchronized (sync) {
                splashScreen = new SplashWindow(ii, VERSION + '.');
                splashScreen.center();
                splashScreen.setVisible(true);
                try {
                    // Nothing notifies sync, so this just blocks the main thread for about 500 ms
                    // while the splash is visible; an interrupt ends the wait early and is
                    // ignored.
                    sync.wait(500); // Wait half a second
                } catch (InterruptedException e) {
                }
            }
        }

        // Create all GUI stuff in the Event Dispatch Thread (EDT) 
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                // Runs on the event dispatch thread after main has scheduled it; initWindows hides
                // the splash once the main frame is shown.
                openModel(wantModel);
            }
        }
        );
    }

    /**
     * Creates all windows and opens the requested model in an windows.
     * Closes splash screen.
     */
    private static void initWindows(URL wantModel) {
        currentDir = System.getProperty("user.dir");
        // The frame must exist before the dialogs, which take it as their parent, and the dialogs
        // must exist before the model is opened, because a DocumentException is reported through
        // infoError.
        mainFrame = new MainFrame();
        warning = new ErrorDialogHandler(mainFrame, "Warning");
        choiceError = new ConfirmDialog(mainFrame, "Please Choose");
        infoError = new ErrorDialogHandler(mainFrame, "Error");
        internalError = new ErrorDialogHandler(mainFrame, "Internal Error");
        try {
            if (wantModel != null) {
                // A model that fails to load is reported, and the frame is still shown.
                mainFrame.open(wantModel);
            } else {
                mainFrame.newModel();
            }
        } catch (DocumentException e) {
            infoError.showMessage(e.getMessage());
        }

        // Display TALVITEC
        mainFrame.pack();
        // Overrides the packed size, so the window always opens at 800 by 600 pixels.
        mainFrame.setSize(800, 600);
        mainFrame.setVisible(true);
        // Null when the splash was turned off.
        if (splashScreen != null) {
            splashScreen.setVisible(false);
            splashScreen.dispose();
        }
    }
    
    /**
     * Locates directory where TALVITEC is installed.
     */
    public final static String getInstallDir() {
    	// Returns the folder of the first class path entry whose text contains talvitec2k.jar, or
    	// "." when none does; for example /opt/tv/lib/talvitec2k.jar yields /opt/tv/lib.
    	String classpath = System.getProperty("java.class.path");
    	// Entries are split on the platform's separator, ';' on Windows and ':' elsewhere.
    	StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
    	while(st.hasMoreElements()) {
    		String elem = st.nextToken();
    		if(elem.indexOf("talvitec2k.jar") > -1) {
    			File f = new  File(elem);
    			String parent = f.getParent();
    			// A bare "talvitec2k.jar" entry has no parent, so the current directory is used.
    			if(parent == null) return(".");
    			else return(parent);
    		}
    	}
    	return(".");
    }
    
    /**
     * Parses command-line arguments to determine the path to the document that
     * should be opened and to set various program options.
     *
     * @param args Array of command-line arguments.
     * @return Initial document
     */
    private static URL parseArguments(String[] args) {

        // i walks args; options must come before the model file, and the loop stops at the first
        // word without a leading dash.
        int i = 0;

        // Both "-x" and "--x" name option x; a lone "-" names the unknown option "".
        while ((i < args.length) && args[i].startsWith("-")) {
            String option;
            if (args[i].startsWith("--")) {
                option = args[i].substring(2);
            } else {
                option = args[i].substring(1);
            }

            String value = null;
            ++i;
            // Any following word without a leading dash is taken as this option's value, even for
            // --help; for example "--serverPort 2400 -antialias off model.xml" sets serverPort to
            // 2400 and antialias to off, and leaves i at model.xml.
            if ((i < args.length) && !args[i].startsWith("-")) {
                value = args[i++];
            }
            applyOption(option, value);
        }

        // More than one word left after the options is an error: the second of them is reported
        // and printUsage exits.
        if (i + 1 < args.length) {
            System.out.print("Invalid option: ");
            System.out.println(args[i + 1]);
            printUsage();
        }
        URL wantModel = null;

        // Exactly one leftover word names the model; with none, initWindows creates a new model.
        if (i < args.length) {
            try {
                wantModel = new URL(args[i]);
            } catch (MalformedURLException e1) {
                try {
                    // A plain path such as models/a.xml has no protocol, so the first URL attempt
                    // fails and the path is retried as file:models/a.xml; if that also fails, the
                    // process exits.
                    wantModel = new URL("file:" + args[i]);
                } catch (MalformedURLException e2) {
                    System.err.println(e2.getMessage());
                    System.exit(1);
                }
            }
        }
        return wantModel;
    }

    /**
     * Prints the option list and ends the process with status 1, so no call to it returns.
     */
    private static void printUsage() {
        System.out.println("Usage: talvitec [OPTION] ... [FILE]");
        System.out.println("where FILE is the name of a model file.");
        System.out.println("Legal options are:");
        System.out.println("    --antialias on|off");
        System.out.println("    --engineName <name>");
        System.out.println("    --enginePath <path>");
        System.out.println("    --help");
        System.out.println("    --serverPort <no>");
        System.out.println("    --serverHost <name>");
        System.out.println("    --native on|off");
        System.out.println("    --server on|off");
        System.out.println("    --psColors on|off");
        System.exit(1);
    }

    private static String withTrailingSeparator(String s) {
        // On Linux "/opt/eng" becomes "/opt/eng/", while "/opt/eng/" is returned unchanged.
        return s.endsWith(System.getProperty("file.separator"))
                ? s
                : s.concat(System.getProperty("file.separator"));
    }

    /**
     * Never returns, because printUsage exits.
     */
    private static void usageError(String msg) {
        System.out.println(msg);
        printUsage();
    }

    /**
     * Attempts to apply a single option.  On a missing value, an unknown
     * option or a bad antialias value, this procedure prints an error
     * message and calls printUsage().
     */
    private static void applyOption(String op, String val) {
        // antialias accepts only on or off; anything else, including a missing value, exits
        // through usageError.
        if (op.equals("antialias")) {
            if ("on".equals(val)) {
                antialias = true;
            } else if ("off".equals(val)) {
                antialias = false;
            } else {
                usageError("Illegval value for -antialias.");
            }
        } else if (op.equals("engineName")) {
            // Because usageError exits, the assignment after each missing-value check runs only
            // with a non-null value.
            if (val == null) {
                usageError("Missing value for -engineName");
            }
            engineName = val;
        } else if (op.equals("enginePath")) {
            if (val == null) {
                usageError("Missing value for -enginePath");
            }
            enginePath = withTrailingSeparator(val);
        } else if (op.equals("serverPort")) {
            if (val == null) {
                usageError("Missing value for -serverPort");
            }
            try {
                // Null was already handled above; text such as 23a50 fails to parse and exits
                // through usageError.
                serverPort = Integer.parseInt(val);
            } catch (NumberFormatException e) {
                usageError("Illegal value for -serverPort.");
            }
        } else if (op.equals("serverHost")) {
            if (val == null) {
                usageError("Missing value for -serverHost");
            }
            serverHost = val;
        } else if (op.equals("psColors")) {
            // Unlike antialias, a bad or missing value for psColors, native, server or
            // splashScreen only prints a message and keeps the previous setting.
            if ("on".equals(val)) {
                psOpt.colors = true;
            } else if ("off".equals(val)) {
                psOpt.colors = false;
            } else {
                System.out.println("Illegal value for -psColors.");
            }
        } else if (op.equals("native")) {
            if ("on".equals(val)) {
                nativeOnly = true;
            } else if ("off".equals(val)) {
                nativeOnly = false;
            } else {
                System.out.println("Illegal value for -native.");
            }
        } else if (op.equals("server")) {
            if ("on".equals(val)) {
                serverOnly = true;
            } else if ("off".equals(val)) {
                serverOnly = false;
            } else {
                System.out.println("Illegal value for -server.");
            }
        } else if (op.equals("splashScreen")) {
            if ("on".equals(val)) {
                showSplash = true;
            } else if ("off".equals(val)) {
                showSplash = false;
            } else {
                System.out.println("Illegal value for -splashScreen.");
            }
        } else if (op.equals("help")) {
            printUsage();
        } else {
            // Any other name exits with this message and the usage text.
            usageError("Unknown option:" + op + ".");
        }
    }

    /**
     * Displays a modal dialog with a message to the user.
     *
     * @param s The message to show the user.
     */
    public final static void showInfoMessage(String s) {
        // mainFrame is null before initWindows runs, and JOptionPane then shows the dialog without
        // an owner frame.
        JOptionPane.showMessageDialog(mainFrame, s, "User Information", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Returns null rather than throwing when the key is absent from the bundle loaded in main.
     */
    public final static String getResourceString(String name) {
        String s;

        try {
            s = resourceBundle.getString(name);
        } catch (MissingResourceException ex) {
            s = null;
        }
        return s;
    }

    public final static URL getResourceUrl(String name) {
        URL url;
        String s;

        if ((s = getResourceString(name)) != null) {
            // The bundle value is a class path resource path, resolved through the system class
            // loader, which returns null when no such resource exists.
            url = ClassLoader.getSystemResource(s);
        } else {
            url = null;
        }
        return url;
    }

    public final static void showLocalizedMessage(JFrame parent, String id, int messageType) {
        // Looks up id + ".Message" and id + ".Title"; for the id saveError these are
        // saveError.Message and saveError.Title, and a missing key gives null text.
        JOptionPane.showMessageDialog(
                parent,
                getResourceString(id + ".Message"),
                getResourceString(id + ".Title"),
                messageType);
    }

    public final static void openModel(URL url) {
        // Public entry to window creation, which main calls on the event thread.
        initWindows(url);
    }
}
