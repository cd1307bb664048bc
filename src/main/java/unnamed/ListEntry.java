package unnamed;

import java.io.IOException;

/**
 * A step of a trace: an event and the state it leads to.
 */
public final class ListEntry {
  public MessageEvent event;
  public SavedState state;

  public ListEntry(MessageEvent event, SavedState state) {
    this.event = event;
    this.state = state;
  }

  /**
   * Starts at the event's first token; ends on the state's closing "." line.
   */
  public final static ListEntry parse(BinaryInput sys, TokenReader tokReader)
    throws StateReadException, IOException
  {
    // One more token is taken after the event before the state is read.
    MessageEvent event = MessageEvent.read(sys, tokReader);
    tokReader.nextToken();
    return new ListEntry(event, SavedState.read(sys, tokReader));
  }

  /**
   * The event's lines followed by the state's, as parse reads them.
   */
  public final String toString() {
    // The two strings are joined with nothing between them.
    return event.toString() + state.toString();
  }
}
