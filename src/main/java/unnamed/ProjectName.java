/*
 * Tree node whose label is the file name of the path held in data.value, without its last
 * extension; a null or empty path shows as "Project".
 */
package unnamed;

import java.io.File;

public final class ProjectName extends ModelTreeNode{
	public ObservableHolder data;

	public ProjectName(NtaElement sys, 
                       ObservableHolder data) 
    {
		super(sys);
		this.data = data;
	}

	private String baseNameOf(String path) {
		if(path == null || path.length() == 0) {
			return "Project";
		}		
		File f = new File(path);
		String fileName = f.getName();
		int ix = fileName.lastIndexOf('.');
		if(ix < 0) {
			return fileName;
		}
		return fileName.substring(0,ix);
	}

	public final String toString() {
		return baseNameOf((String)data.value);
	}
}
