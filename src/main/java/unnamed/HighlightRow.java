package unnamed;

public final class HighlightRow {
  public boolean warning;
  public String name, title;

  public HighlightRow(DocumentElement elem, String title, boolean warning) {
    this.title = title;
    // The display name is read once here; later changes to the element are not reflected. A
    // report that selects no element has no name.
    this.name = elem == null ? "" : elem.getDisplayName();    
    this.warning = warning;
  }
}
