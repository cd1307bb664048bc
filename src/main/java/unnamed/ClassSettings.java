/*
 * Copies the public static non-final fields of a class to and from a properties file in the user's
 * home folder, one file per settings name. load parses each stored value by the field's type and
 * writes it into the field; save reads the fields and rewrites the file. A Color is kept as its
 * ARGB integer in both directions.
 */
package unnamed;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * Keeps the public static fields of a class in a properties file of the user's home folder
 * named after a settings name. Fields with no stored value keep their defaults.
 */
public final class ClassSettings {
    private ClassSettings() {}

    private static File fileOf(String name) {
        return new File(System.getProperty("user.home"), ".talvitec-" + name + ".properties");
    }

    public static final void load(Class c, String name) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(fileOf(name))) {
            p.load(in);
        } catch (IOException e) {
            // A missing or unreadable file leaves every field at its default.
            return;
        }
        Field[] fields = c.getFields();
        for (int i = 0; i < fields.length; i++) {
            String v = p.getProperty(fields[i].getName());
            if (v != null && settable(fields[i])) {
                try {
                    Class t = fields[i].getType();
                    // Only int, double, boolean, String and Color fields are read; e.g. "-65536"
                    // gives an opaque red Color, its alpha taken from the top byte.
                    if (t == int.class) fields[i].setInt(null, Integer.parseInt(v));
                    else if (t == double.class) fields[i].setDouble(null, Double.parseDouble(v));
                    else if (t == boolean.class) fields[i].setBoolean(null, Boolean.parseBoolean(v));
                    else if (t == String.class) fields[i].set(null, v);
                    else if (t == Color.class) fields[i].set(null, new Color(Integer.parseInt(v), true));
                } catch (Exception e) {
                    // A value that does not parse is reported and skipped; the other fields still
                    // load.
                    System.err.println("Bad setting " + fields[i].getName() + " in " + fileOf(name));
                }
            }
        }
    }

    public static final void save(Class c, String name) {
        Properties p = new Properties();
        Field[] fields = c.getFields();
        for (int i = 0; i < fields.length; i++) {
            if (!settable(fields[i])) continue;
            try {
                Object v = fields[i].get(null);
                // A null field is not stored, and keys of fields not listed are dropped, since the
                // file is rewritten from scratch.
                if (v instanceof Color) p.setProperty(fields[i].getName(), Integer.toString(((Color)v).getRGB()));
                else if (v instanceof Number || v instanceof Boolean || v instanceof String)
                    p.setProperty(fields[i].getName(), v.toString());
            } catch (IllegalAccessException e) {
            }
        }
        try (OutputStream out = new FileOutputStream(fileOf(name))) {
            p.store(out, name + " settings");
        } catch (IOException e) {
            System.err.println("Cannot save settings: " + e.getMessage());
        }
    }

    private static boolean settable(Field f) {
        int m = f.getModifiers();
        return Modifier.isStatic(m) && !Modifier.isFinal(m);
    }
}
