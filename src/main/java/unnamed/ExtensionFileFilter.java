/*
 * Filters a file chooser by a comma-separated list of extensions given without dots; for example,
 * ("xml", "Models") gives the description "Models (*.xml)".
 */
package unnamed;

import java.io.File;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileFilter;

public final class ExtensionFileFilter extends FileFilter
{
	private String extensions;
	private String description;

	public ExtensionFileFilter(String s, String s1) {
		extensions = s;
		description = (new StringBuffer()).append(s1).append(" (*.").append(s).append(")").toString();
	}

	public final boolean accept(File file) {
		// An empty list accepts every file, and directories are accepted so that the user can
		// still navigate.
		if(extensions.length() == 0)
			return true;
		if(file.isDirectory())
			return true;
		String s1 = file.getName();
		StringTokenizer stringtokenizer = new StringTokenizer(extensions, ",");
		while(stringtokenizer.hasMoreTokens()) {
			// Only the file name is lowercased, so "A.XML" matches the token "xml".
			if(s1.toLowerCase().endsWith((new StringBuffer()).append(".").append(stringtokenizer.nextToken()).toString()))
				return true;
		}
		return false;
	}

	public final String getDescription() {
		return description;
	}
}
